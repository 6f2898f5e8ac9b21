package phone;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the system's screen-capture grant: the IMediaProjection binder that the system puts
 * into the result of createScreenCaptureIntent(). MediaProjection calls start with its callback;
 * stop tells that callback, as the system does when capture ends.
 */
public class ScreenCaptureToken extends IMediaProjection.Default {
    private final Binder binder = new Binder();
    private IMediaProjectionCallback callback;

    public ScreenCaptureToken() {
        binder.attachInterface(this, IMediaProjection.Stub.DESCRIPTOR);
    }

    /** The result data the system hands back when the user allows screen capture. */
    public Intent resultData() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void stop() throws RemoteException {
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Binder asBinder() {
        return binder;
    }
}
