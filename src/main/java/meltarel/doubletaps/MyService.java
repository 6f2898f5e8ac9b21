/*
 * Runs a foreground service that places a zero-sized overlay window to catch screen touches and
 * turns two touches close together into a screenshot. A main-looper handler drives the tap state
 * and the timeouts. A capture builds an ImageReader-backed virtual display from the shared
 * MyApplication projection and turns the first frame into a bitmap. It then trims transparent
 * borders, saves a JPEG, previews it in a second overlay and asks the media scanner to index it. A
 * status notification offers Stop plus Pause or Resume, and a bound activity gets callbacks
 * through CaptureListener.
 */
package meltarel.doubletaps;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service implements View.OnTouchListener {


    /**
     * Border widths in pixels measured by cropBitmap; all four at -1 means not measured yet, so
     * the next capture scans the frame again.
     */
    private int cropTop = -1;
    private int cropLeft = -1;
    private int cropRight = -1;
    private int cropBottom = -1;


    private WindowManager windowManager;
    private View overlayView;
    private View screenshotView;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private NotificationManager notificationManager;
    private ImageView screenshotImageView;
    private com.google.android.gms.ads.AdRequest adRequest;
    private BroadcastReceiver broadcastReceiver;
    private Timer timer;
    /**
     * True after one touch while a second is awaited; cleared by the second touch or by the
     * delayed 124 message that onTouch posts.
     */
    private boolean isFirstTap = false;
    private TimerTask timerTask;
    /**
     * Returned from onBind so a client in the same process can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    private CaptureListener listener;
    private Surface surface;
    /**
     * Set by captureScreen and cleared in the finally block of onImageAvailable; while true,
     * double taps do not start another capture.
     */
    private boolean capturing = false;
    private AudioManager audioManager;
    private MediaPlayer shutterPlayer;
    private View checkView;
    private AdView adView;
    private NotificationChannel notificationChannel;
    private Notification.Builder builder;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Bound to the main looper, so tap handling and overlay removal run on the same thread as the
     * service callbacks that add the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            DoubleTapHelper.log("msg=" + inputMessage.what);
            switch (inputMessage.what) {
                // Message 123 is sent on every touch: the first arms isFirstTap and the second
                // captures if tapping is on and no capture is running. Example with tapSensitivity
                // 300: touches at 0 ms and 200 ms capture. With touches at 0 ms and 400 ms, the
                // 124 posted at 0 fires at 300 ms and clears isFirstTap, so the 400 ms touch only
                // re-arms.
                case 123:
                    DoubleTapHelper.log("isFirstTap=" + isFirstTap);
                    if (!isFirstTap) {
                        isFirstTap = true;
                    } else {
                        if (DoubleTapHelper.tapEnabled && !capturing) {
                            captureScreen();
                        }

                        // Reset even when the capture was skipped, so a third touch starts a new
                        // pair instead of capturing again.
                        isFirstTap = false;
                    }
                    break;
                // The preview's 5 s timeout, posted by showScreenshotOverlay.
                case 10:
                    removeScreenshotOverlay();
                    break;
                default:
                    // any other message (e.g. the tap timeout) ends the pending double tap
                    isFirstTap = false;
                    break;
            }
        }
    };


    /**
     * Writes the bitmap as a quality-90 JPEG into savePath under a name from generateFileName,
     * replacing any file of that name, then shows the preview and starts a media scan. Any
     * exception is only logged; if it happens before the preview step, no preview and no scan
     * follow.
     */
    private void saveBitmap(Bitmap bitmap, int[] screenMetrics) {
        DoubleTapHelper.log("sdc available="
                + Environment.getExternalStorageState());
        // The folder path is built from savePath, so preferences are loaded first when it is still
        // null.
        if (DoubleTapHelper.savePath == null) {
            DoubleTapHelper.loadPreferences(getApplicationContext());
        }

        File screenshotSaveFolder = new File(DoubleTapHelper.savePath);
        DoubleTapHelper.log("saved file path=" + DoubleTapHelper.savePath);
        // mkdir creates only the last folder level, so it logs false when a parent is missing;
        // opening the output stream then throws and lands in the catch below.
        if (!screenshotSaveFolder.exists()) {
            DoubleTapHelper.log("is folder created=" + screenshotSaveFolder.mkdir());
        }
        String fullFileName = DoubleTapHelper.generateFileName();
        File targetPath = new File(screenshotSaveFolder, fullFileName);
        if (targetPath.exists()) {
            DoubleTapHelper.log("file exist so deleting");
            targetPath.delete();
        }
        try {
            // try-with-resources closes the stream before the URI is built and the scan starts, so
            // the scan runs on the finished JPEG.
            try (FileOutputStream out = new FileOutputStream(targetPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
            Uri uri=Uri.fromFile(targetPath);
            DoubleTapHelper.log("original uri="+uri);
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths, which skips the preview and the scan.
            Uri shareUri = FileProvider.getUriForFile(getApplicationContext(),
                    "meltarel.doubletaps.provider", targetPath);
            showScreenshotOverlay(bitmap, screenMetrics, shareUri);
            scanSavedFile(fullFileName);
            DoubleTapHelper.log("file saved");
        } catch (Exception e) {
            DoubleTapHelper.log("exception while saving="
                    + e.getMessage());
        }
    }


    /**
     * Builds the ongoing notification with an open-app tap action and a Stop action, then puts the
     * service in the foreground. On Oreo and later it registers notificationChannel, so it must
     * run after onCreate has created that channel.
     */
    private void showForegroundNotification() {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "DoubleTap")
                    .setContentTitle("DoubleTap running")
                    .setSmallIcon(R.drawable.ic_action_cast)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(DoubleTapHelper.createOpenAppIntent(this))
                    .addAction(new Notification.Action.Builder(Icon
                            .createWithResource(this, android.R.drawable.ic_media_previous), "Stop",
                            DoubleTapHelper.createMainStopIntent(getApplicationContext())).build());

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = builder.build();
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "DoubleTap");
            notificationBuilder.setContentTitle("DoubleTap running");
            notificationBuilder.setSmallIcon(R.drawable.ic_action_cast);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setContentIntent(DoubleTapHelper.createOpenAppIntent(this));
            notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_media_previous,
                    "Stop", DoubleTapHelper.createMainStopIntent(getApplicationContext())).build());
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = notificationBuilder.build();
        }
        // Id 787 differs from the 786 status notification, so showNotification and
        // removeNotification leave this one untouched.
        startForeground(787, notification);
    }


    /**
     * With the overlay at zero size and FLAG_WATCH_OUTSIDE_TOUCH, touches elsewhere on screen
     * arrive here. Each one queues 123 and returns false, leaving the event unconsumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        handler.sendEmptyMessage(123);
        // Dropping the pending 124 before posting a new one makes the timeout count from the
        // latest touch, not from the first.
        handler.removeMessages(124);
        handler
                .sendEmptyMessageDelayed(124, DoubleTapHelper.tapSensitivity);
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The channel is built before showForegroundNotification, which hands it to
        // NotificationManager.createNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("DoubleTap", "DoubleTap", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("DoubleTap Description");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }

        showForegroundNotification();
        DoubleTapHelper.log("ocreate");
        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // MediaPlayer.create returns an already prepared player, or null on failure;
        // playShutterSound checks for null.
        shutterPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/raw/camera_shutter"));
        // onDestroy unregisters broadcastReceiver without a null check, so it is set here for the
        // life of the service.
        registerBroadcast();

    }

    /**
     * Tears down in order: overlays and status notification, the projection (which also notifies
     * the listener), timers, the Oreo channel, the shutter player, the foreground notification and
     * finally the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAllViews();
        stopProjection();
        resetTimers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DoubleTapHelper.log("Notificationmanager  it is oreo");
            // notificationManager is non-null here because showForegroundNotification, run from
            // onCreate, assigns it on every path.
            notificationManager.deleteNotificationChannel("DoubleTap");
        }
        // Clears the shared static reference to this service.
        DoubleTapHelper.service = null;
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        stopForeground(true);
        notificationManager.cancel(787);
        notificationManager = null;
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Only a null intent triggers a rebuild of the projection and overlay. That needs the
     * start-button preference on and a projection intent saved earlier in this process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DoubleTapHelper.loadPreferences(getApplicationContext());
        if (intent == null) {
            DoubleTapHelper.log("onStartCommand intent is null");
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            }
            DoubleTapHelper.log("start btn pref="
                    + DoubleTapHelper.startButtonStatus
                    + " projection intent="
                    + MyApplication.getProjectionIntent());

            if (DoubleTapHelper.startButtonStatus && MyApplication.getProjectionIntent() != null) {
                DoubleTapHelper.log("recreating...");
                MyApplication
                        .setProjectionManager((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE));
                // Order matters: the manager must be set before updateMediaProjection replays the
                // saved intent, and the callback registers only once a projection exists.
                MyApplication.updateMediaProjection();
                MyApplication.registerProjectionCallback(this);
                DoubleTapHelper.setStartButtonStatus(this, true);
                showOverlay();
            }

            registerBroadcast();

        }

        // A fresh ad request is built on every start command; the next screenshot preview loads
        // it.
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        DoubleTapHelper.log("flags=" + flags + "startID=" + startId);
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // start intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * A non-null activity must implement CaptureListener, or the cast throws
     * ClassCastException.
     */
    public void setListener(Activity activity) {
        if (activity != null) {
            listener = (CaptureListener) activity;
        } else {
            listener = null;
        }
    }


    /**
     * Gives clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {

        public MyService getService() {
            return MyService.this;
        }
    }


    /**
     * Each call creates a new ControlReceiver and registers it for the four pause, stop, resume
     * and main-stop actions.
     */
    public void registerBroadcast() {
        DoubleTapHelper.log("registerBroadcast");
        broadcastReceiver = new ControlReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pause_taking_Screen_Shot");
        intentFilter.addAction("stop_taking_Screen_Shot");
        intentFilter.addAction("resume_taking_Screen_Shot");
        intentFilter.addAction("stop_taking_Screen_Shot_main");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The listener's onProjectionStopped is called even when no projection was running.
     */
    public void stopProjection() {//stops media projection
        // Stopping the projection also removes the 786 status notification; the 787 foreground
        // notification stays until onDestroy.
        if (MyApplication.mediaProjection != null) {
            MyApplication.mediaProjection.stop();
            removeNotification();
        }
        if (listener != null) {
            listener.onProjectionStopped();
        }
    }

    /**
     * removeOverlayView also turns tapping off when a tap overlay was present.
     */
    public void removeAllViews() {
        removeOverlayView();
        removeScreenshotOverlay();
        removeNotification();
    }

    /**
     * Cancels only the 786 status notification posted by showNotification.
     */
    public void removeNotification() {
        DoubleTapHelper.log("in removeForegroundNotification");
        if (notificationManager != null) {
            DoubleTapHelper.log("Notificationmanager  not null");
            DoubleTapHelper.log("Notificationmanager  cancell all");
            notificationManager.cancel(786);
        }
    }

    /**
     * Posts or replaces the 786 status notification with Stop plus Resume when pause is true, or
     * Pause otherwise. On Oreo and later the settings flag is ignored; below Oreo, settings true
     * leaves Stop as the only action.
     */
    public void showNotification(boolean pause, String title, String content, boolean settings) {
        DoubleTapHelper.log("creating notification");
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "DoubleTap")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_action_cast)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(DoubleTapHelper.createOpenAppIntent(this))
                    .addAction(new Notification.Action.Builder(Icon
                            .createWithResource(this, android.R.drawable.ic_media_previous), "Stop",
                            DoubleTapHelper.createStopIntent(getApplicationContext())).build());
            if (pause) {
                builder.addAction(new Notification.Action.Builder(Icon
                        .createWithResource(this, android.R.drawable.ic_media_play), "Resume",
                        DoubleTapHelper.createResumeIntent(getApplicationContext())).build());
            } else {
                builder.addAction(new Notification.Action.Builder(Icon
                        .createWithResource(this, android.R.drawable.ic_media_pause), "Pause",
                        DoubleTapHelper.createPauseIntent(getApplicationContext())).build());

            }


            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = builder.build();
            // Reusing id 786 replaces the earlier status notification, so switching between pause
            // and resume updates it in place.
            notificationManager.notify(786, notification);

        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "DoubleTap");
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setSmallIcon(R.drawable.ic_action_cast);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setContentIntent(DoubleTapHelper.createOpenAppIntent(this));
            notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_media_previous,
                    "Stop", DoubleTapHelper.createStopIntent(getApplicationContext())).build());
            if (pause && !settings) {
                notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_media_play,
                        "Resume", DoubleTapHelper.createResumeIntent(getApplicationContext())).build());
            } else {
                if (!settings) {
                    notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_media_pause,
                            "Pause", DoubleTapHelper.createPauseIntent(getApplicationContext()))
                            .build());

                }

            }

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification = notificationBuilder.build();
            notificationManager.notify(786, notification);

        }

    }

    /**
     * Passes settings false, so below Oreo the Pause or Resume action is always included.
     */
    public void updateNotification(boolean pause, String title, String content) {
        showNotification(pause, title, content, false);
    }

    /**
     * Adds the tap overlay, then posts the "on" status notification with a Pause action.
     */
    public void showOverlay() {
        DoubleTapHelper.log("createOverlayView");
        DoubleTapHelper.tapEnabled = true;
        addOverlayView();
        showNotification(false, getResources().getString(R.string.notification_on_main), getResources().getString(R.string.notification_on_sub), false);
    }

    /**
     * Without a projection it only logs; capturing stays false, so a later double tap can try
     * again.
     */
    private void captureScreen() {
        if (MyApplication.mediaProjection != null) {
            capturing = true;
            startVirtualDisplay();
        } else
            DoubleTapHelper.log("mediaProjection is null");

    }

    // Trims transparent borders; the measured margins are kept for later captures
    private Bitmap cropBitmap(Bitmap source) {
        // Margins are measured only when all four are -1. Each side walks inward along one middle
        // row or column, counting Color.TRANSPARENT pixels until the first opaque one.
        if (cropBottom == -1 && cropLeft == -1 && cropRight == -1 && cropTop == -1) {
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            cropBottom = 0;
            cropLeft = 0;
            cropRight = 0;
            cropTop = 0;
            DoubleTapHelper.log("source width=" + source.getWidth() + " source height=" + source.getHeight());
            DoubleTapHelper.log("pixels count=" + pixels.length);
            for (int i = 0; i < source.getWidth(); i++) {
                // The left scan reads row height/2 from column 0 to the right; for a 1088x2400
                // frame it starts at index 1088*1200.
                if (pixels[source.getWidth() * (source.getHeight() / 2) + i] != Color.TRANSPARENT)
                    break;
                else
                    cropLeft++;
            }

            for (int i = 0; i < source.getHeight(); i++) {
                // The top and bottom scans read column width/2 - 1, which is column 543 for width
                // 1088.
                if (pixels[(source.getWidth() * i) + ((source.getWidth() / 2) - 1)] != Color.TRANSPARENT)
                    break;
                else
                    cropTop++;
            }

            for (int i = source.getWidth() - 1; i >= 0; i--) {
                // w*(h/2) - (w - i) equals w*(h/2 - 1) + i, so the right scan walks row h/2 - 1,
                // one row above the left scan, from the last column leftward.
                if (pixels[(source.getWidth() * (source.getHeight() / 2)) - (source.getWidth() - i)] != Color.TRANSPARENT)
                    break;
                else
                    cropRight++;
            }

            for (int i = source.getHeight() - 1; i >= 0; i--) {

                if (pixels[(source.getWidth() * i) + (source.getWidth()) / 2 - 1] != Color.TRANSPARENT)
                    break;
                else
                    cropBottom++;

            }
            DoubleTapHelper.log("left=" + cropLeft + "top=" + cropTop + "right=" + cropRight + "bottom=" + cropBottom);

        }
        // If the margins leave no positive width or height, the source is returned uncropped and
        // the margins are reset. An all-transparent frame is one case: left and right each count
        // the full width.
        if ((source.getWidth() - cropRight - cropLeft) > 0 && (source.getHeight() - cropBottom - cropTop) > 0) {
            DoubleTapHelper.log("creating and returning image");
            return Bitmap.createBitmap(source, cropLeft, cropTop, (source.getWidth() - cropRight - cropLeft), (source.getHeight() - cropBottom - cropTop));
        } else {
            DoubleTapHelper.log("returning source");
            cropTop = -1;
            cropLeft = -1;
            cropRight = -1;
            cropBottom = -1;
            return source;
        }
    }

    /**
     * Replaces any existing tap overlay with a zero-sized, non-focusable window whose touch events
     * feed onTouch. Exceptions from inflating or adding it, such as a missing overlay permission,
     * are only logged.
     */
    private void addOverlayView() {
        removeOverlayView();
        DoubleTapHelper.log("addOverlayView");
        try {
            WindowManager.LayoutParams params = createLayoutParams(1, 0, 0);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = 0;
            params.y = 0;
            // Wraps the inflated layout so BACK key-down events are swallowed while every other
            // key event passes on.
            FrameLayout interceptorLayout = new FrameLayout(this) {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //Only interested in ACTION_DOWN events to detect when BACK has been pressed
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Log.v("taplog", "BACK Button Pressed");
                            return true;

                        }

                    }

                    return super.dispatchKeyEvent(event);
                }

            };
            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            // inflate with a root attaches the layout to interceptorLayout and returns that root,
            // so overlayView is the FrameLayout itself.
            overlayView = inflater.inflate(R.layout.floating_view, interceptorLayout);
            overlayView.setOnTouchListener(this);

            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            DoubleTapHelper.log("overlay exception");
            e.printStackTrace();
        }


    }

    /**
     * rowStride can exceed pixelStride*width, so the bitmap is widened by the padding in pixels to
     * match the buffer that copyPixelsFromBuffer reads. Example: width 1080, pixelStride 4,
     * rowStride 4352 gives rowPadding 32 and a bitmap 1080 + 8 = 1088 wide.
     */
    private Bitmap createImageBitmap(int pixelStride, int rowStride, int windowWidth, int windowHeight) {
        DoubleTapHelper.log("bitmap image creating width n height=" + windowWidth + "   " + windowHeight);
        int rowPadding = rowStride - pixelStride * windowWidth;
        return Bitmap.createBitmap(windowWidth + rowPadding / pixelStride, windowHeight,
                BitmapSettings.argbConfig);
    }

    /**
     * Makes a one-image RGBA reader sized to the screen and a virtual display that mirrors into
     * its surface. Indices 0, 1 and 2 of screenMetrics are width, height and density. A null
     * listener handler delivers onImageAvailable on the calling thread's looper.
     */
    private void startVirtualDisplay() {
        int[] screenMetrics = DoubleTapHelper.getScreenMetrics(getApplicationContext(), windowManager);
        imageReader = ImageReader.newInstance(screenMetrics[0], screenMetrics[1], PixelFormat.RGBA_8888,
                1);
        surface = imageReader.getSurface();
        DoubleTapHelper.log("height n width=" + screenMetrics[1] + "  " + screenMetrics[0]);
        imageReader.setOnImageAvailableListener(reader -> onImageAvailable(screenMetrics, reader), null);

        virtualDisplay = MyApplication.mediaProjection.createVirtualDisplay("test",
                screenMetrics[0],
                screenMetrics[1],
                screenMetrics[2],
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface,
                null,
                null);
        // Message 11 has no case of its own in the handler, so if it fires it only clears
        // isFirstTap; onImageAvailable removes it.
        handler.sendMessageDelayed(handler.obtainMessage(11), 1000);

    }

    /**
     * Cancels the timer and task, then drops both references.
     */
    private void resetTimers() {
        cancelTimers();
        timer = null;
        timerTask = null;

    }

    private void cancelTimers() {
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();

    }


    /**
     * Shows the bitmap in a preview window width/1.1 by height/1.1, plays the shutter sound and
     * schedules message 10. A touch on the preview or BACK removes it sooner. Example: a 1080x2400
     * screen gives 981x2181.
     */
    private void showScreenshotOverlay(Bitmap bitmap, int[] screenMetrics, Uri shareUri) {
        if (bitmap == null) {
            DoubleTapHelper.log("null bitmap came");
            return;
        }
        // Removing an earlier preview also drops its pending 10 message, so the 5 s countdown
        // starts fresh for this one.
        removeScreenshotOverlay();
        DoubleTapHelper.log(" display screenshot image height n width=" + screenMetrics[1] + "  " + screenMetrics[0]);
        try {
            WindowManager.LayoutParams params = createLayoutParams(0, screenMetrics[0], screenMetrics[1]);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            FrameLayout interceptorLayout = new FrameLayout(this) {

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        //Only interested in ACTION_DOWN events to detect when BACK has been pressed
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Log.v("taplog", "BACK Button Pressed");
                            removeScreenshotOverlay();
                            return true;

                        }

                    }

                    return super.dispatchKeyEvent(event);
                }

            };
            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            screenshotView = inflater.inflate(R.layout.floating_view2, interceptorLayout);
            screenshotImageView = screenshotView.findViewById(R.id.screenShotImage);
            screenshotImageView.setImageBitmap(bitmap);
            adView = screenshotView.findViewById(R.id.adView);
            if (!DoubleTapHelper.displayAds) {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            } else {
                adView.getLayoutParams().height = 1;
                adView.setVisibility(View.GONE);
            }
            // Any touch event on the preview dismisses it; returning false leaves the event
            // unconsumed.
            screenshotView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    removeScreenshotOverlay();
                    return false;
                }
            });

            windowManager.addView(screenshotView, params);
            playShutterSound();
            handler.sendMessageDelayed(handler.obtainMessage(10), 5 * 1000);
        } catch (Exception e) {
            DoubleTapHelper.log("overlay exception");
            e.printStackTrace();
        }

    }


    /**
     * TYPE_APPLICATION_OVERLAY is required for app overlays from Oreo on; older releases use
     * TYPE_SYSTEM_ALERT.
     */
    private int getOverlayType() {

        final int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;

    }


    // type 0: screenshot preview, 1: tap overlay, 2: non-touchable overlay
    private WindowManager.LayoutParams createLayoutParams(int type, int width, int height) {
        // The preview sets only FLAG_WATCH_OUTSIDE_TOUCH, so it can take focus and receive BACK.
        // Types 1 and 2 add FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL, leaving input with other
        // windows. Any other type yields null.
        if (type == 0) {
            return new WindowManager.LayoutParams((int) (width / 1.1), (int) (height / 1.1), getOverlayType(), WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

        } else if (type == 1)
            return new WindowManager.LayoutParams(width, height, getOverlayType(),
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        else if (type == 2)
            return new WindowManager.LayoutParams(width, height, getOverlayType(),
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        else
            return null;
    }


    /**
     * Turns the first available frame into a cropped bitmap and saves it. The finally block always
     * releases the surface, virtual display and reader and clears capturing, even when no image
     * was read or an exception was thrown.
     */
    private void onImageAvailable(int[] screenMetrics, ImageReader reader) {
        DoubleTapHelper.log("new image available");
        Image image = null;
        Image.Plane[] planes;
        Buffer buffer;
        try {
            image = reader.acquireLatestImage();
            if (image == null) {
                DoubleTapHelper.log("image is null");
            } else {
                DoubleTapHelper.log("image is not null");
                planes = image.getPlanes();

                // With RGBA_8888 all pixels sit in plane 0.
                buffer = planes[0].getBuffer();

                Bitmap bitmap = createImageBitmap(planes[0].getPixelStride(), planes[0].getRowStride(), screenMetrics[0], screenMetrics[1]);

                bitmap.copyPixelsFromBuffer(buffer);
                Bitmap newBitmap = cropBitmap(bitmap);

                DoubleTapHelper.log("bitmap created");
                buffer.clear();
                // Closed before saving; the bitmap already holds its own copy of the pixels.
                image.close();
                saveBitmap(newBitmap, screenMetrics);
                DoubleTapHelper.log("image closed");
            }
        } catch (Exception e) {
            DoubleTapHelper.log("exception image reader:=" + e.getMessage());
        } finally {
            DoubleTapHelper.log("clearing ir and surface");
            // Drops the delayed message 11 posted by startVirtualDisplay.
            handler.removeMessages(11);
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Releasing the virtual display ends mirroring; the projection itself stays alive for
            // later captures.
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    imageReader.discardFreeBuffers();
                }
                imageReader.close();
                imageReader = null;
            }
            System.gc();
            // Cleared in finally, so even a failed capture lets the next double tap start a new
            // one.
            capturing = false;
        }


    }


    /**
     * Turns tapping off only when an overlay existed; with none, tapEnabled is left as it was.
     */
    public void removeOverlayView() {
        DoubleTapHelper.log("removeOverlayView");
        if (overlayView != null) {
            DoubleTapHelper.tapEnabled = false;
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * The pending 10 timeout is dropped even when no preview exists. The image view's bitmap is
     * cleared before the window is detached.
     */
    public void removeScreenshotOverlay() {
        if (handler.hasMessages(10)) {
            handler.removeMessages(10);
        }
        if (screenshotView == null)
            return;
        if (screenshotImageView != null) {
            screenshotImageView.setImageBitmap(null);
            screenshotImageView = null;
        }

        windowManager.removeView(screenshotView);
        screenshotView = null;
    }

    /**
     * MediaScannerConnection calls this when the scan finishes; uri is null if the scan failed,
     * and the listener is told either way.
     */
    private void onMediaScannedFile(String path, Uri uri) {
        DoubleTapHelper.log("media scanned" + uri);
        if (listener != null) {
            listener.onImageAdded();
        }
    }

    private void onMediaScannedRoot(String path, Uri uri) {
        DoubleTapHelper.log("media scanned" + uri);
        if (listener != null) {
            listener.onImageAdded();
        }
    }

    private void scanSavedFile(String fullFileName) {
        // An empty name scans the save folder itself; either way the listener's onImageAdded is called
        // once the scan completes.
        if (fullFileName.isEmpty()) {
            MediaScannerConnection
                    .scanFile(this, new String[]{DoubleTapHelper.savePath
                            + "/"}, null, (path, uri) -> onMediaScannedRoot(path, uri));
        } else {
            MediaScannerConnection
                    .scanFile(this, new String[]{DoubleTapHelper.savePath
                            + "/" + fullFileName}, null, (path, uri) -> onMediaScannedFile(path, uri));
        }

    }

    /**
     * Plays only when sound is enabled and the notification stream volume is above zero, so a
     * muted notification stream keeps the shutter silent.
     */
    private void playShutterSound() {
        DoubleTapHelper.log("in play sound");
        if (DoubleTapHelper.soundEnabled) {
            DoubleTapHelper.log("in should play sound");
            int vol = audioManager.getStreamVolume(
                    AudioManager.STREAM_NOTIFICATION);
            DoubleTapHelper.log("in play sound volum :" + vol);
            if (vol != 0) {

                if (shutterPlayer != null) {
                    DoubleTapHelper.log("playing music");
                    // Calling start on a player that has finished playing replays it from the
                    // beginning.
                    shutterPlayer.start();
                } else {
                    DoubleTapHelper.log("media player is null");
                }
            }
        }
    }

    /**
     * Probes the permission by adding and at once removing a throwaway tap-style window. Success
     * returns true; any exception, or a missing WindowManager, returns false.
     */
    public boolean isOverlayPermissionGiven() {
        if (windowManager == null) {
            DoubleTapHelper.log("window manager is null retruning false");
            return false;
        }

        try {
            WindowManager.LayoutParams params = createLayoutParams(1, 0, 0);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = 0;
            params.y = 0;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            checkView = inflater.inflate(R.layout.floating_view, null);
            windowManager.addView(checkView, params);
            windowManager.removeView(checkView);
            DoubleTapHelper.log("isOverlayPermissionGiven returning true");
            return true;

        } catch (Exception e) {
            DoubleTapHelper.log("overlay exception returning false");
            e.printStackTrace();
            return false;
        }
    }

}
