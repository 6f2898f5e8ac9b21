/*
 * Static hub shared by the app's screens and its screenshot service. It holds settings mirrored
 * from the private "DoubleTap" preferences file, builds the intents used for notifications,
 * sharing and store links, and forwards overlay and notification calls to the bound MyService.
 * loadPreferences fills the static fields from storage, and each setter writes the preference
 * first and then updates its field, so the fields match storage once loading has run.
 * startAndBindService starts and binds the service; the service reference arrives later through
 * ActivityServiceConnection, and until then every forwarding method only logs and does nothing.
 * Save locations are stored relative to the external storage root and rebuilt into absolute paths
 * on load.
 */
package meltarel.doubletaps;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.TaskStackBuilder;

import androidx.core.content.ContextCompat;

import java.util.UUID;

public class DoubleTapHelper {

    public static boolean tapEnabled = true;
    public static String adsRemoveSku="sku_ads_remove";
    private static ActivityServiceConnection serviceConnection;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; every forwarding method
     * below checks it for null, so calls made before the connection completes are dropped.
     */
    public static MyService service=null;
    public static String savePathPref="save_uri_path";
    public static String tapSensitivityPref="save_tap_sensitivity_pref";
    public static  ServiceConnectionListener callback;
    public static boolean soundEnabled = true;
    public static boolean firstLaunch = false;
    public static boolean startButtonStatus =false;
    /**
     * Absolute save directory ending in a slash; null until loadPreferences runs, which is the
     * only place in this class that assigns it.
     */
    public static String savePath = null;
    /**
     * Holds the stored tap value (250, 275 or 300 when set through setTapSensitivity), not the
     * level index; it is 0 until loadPreferences or setTapSensitivity runs.
     */
    public static int tapSensitivity=0;
    public static boolean displayAds =false;
    public static boolean recording=false;



    /**
     * Names files by the current time in whole seconds, e.g. 1234567 ms gives "Dobtap1234.jpg", so
     * two captures within the same second get the same name. The UUID-based name is returned only
     * if the timestamp step throws.
     */
    public static String generateFileName(){
        String fileName="Dobtap"+ UUID.randomUUID().toString()+".jpg";
        try{
            fileName="Dobtap"+ System.currentTimeMillis()/1000L+".jpg";
        }catch (Exception e){
        }
        return fileName;
    }

    public static void log(String message){
        // Logging is intentionally a no-op.
    }


    /**
     * The four broadcast builders share request code 0 and no flags; the system still keeps their
     * pending intents apart because their actions differ.
     */
    public static PendingIntent createStopIntent(Context context){
        Intent stopIntent=new Intent();
        stopIntent.setAction("stop_taking_Screen_Shot");
        return PendingIntent.getBroadcast(context,0,stopIntent,0);

    }

    /**
     * From API 23 the system answers directly; on older versions the answer comes from the bound
     * service, and it is false whenever the service is not yet connected.
     */
    public  static boolean isOverlayPermissionGiven(Context context) {
        boolean can=true;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                can= false;
            }
        }else {
           if (service != null) {
               log("isOverlayPermissionGiven...");
               can =service.isOverlayPermissionGiven();
           }else {
               log("isOverlayPermissionGiven...returning2 false");
               can= false;
           }
       }

       return can;
    }

    public static PendingIntent createPauseIntent(Context context){
        Intent pauseIntent=new Intent();
        pauseIntent.setAction("pause_taking_Screen_Shot");
        return PendingIntent.getBroadcast(context,0,pauseIntent,0);

    }

    public static PendingIntent createMainStopIntent(Context context){
        Intent stopIntent=new Intent();
        stopIntent.setAction("stop_taking_Screen_Shot_main");
        return PendingIntent.getBroadcast(context,0,stopIntent,0);
    }

    public static PendingIntent createResumeIntent(Context context){
        Intent pauseIntent=new Intent();
        pauseIntent.setAction("resume_taking_Screen_Shot");
        return PendingIntent.getBroadcast(context,0,pauseIntent,0);
    }
    /**
     * The read-URI grant lets the app picked in the chooser open the content URI without holding
     * storage permission itself.
     */
    public static void shareImage(Context context,Uri uri){
        DoubleTapHelper.log("shreImage="+uri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "DoubleTap"));
    }
    /**
     * Builds a back stack from MainActivity's declared parents; request code 200 with
     * FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its contents on each call.
     */
    public static PendingIntent createOpenAppIntent(Context context){
        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 200, PendingIntent.FLAG_UPDATE_CURRENT);

       return resultPendingIntent;
    }

    public static void shareApp(Context context){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_text_share)+context.getString(R.string.app_link));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent,"Select"));
    }

    /**
     * Matches rows by the DATA column, so path must be the absolute file path recorded in
     * MediaStore; a relative path matches no row and deletes nothing.
     */
    public static void deleteMediaImage(Context context,String path){
        ContentResolver contentResolver=context.getContentResolver();
        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[]{path});
    }

    /**
     * True only when both read and write external storage permissions are granted; either one
     * alone gives false.
     */
    public static boolean hasStoragePermission(Context context){
        boolean given=false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){
            log("other permission given true");
            given=true;
            }
        else {
            log("other permission given false");
        }
        return given;
    }

    /**
     * Writes the preference before updating the field so the next loadPreferences returns the same
     * value.
     */
    public static void setSoundEnabled(Context context, boolean enabled) {
        saveBoolean(context, "sound_pref", enabled);
        soundEnabled = enabled;
    }

    /**
     * Missing keys read as true, unlike loadFlag, which defaults to false; sound is therefore on
     * for a fresh install.
     */
    public static boolean readBoolean(Context context, String key) {
        log("key="+key);
        // Every preference here lives in the private "DoubleTap" file.
        SharedPreferences pref = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        return pref.getBoolean(key, true);

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after already sees the new value.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        log("key="+key+"value="+value);
        SharedPreferences prefs = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key,value);
        e.apply();
    }

    public static void setFirstLaunch(Context context,boolean decision){
        saveBoolean(context,"first_launch_pref",decision);
        firstLaunch=decision;
    }

    /**
     * Missing keys read as false, so firstLaunch, startButtonStatus and displayAds all start off
     * on a fresh install.
     */
    public static boolean loadFlag(Context context,String key){
        log("key="+key);
        SharedPreferences pref = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        return pref.getBoolean(key,false);

    }

    public static void setStartButtonStatus(Context context,boolean decision){
        saveBoolean(context,"start_btn_status",decision);
        startButtonStatus=decision;
    }

    /**
     * Joins the stored relative path to the external storage root and adds a trailing slash, e.g.
     * stored "/Pictures" on a root of /storage/emulated/0 gives "/storage/emulated/0/Pictures/".
     */
    public static String loadSavePath(Context context){
        return buildStoragePath(getSavePref(context,savePathPref))+"/";
    }

    /**
     * Must run before the static fields are read, since otherwise they hold only their initial
     * values.
     */
    public static void loadPreferences(Context context) {
        log("starting fetching data from sha");
        soundEnabled = readBoolean(context,"sound_pref");
        firstLaunch=loadFlag(context,"first_launch_pref");
        startButtonStatus=loadFlag(context,"start_btn_status");
        savePath=loadSavePath(context);
        displayAds=loadFlag(context,"display_ads_preff");
        tapSensitivity=getTapSensitivity(context);
        log("done fetching data from sha sound="+soundEnabled+
                " isFirstLaunch="+firstLaunch+" isStartButton="+startButtonStatus);
    }

    /**
     * A missing or empty stored string falls back to the default relative location from
     * defaultSavePath.
     */
    public static String getSavePref(Context context,String whichPref){
        log("key="+whichPref);
        SharedPreferences pref = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        String data= pref.getString(whichPref,"");
        if (data == null || data.isEmpty()) {
            log("returning default enviroment");
            return defaultSavePath();
        }
        return data;
    }


    /**
     * treePath is appended with no separator added, so it must begin with "/" to form a valid
     * path; truncatePath and defaultSavePath both produce that form.
     */
    public static String buildStoragePath(String treePath) {

        log("treepath:-" + treePath);

        return Environment.getExternalStorageDirectory().getAbsolutePath()+treePath;

    }

    // Returns the part of the path relative to the external storage root, or null if no known prefix is found.
    public static String truncatePath(String path){
        log("selected path for truncating="+path);
        String result=null;
        // Each branch cuts after the last occurrence of its marker, whose length is the added
        // offset: "/storage/emulated/0/DCIM/Shots" gives "/DCIM/Shots", and "primary:Pictures"
        // gives "/Pictures". path must be non-null.
        if (path.contains("storage/emulated/0/")) {
            log("truncating based on emulated");
            result=path.substring(path.lastIndexOf("storage/emulated/0/")+19);
            result="/"+result;
        }else if(path.contains("primary:")){
            log("truncating based on primary");
            result=path.substring(path.lastIndexOf("primary:")+8);
            result="/"+result;
        }else if (path.contains("raw:")){
            log("truncating based on raw");
            result=path.substring(path.lastIndexOf("raw:")+4);
            result="/"+result;
        }else{
            log("truncating returning null");
            return null;
        }

        return result;
    }

    public static String defaultSavePath(){
        // On the primary user, the public Pictures directory sits under storage/emulated/0/, so
        // this normally yields "/Pictures".
        String truncatedPath=truncatePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        // Another user's or profile's root (e.g. storage/emulated/10) has no known marker; Pictures
        // lies directly under every root.
        if (truncatedPath == null) {
            truncatedPath = "/" + Environment.DIRECTORY_PICTURES;
        }
        return truncatedPath;
    }

    public static void saveString(Context context, String key, String value) {
        log("uri key="+key+"value="+value);
        SharedPreferences prefs = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key,value);
        e.apply();
    }

    // Maps the chosen sensitivity level to the stored tap value.
    public static void setTapSensitivity(Context context,int sensitivity){
        // Any level other than 0, 1 or 2 keeps 275, the same value getTapSensitivity returns when
        // nothing is stored.
        int value=275;
        switch (sensitivity){
            case 0: value=250;
                break;
            case 1: value=275;
                break;
            case 2: value=300;
                break;
        }
        saveTapSensitivity(context,value);
        tapSensitivity=value;
    }

    public static void saveTapSensitivity(Context context,int value){
        log("key= int "+"value="+value);
        SharedPreferences prefs = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(tapSensitivityPref,value);
        e.apply();
    }

    public static int getTapSensitivity(Context context){
        log("key=");
        SharedPreferences pref = context.getSharedPreferences("DoubleTap",Context.MODE_PRIVATE);
        return pref.getInt(tapSensitivityPref,275);


    }

    /**
     * Asks the service to stop itself; the static reference is not cleared here.
     */
    public static void killService(Context context){
        if ( service != null ){
            log("killing service...");
            service.stopSelf();
        }else{
            log("mService is null");
        }
    }

    /**
     * Forwards the running state and texts to the service's notification; dropped if the service
     * is not connected.
     */
    public static void updateNotification(boolean isRunning,String title,String message){
        if (service != null) {
            log("updateNotification...");
            service.updateNotification(isRunning,title,message);
        }else{
            log("mService is null");
        }
    }

    public static void releaseMediaProjection(){
        if ( service != null ) {
            log("releaseMediaProjection...");
            service.stopProjection();
        }else{
            log("mService is null");
        }
    }

    /**
     * Starts the service only when none is connected; from API 26 it must be started as a
     * foreground service. Binding uses flags 0, so the bind does not create the service and
     * depends on the start above or an instance already running. Each call replaces the stored
     * connection and listener.
     */
    public static void startAndBindService(Activity activity){
        log("starting service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && service==null) {
            activity.startForegroundService(new Intent(activity,MyService.class));
        }else if(service==null){
            activity.startService(new Intent(activity,MyService.class));
        }
        serviceConnection=new ActivityServiceConnection(activity);
        activity.bindService(new Intent(activity,MyService.class),serviceConnection,0);
    }

    /**
     * Passes the activity to the service as its listener; ignored if called before the connection
     * completes.
     */
    public static void registerActivity(Activity activity){
        if ( service != null ){
            log("registerActivity");
            service.setListener(activity);
        }else{
            log("mservice is null register activity");
        }
    }

    /**
     * Bridges the binding callbacks to the static service field and to the activity's
     * ServiceConnectionListener.
     */
    private static class ActivityServiceConnection implements ServiceConnection{
        Activity activity;
        private ActivityServiceConnection(Activity activity){
            this.activity =activity;
            // The activity must implement ServiceConnectionListener, or this cast throws. The listener
            // is stored statically for both callbacks.
            callback=(ServiceConnectionListener) activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            log("service connected");
            // The binder is cast to MyService.LocalBinder, so this works only for an in-process
            // binding to MyService.
            service=((MyService.LocalBinder)binder).getService();
            callback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("service disconnected");
            // Cleared before onServiceDisconnected so the listener sees the service as gone.
            service=null;
            callback.onServiceDisconnected();
        }
    }

    /**
     * Returns {width, height, densityDpi}, with sizes in pixels. From API 30 it reads the real
     * size of the context's own display; getDisplay throws for a context not tied to a display,
     * and the catch then falls back to the window manager's default display.
     */
    public static int[] getScreenMetrics(Context context,WindowManager manager){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            try {
                Display display = context.getDisplay();
                display.getRealMetrics(displayMetrics);

            }catch (Exception e){
                manager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        }else{
            manager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int[] metrics={displayMetrics.widthPixels,displayMetrics.heightPixels,
                displayMetrics.densityDpi};
        return metrics;
    }

    /**
     * Throws ActivityNotFoundException if no app can view images; it is not caught here.
     */
    public static void viewImage(Context context, Uri uri) {
        Intent openInFullIntent = new Intent(Intent.ACTION_VIEW);
        openInFullIntent.setDataAndType(uri, "image/*");
        context.startActivity(openInFullIntent);

    }

    /**
     * Tries the market: scheme first; if no store app handles it, it opens the web page for the
     * same package id, and that fallback can still throw if nothing handles web links.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Dropped silently while the service is not connected yet.
     */
    public static void createOverlay(){
        if ( service != null ){
            log("creating overlay view");
            service.showOverlay();
        }else{
            log("mService is null");
        }
    }

    /**
     * Like createOverlay, this does nothing until the service is connected.
     */
    public static void removeOverlays(){
        if ( service != null ){
            log("removing all overlay view");
            service.removeAllViews();
        }else{
            log("mService is null");
        }
    }


}
