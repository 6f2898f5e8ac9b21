/*
 * Draws the on-screen windows into a virtual display's surface once, on the main looper after the
 * display is made, whereas a device's compositor keeps mirroring every frame.
 */
package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's display compositor, which Robolectric lacks: a virtual display made
 * through a MediaProjection is the real one, and right after it is made the windows now on the
 * screen are drawn into its surface, as the device mirrors its screen (NATIVE graphics mode).
 */
@Implements(MediaProjection.class)
public class ShadowDisplayCompositor {
    @RealObject
    private MediaProjection realObject;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder,
                                                  VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = reflector(Projection.class, realObject).createVirtualDisplay(builder, callback, handler);
        VirtualDisplayConfig config = builder.build();
        new Handler(Looper.getMainLooper()).post(() -> mirror(display.getSurface(), config.getWidth(), config.getHeight()));
        return display;
    }

    private static void mirror(Surface surface, int width, int height) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas screenCanvas = new Canvas(screen);
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        int[] location = new int[2];
        for (View window : windows.getViews()) {
            // Windows not yet laid out, with zero width or height, are left out of the frame.
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.getLocationOnScreen(location);
                screenCanvas.save();
                screenCanvas.translate(location[0], location[1]);
                window.draw(screenCanvas);
                screenCanvas.restore();
            }
        }
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(screen, 0, 0, null);
        surface.unlockCanvasAndPost(canvas);
    }

    @ForType(MediaProjection.class)
    interface Projection {
        @Direct
        VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler);
    }
}
