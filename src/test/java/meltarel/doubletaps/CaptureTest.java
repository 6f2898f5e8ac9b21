/*
 * Drives the screen-capture flow under Robolectric through a PhoneHost. It covers checking the
 * capture switch and granting or refusing consent, double taps on the overlay window that save a
 * screenshot and show a preview, notification actions and control broadcasts that pause, resume or
 * stop capture, and the bitmap crop. Tests read state from the window manager shadow, the posted
 * notification, the save directory, and static fields in MyApplication and DoubleTapHelper. Every
 * test first brings the phone up through PhoneHost.start.
 */
package meltarel.doubletaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import phone.PhoneHost;
import phone.ShadowReaderSurface;
import phone.ScreenCaptureToken;

/**
 * Native graphics mode makes Bitmap pixel reads and writes behave as on a device, which the crop
 * test depends on. ShadowReaderSurface is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowReaderSurface.class)
public class CaptureTest {
    private PhoneHost phone;
    private ScreenCaptureToken token;

    /**
     * The switch is checked first and the consent prompt is then answered with a grant. The
     * returned token is kept so that systemStopClearsProjectionAndSwitch can end the projection
     * from outside.
     */
    private void captureOn() {
        phone = PhoneHost.start();
        phone.captureSwitch().setChecked(true);
        token = phone.answerScreenCapture(true);
    }

    private List<View> windows() {
        // Returns a copy of the views attached through the window manager shadow, so callers loop
        // over a snapshot.
        ShadowWindowManagerImpl wm = Shadow.extract(phone.app.getSystemService(WindowManager.class));
        return new ArrayList<>(wm.getViews());
    }

    /** The app's overlay windows: the tap overlay has no image, the preview holds screenShotImage. */
    private View overlay(boolean preview) {
        // Returns the first overlay-type window whose tree contains screenShotImage when preview
        // is true, or lacks it when preview is false. Windows of other types are skipped. Null
        // means no such window is attached now, which the tests use to assert that a window was
        // removed.
        for (View v : windows()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && (v.findViewById(R.id.screenShotImage) != null) == preview) {
                return v;
            }
        }
        return null;
    }

    private String actions() {
        // Throws a NullPointerException if notification 786 has not been posted. Titles are joined
        // with trailing spaces, so callers test them with contains rather than equality.
        Notification n = shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(786);
        StringBuilder titles = new StringBuilder();
        for (Notification.Action a : n.actions) {
            titles.append(a.title).append(' ');
        }
        return titles.toString();
    }

    private void tap() {
        // Every event carries time 0, so the spacing the tests depend on comes only from advancing
        // the looper clock between calls. Recycle returns the event to the pool after dispatch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        overlay(false).dispatchTouchEvent(down);
        down.recycle();
    }

    private File[] saved() {
        // File.listFiles returns null when the directory does not exist, and that case counts as
        // zero files.
        File[] files = new File(DoubleTapHelper.savePath).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void switchOnKeepsProjectionAndShowsOverlay() {
        // The projection and its callback are kept in static fields of MyApplication. While
        // capture runs, the notification offers a Pause action.
        captureOn();
        assertNotNull(MyApplication.mediaProjection);
        assertNotNull(MyApplication.projectionCallback);
        assertNotNull(overlay(false));
        assertTrue(actions().contains("Pause"));
    }

    @Test
    public void cancelledCaptureOrMissingPermissionTurnsSwitchOff() {
        // Two refusals in turn: the consent prompt is declined, then overlay permission is
        // withdrawn. In both cases the switch must end unchecked and no projection may be kept.
        phone = PhoneHost.start();
        phone.captureSwitch().setChecked(true);
        phone.answerScreenCapture(false);
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.captureSwitch().isChecked());
        assertNull(MyApplication.mediaProjection);

        ShadowSettings.setCanDrawOverlays(false);
        phone.captureSwitch().setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is up while the switch has already been set back off. Its positive button
        // starts an activity for result with request code 200.
        assertTrue(dialog.isShowing());
        assertFalse(phone.captureSwitch().isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneHost.idle();
        assertEquals(200, shadowOf(phone.main.get()).getNextStartedActivityForResult().requestCode);
        // the settings screen covers the activity and the user comes back without granting
        phone.main.pause().stop().restart().resume();
        // On the second try the negative button is pressed, which must finish the main activity.
        phone.captureSwitch().setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PhoneHost.idle();
        assertTrue(phone.main.get().isFinishing());
    }

    @Test
    public void doubleTapSavesShowsAndListsScreenshot() {
        // A one-element array lets the lambda store the player that the shadow reports on
        // creation. That player is later expected to be playing the shutter sound.
        MediaPlayer[] shutter = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter[0] = player);
        captureOn();
        // The notification stream volume is set to 5 before tapping, and the shutter player is
        // then expected to be playing.
        phone.app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        tap();
        // A 100 ms gap between the two taps counts as a double tap, unlike the 2000 ms and
        // tapSensitivity plus 1 gaps in singleOrSlowTaps.
        PhoneHost.idleFor(100);
        tap();
        phone.waitFor(() -> overlay(true) != null);

        File[] files = saved();
        assertEquals(1, files.length);
        // Exactly one file is saved, named Dobtap followed by digits, with a jpg extension.
        assertTrue(files[0].getName().matches("Dobtap\\d+\\.jpg"));
        assertTrue(((AdView) overlay(true).findViewById(R.id.adView)).isLoading());
        assertTrue(shutter[0].isPlaying());
        // The grid fills asynchronously, so the test waits until the adapter holds one item before
        // comparing that item's path with the saved file.
        phone.waitFor(() -> ((ImageAdapter) phone.grid().getAdapter()).items.size() == 1);
        assertEquals(files[0], new File(((ImageAdapter) phone.grid().getAdapter()).items.get(0).getPath()));
        // After 5000 ms more, the preview window must have been removed.
        PhoneHost.idleFor(5000);
        assertNull(overlay(true));
    }

    @Test
    public void singleOrSlowTapsTakeNothing() {
        captureOn();
        tap();
        // The three taps are spaced 2000 ms, then tapSensitivity plus 1 ms, apart. One millisecond
        // past the threshold is already too slow, so no pair forms a double tap.
        PhoneHost.idleFor(2000);
        tap();
        PhoneHost.idleFor(DoubleTapHelper.tapSensitivity + 1);
        tap();
        PhoneHost.idleFor(2000);
        assertEquals(0, saved().length);
        assertNull(overlay(true));
    }

    @Test
    public void switchOffRemovesOverlaysAndStopsProjection() {
        captureOn();
        // Unchecking clears both the static startButtonStatus and the stored start_btn_status. The
        // preference is read with a default of true, so that assertion passes only if false was
        // actually written.
        phone.captureSwitch().setChecked(false);
        PhoneHost.idle();
        assertNull(overlay(false));
        assertNull(MyApplication.mediaProjection);
        assertFalse(phone.captureSwitch().isChecked());
        assertFalse(DoubleTapHelper.startButtonStatus);
        assertFalse(phone.app.getSharedPreferences("DoubleTap", 0).getBoolean("start_btn_status", true));
    }

    @Test
    public void notificationPausesResumesAndStops() {
        captureOn();
        // The control broadcasts go through the application context, and the main looper is
        // drained after each one so the receiver's work and the reposted notification are in place
        // before asserting.
        phone.app.sendBroadcast(new Intent("pause_taking_Screen_Shot"));
        PhoneHost.idle();
        assertFalse(DoubleTapHelper.tapEnabled);
        assertTrue(actions().contains("Resume"));

        phone.app.sendBroadcast(new Intent("resume_taking_Screen_Shot"));
        PhoneHost.idle();
        assertTrue(DoubleTapHelper.tapEnabled);
        assertTrue(actions().contains("Pause"));

        phone.app.sendBroadcast(new Intent("stop_taking_Screen_Shot_main"));
        PhoneHost.idle();
        // The stop broadcast only makes the service stop itself. The activity finishes only once
        // the service connection reports the disconnect.
        assertTrue(shadowOf(phone.service.get()).isStoppedBySelf());
        // the system destroys the stopped service and tells the bound activity
        phone.service.destroy();
        shadowOf(phone.app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(phone.app, MyService.class));
        assertTrue(phone.main.get().isFinishing());
    }

    @Test
    public void unknownOrMissingControlActionChangesNothing() {
        captureOn();
        Notification before = shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(786);
        // The receiver is called directly with an unrelated action, an intent with no action, and
        // a null intent. None of these may throw, toggle tapEnabled, repost the notification or
        // stop the service; assertSame checks the notification is still the same object.
        ControlReceiver receiver = new ControlReceiver();
        receiver.onReceive(phone.app, new Intent("other_action"));
        receiver.onReceive(phone.app, new Intent());
        receiver.onReceive(phone.app, null);
        PhoneHost.idle();
        assertTrue(DoubleTapHelper.tapEnabled);
        assertSame(before, shadowOf(phone.app.getSystemService(NotificationManager.class)).getNotification(786));
        assertFalse(shadowOf(phone.service.get()).isStoppedBySelf());
    }

    @Test
    public void systemStopClearsProjectionAndSwitch() throws Exception {
        captureOn();
        // Stopping through the token ends the projection from outside the app. The service must
        // then clear the stored projection, the static flag and the switch.
        token.stop();
        PhoneHost.idle();
        assertNull(MyApplication.mediaProjection);
        assertFalse(DoubleTapHelper.startButtonStatus);
        assertFalse(phone.captureSwitch().isChecked());
    }

    @Test
    public void restartedServiceRebuildsProjection() {
        captureOn();
        MediaProjection before = MyApplication.mediaProjection;
        View overlayBefore = overlay(false);
        // A null intent is what the system passes when it restarts a sticky service. After that
        // restart there must be a new projection and a new overlay window, not the old ones.
        phone.service.get().onStartCommand(null, 0, 2);
        PhoneHost.idle();
        assertNotNull(MyApplication.mediaProjection);
        assertNotSame(before, MyApplication.mediaProjection);
        assertNotNull(overlay(false));
        assertNotSame(overlayBefore, overlay(false));
    }

    @Test
    public void cropTrimsTransparentMarginsOnly() throws Exception {
        phone = PhoneHost.start();
        // cropBitmap is private, so it is reached by reflection and invoked on the running
        // service.
        Method crop = MyService.class.getDeclaredMethod("cropBitmap", Bitmap.class);
        crop.setAccessible(true);
        // A new ARGB_8888 bitmap is fully transparent. With nothing to trim, the very same
        // instance must come back.
        Bitmap empty = Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888);
        assertSame(empty, crop.invoke(phone.service.get(), empty));

        Bitmap framed = Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888);
        framed.eraseColor(Color.TRANSPARENT);
        // Red fills x 3 to 16 and y 2 to 11. The crop must therefore be 17 - 3 = 14 wide and 12 -
        // 2 = 10 tall, with red at the inner corners (0, 0) and (13, 9).
        for (int x = 3; x < 17; x++) {
            for (int y = 2; y < 12; y++) {
                framed.setPixel(x, y, Color.RED);
            }
        }
        Bitmap inner = (Bitmap) crop.invoke(phone.service.get(), framed);
        assertEquals(14, inner.getWidth());
        assertEquals(10, inner.getHeight());
        assertEquals(Color.RED, inner.getPixel(0, 0));
        assertEquals(Color.RED, inner.getPixel(13, 9));
    }
}
