package phone;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeSurface;

/**
 * Stand-in for the phone's Surface handed out by an ImageReader (NATIVE graphics mode): on a
 * device, releasing it leaves the reader open until the reader itself is closed, where
 * Robolectric's native surface closes the reader at once.
 */
@Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowReaderSurface extends ShadowNativeSurface {

    @Implementation
    @Override
    protected void release() {
    }
}
