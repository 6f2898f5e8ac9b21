package phone;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Stand-in for the phone's media scanner: Robolectric's only records the paths. This one also adds
 * each file to the media store, taken at the file's last-modified time, and calls back on the main
 * looper with the new row, as the scanner does once a scan completes.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DATE_TAKEN, new File(path).lastModified());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
