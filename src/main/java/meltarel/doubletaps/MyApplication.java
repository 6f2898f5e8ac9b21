/*
 * Keeps process-wide static screen-capture state: the saved result intent for
 * MediaProjectionManager.getMediaProjection, the manager, the live MediaProjection and its stop
 * callback. A projection can only be built once the intent is saved and the manager is set.
 * registerProjectionCallback does nothing until a projection exists. The lifecycle overrides only
 * log.
 */
package meltarel.doubletaps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public class MyApplication extends Application {

    /**
     * Static, so it lasts only as long as the process; MyService.onStartCommand relies on it to
     * rebuild a projection when started with a null intent.
     */
    private static Intent projectionIntent;
    public static MediaProjectionManager projectionManager;
    public static MediaProjection mediaProjection;
    public static ProjectionStopCallback projectionCallback;

    /**
     * Yields null unless both the saved intent and the manager are set; Activity.RESULT_OK is
     * the result code the saved intent is replayed with.
     */
    public static void updateMediaProjection() {
        mediaProjection = projectionIntent != null && projectionManager != null
                ? projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent) : null;
    }

    public static Intent getProjectionIntent() {
        return projectionIntent;
    }

    /**
     * A null handler makes the callback run on the calling thread's looper. With no live
     * projection nothing is registered, and projectionCallback keeps its old value.
     */
    public static void registerProjectionCallback(Context context) {
        if (mediaProjection != null) {
            projectionCallback = new ProjectionStopCallback(context);
            mediaProjection.registerCallback(projectionCallback, null);
        }
    }

    public static void saveProjectionIntent(Intent intent) {
        DoubleTapHelper.log("application saveProjectionIntent");
        projectionIntent = intent;
    }

    public static void setMediaProjection(MediaProjection mediaProjectionToSet) {
        mediaProjection = mediaProjectionToSet;
    }

    public static void setProjectionManager(MediaProjectionManager projectionManagerToSet) {
        projectionManager = projectionManagerToSet;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DoubleTapHelper.log("application oncreate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DoubleTapHelper.log("application onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DoubleTapHelper.log("application onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DoubleTapHelper.log("application onTrimMemory");
    }

}
