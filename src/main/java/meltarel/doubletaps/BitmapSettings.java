/*
 * Holds one shared bitmap pixel format, four bytes per pixel with alpha.
 */
package meltarel.doubletaps;

import android.graphics.Bitmap;

public class BitmapSettings {

    public static final Bitmap.Config argbConfig = Bitmap.Config.ARGB_8888;

}
