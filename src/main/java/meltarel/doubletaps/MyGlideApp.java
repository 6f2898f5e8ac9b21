/*
 * Subclasses Glide's AppGlideModule with no overrides or settings of its own.
 */
package meltarel.doubletaps;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideApp extends AppGlideModule {
}
