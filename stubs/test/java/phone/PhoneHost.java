package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import meltarel.doubletaps.DoubleTapHelper;
import meltarel.doubletaps.Launcher;
import meltarel.doubletaps.MainActivity;
import meltarel.doubletaps.MyApplication;
import meltarel.doubletaps.MyService;
import meltarel.doubletaps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start, with Robolectric standing in for the phone: the user taps the launcher icon
 * (Launcher), the splash hands over to MainActivity after its delay, the system creates MyService
 * and hands its binder to the activity's connection, and the user grants the overlay and storage
 * permissions when asked, until the switch is enabled and the grid is loaded. Run it with
 * {@code mvn test -Dtest=PhoneHost}; the tests start the app through start() too.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
    public Application app;
    public ActivityController<Launcher> launcher;
    public ActivityController<MainActivity> main;
    public ServiceController<MyService> service;
    /** The request codes the user answered on the way up, in order. */
    public final List<Integer> requests = new ArrayList<>();

    public static PhoneHost start() {
        PhoneHost phone = new PhoneHost();
        phone.freshProcess();
        phone.app = RuntimeEnvironment.getApplication();
        // The phone's shared storage, laid out as on a device.
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/0");
        storage.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone.app,
                Uri.parse("android.resource://" + phone.app.getPackageName() + "/raw/camera_shutter")),
                new ShadowMediaPlayer.MediaInfo(300, 0));

        phone.launcher = Robolectric.buildActivity(Launcher.class).setup();
        idleFor(2000);
        Intent next = shadowOf(phone.launcher.get()).getNextStartedActivity();

        // The system creates the service on the activity's start request and hands its binder to
        // the activity's connection.
        phone.service = Robolectric.buildService(MyService.class).create();
        shadowOf(phone.app).setComponentNameAndServiceForBindService(
                new ComponentName(phone.app, MyService.class), phone.service.get().onBind(null));
        phone.main = Robolectric.buildActivity(MainActivity.class, next).setup();
        phone.service.withIntent(shadowOf(phone.app).getNextStartedService()).startCommand(0, 1);
        idle();
        phone.grantPermissions();
        phone.waitFor(() -> phone.grid().getAdapter() != null);
        return phone;
    }

    /** A new process: the app's static state as the class loader first sets it. */
    private void freshProcess() {
        DoubleTapHelper.tapEnabled = true;
        DoubleTapHelper.service = null;
        DoubleTapHelper.callback = null;
        DoubleTapHelper.soundEnabled = true;
        DoubleTapHelper.firstLaunch = false;
        DoubleTapHelper.startButtonStatus = false;
        DoubleTapHelper.savePath = null;
        DoubleTapHelper.tapSensitivity = 0;
        DoubleTapHelper.displayAds = false;
        DoubleTapHelper.recording = false;
        MyApplication.saveProjectionIntent(null);
        MyApplication.projectionManager = null;
        MyApplication.mediaProjection = null;
        MyApplication.projectionCallback = null;
        BillingClient.clearPurchases();
        Glide.tearDown();
    }

    /** The overlay settings screen (request 200), then the storage permission dialog (100). */
    private void grantPermissions() {
        ShadowActivity activity = shadowOf(main.get());
        ShadowActivity.IntentForResult overlay = activity.getNextStartedActivityForResult();
        if (overlay != null && overlay.requestCode == 200) {
            requests.add(200);
            ShadowSettings.setCanDrawOverlays(true);
            activity.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
            idle();
        }
        ShadowActivity.PermissionsRequest storage = activity.getLastRequestedPermission();
        if (storage != null && storage.requestCode == 100) {
            requests.add(100);
            shadowOf(app).grantPermissions(storage.requestedPermissions);
            main.get().onRequestPermissionsResult(100, storage.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            idle();
        }
    }

    /** The user allows (or cancels) the screen-capture request (10) that the switch made. */
    public ScreenCaptureToken answerScreenCapture(boolean allow) {
        ShadowActivity activity = shadowOf(main.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(10, request.requestCode);
        ScreenCaptureToken token = new ScreenCaptureToken();
        activity.receiveResult(request.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                allow ? token.resultData() : null);
        idle();
        return token;
    }

    public RecyclerView grid() {
        return main.get().findViewById(R.id.recycler_view);
    }

    public SwitchMaterial captureSwitch() {
        return main.get().findViewById(R.id.two_tap_toggle);
    }

    /** Runs the main looper, giving the app's own threads (queries, Glide) time, until done. */
    public void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startApp() {
        PhoneHost phone = start();
        assertTrue(phone.captureSwitch().isEnabled());
        assertNotNull(phone.grid().getAdapter());
        System.out.println("DoubleTap is up: main screen shown, switch enabled, shots saved in " + DoubleTapHelper.savePath + ", grid loaded with "
                + phone.grid().getAdapter().getItemCount() + " row(s)");
    }
}
