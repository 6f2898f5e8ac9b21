/*
 * Drives the main screen: a switch that starts and stops screen capture, a grid of saved captures,
 * a navigation drawer, a banner ad and an in-app purchase for removing ads. Startup runs as a
 * chain: onCreate binds the service, onServiceConnected checks overlay permission and then storage
 * permission, and only when both pass does onAllPermissionsGranted enable the switch and load
 * images. Switching on asks for a screen capture grant with request code 10, and its result
 * creates the media projection and overlay; switching off releases them. Every dialog is kept in
 * one field, so opening one dismisses the one before.
 */
package meltarel.doubletaps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements four listener interfaces so that the service, the drawer, the capture side and the
 * billing client all call back into this same instance; DoubleTapHelper.registerActivity(this) and
 * MyApplication.registerProjectionCallback(this) hand it over.
 */
public class MainActivity extends AppCompatActivity implements ServiceConnectionListener, NavigationView.OnNavigationItemSelectedListener,
        CaptureListener, PurchasesUpdatedListener {
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    /**
     * Last switch state the activity acted on. onToggleStateChange checks it so a repeated on
     * event does not start capture twice, and onResume resyncs it from the switch.
     */
    private boolean toggleOn;
    /**
     * Single thread, so image queries queue up and run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler that brings query results back to the UI, since the adapter and views
     * may only be touched on that thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once in onCreate; the heading transition methods animate it only when it is a
     * TransitionDrawable.
     */
    private android.graphics.drawable.Drawable startBoxBackground;
    /**
     * The same list object is handed to every ImageAdapter built in setupRecyclerView, and it is
     * changed only on the main thread just before the adapter is rebuilt.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    private TextView headingText;
    /**
     * Drawer menu, null until onCreate assigns it; hideRemoveAdsItem does nothing while it is
     * null.
     */
    private Menu menu;
    private SwitchMaterial toggle;
    private RelativeLayout startBox;

    private BillingClient billingClient;
    private ReviewManager reviewManager;
    private Task<ReviewInfo> reviewInfoTask;
    private ReviewInfo reviewInfo;
    /**
     * The one dialog on screen; each show method dismisses it before replacing it, and onStop
     * dismisses it.
     */
    private AlertDialog dialog;
    private AdView adView;
    private AdRequest adRequest;


    /**
     * Last step of the startup permission chain, reached either from checkStoragePermission or
     * from the request code 100 result. The switch listener is attached only here, so setChecked
     * calls made earlier in onCreate do not run onToggleStateChange. The review info listener is
     * attached here too, so rateApp can use in-app review only after this has run and the request
     * has succeeded.
     */
    private void onAllPermissionsGranted() {
        DoubleTapHelper.log("permission granted..");
        toggle.setEnabled(true);
        toggle.setOnCheckedChangeListener((button, isOn)->onToggleChanged(button,isOn));
        if (reviewInfoTask != null) {
            reviewInfoTask.addOnCompleteListener(task -> onReviewInfoReady(task));
        }
        loadImages();
    }

    /**
     * When the list becomes empty, images are queried again; an opened image goes through the
     * viewer dialog.
     */
    private ImageAdapter.ImageActionListener adapterListener=new ImageAdapter.ImageActionListener(){
        @Override
        public void onListEmpty() {
            loadImages();
        }

        @Override
        public void onImageOpen(Uri uri) {
            showViewerDialog(uri);
        }
    };

    /**
     * Builds a new layout manager and adapter on every load. The early return happens only when
     * the activity is finishing and the view is also null.
     */
    private void setupRecyclerView() {
        if (this.isFinishing() && recyclerView == null)
            return;
        // With images, the column count comes from the recycler_view_span resource; with none, a
        // single column is used.
        if (images != null && !images.isEmpty()) {
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, getResources().getInteger(R.integer.recycler_view_span)));
        } else
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, 1));
        recyclerView.setAdapter(new ImageAdapter(this, images,adapterListener));
    }

    /**
     * Called when checkPurchaseHistory finds the remove-ads SKU and when onResume sees
     * DoubleTapHelper.displayAds set.
     */
    private void hideRemoveAdsItem(){
        if(menu!=null)
            menu.findItem(R.id.nav_remove_ads).setVisible(false);
    }

    /**
     * Jumps the background back to its first layer at once, unlike reverseHeadingTransition, which
     * animates over 500 ms. Used by onProjectionStopped and by the overlay settings result.
     */
    private void turnOffHeadingTransition() {
        if (startBoxBackground instanceof android.graphics.drawable.TransitionDrawable) {
            DoubleTapHelper.log("start transition off");
            android.graphics.drawable.TransitionDrawable transition = (android.graphics.drawable.TransitionDrawable) startBoxBackground;
            transition.resetTransition();
        }
        if (headingText != null) {
            headingText.setTextColor(ContextCompat.getColor(this, R.color.heading_text_off));
        }
    }

    /**
     * Does nothing while DoubleTapHelper.displayAds is true. The client is built once and reused,
     * and each call starts a new connection. A disconnect calls this method again, so a reconnect
     * is tried after every disconnect. Only a setup result with response code 0 goes on to
     * checkPurchaseHistory.
     */
    private void setupBillingClient() {
        if(DoubleTapHelper.displayAds){
            DoubleTapHelper.log("all purchase done retruning");
            return;
        }
        if (billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() ==0)
                {
                    checkPurchaseHistory();
                    DoubleTapHelper.log("billing setup finished");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DoubleTapHelper.log("billing disconnected started again");
                setupBillingClient();
            }
        });

    }

    /**
     * The projection is kept in MyApplication, so it can outlive this activity. A grant is
     * requested only when none exists, and the answer arrives in onActivityResult with request
     * code 10.
     */
    private void startCapturingService() {
        DoubleTapHelper.log("startCapturingService");
        if (MyApplication.mediaProjection == null)
            startActivityForResult(MyApplication.projectionManager.createScreenCaptureIntent(), 10);
        else
            DoubleTapHelper.log("already started");
    }

    private void bindToService() {
        DoubleTapHelper.log("binding to service");
        DoubleTapHelper.startAndBindService(this);
    }

    /**
     * The query runs on the executor, and queryImages posts its result to the main thread.
     */
    private void loadImages() {
        executor.execute(() -> queryImages());

    }

    /**
     * Runs on executor. The LIKE pattern matches any file path containing "Dobtap", newest first
     * by DATE_TAKEN. The rows are handed to the shown list on the main thread, where the adapter
     * reads it. The list is replaced only when at least one row comes back, so an empty result
     * keeps the previous entries. The grid is rebuilt even when the query returns null.
     */
    private void queryImages() {
        ArrayList<ImageItem> found = new ArrayList<>();
        Cursor cursor = getContentResolver()
                .query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Uri
                        null,                   // Projection
                        MediaStore.Images.Media.DATA + " like ?",   // Selection
                        new String[]{"%Dobtap%"},// Selection args
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"     // Sort order
                );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws if the column is absent; the catch logs the
                        // error, and the rows read up to that point still reach the UI.
                        found.add(new ImageItem(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!found.isEmpty()) {
                    images.clear();
                    images.addAll(found);
                }
                setupRecyclerView();
            }
        });
    }

    /**
     * From API 23 (M) on, a missing overlay permission opens the settings screen for this package
     * with request code 200 and stops here; onActivityResult resumes the chain. If the check or
     * the launch throws, a dialog asks for manual setup and the chain still moves on to storage.
     * Below API 23, or with the permission already held, it goes straight to
     * checkStoragePermission.
     */
    private void checkOverlayPermission() {
        DoubleTapHelper.log("checkPermission");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                if (!DoubleTapHelper.isOverlayPermissionGiven(this)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 200);
                    return;
                }
            } catch (Exception e) {
                showOverlayDialog();
            }
        }
        checkStoragePermission();
    }

    /**
     * queryPurchases reads the client's purchase list synchronously. Each purchase whose SKU
     * equals DoubleTapHelper.adsRemoveSku saves display_ads_preff as true and hides the menu
     * entry. Preferences are reloaded after the loop whether or not any purchase matched. Called
     * after billing setup and on every onResume, where the client may still be null.
     */
    private void checkPurchaseHistory() {
        DoubleTapHelper.log("in checkPurchaseHistory");
        if(billingClient!=null){
            List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (purchases != null) {
                DoubleTapHelper.log("purch data not null");
                for (Purchase purch : purchases) {
                    DoubleTapHelper.log("purch data sku=" + purch.getSku());
                    if (purch.getSku().equals(DoubleTapHelper.adsRemoveSku)) {
                        DoubleTapHelper.saveBoolean(this, "display_ads_preff", true);
                        hideRemoveAdsItem();
                    }
                }
                DoubleTapHelper.loadPreferences(this);
            } else
                DoubleTapHelper.log("purchase data is null");
        }
        else
            DoubleTapHelper.log("billing client is null");
    }

    /**
     * Asks for read and write storage permission with request code 100; if both are already held,
     * it completes the chain at once.
     */
    private void checkStoragePermission() {
        DoubleTapHelper.log("checkStoragePermission");
        if (!DoubleTapHelper.hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            DoubleTapHelper.log("all permission granted");
            onAllPermissionsGranted();
        }
    }

    /**
     * Both buttons do the same thing: they save image_viewer_pref as true and open the image. The
     * dialog cannot be cancelled, so one of them must be pressed.
     */
    private void showViewerDialog(final Uri uri) {
        if (dialog != null)
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please select Google Photos\nas photo viewer.");
        builder.setTitle("Alert");
        builder.setPositiveButton("Don't show again", (dialog, which) -> onViewerDontShowAgain(uri,dialog,which));
        builder.setNegativeButton("Ok", (dialog, which) -> onViewerOk(uri, dialog, which));
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    private void showOverlayDialog() {
        if (dialog != null)
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please provide Overlay permission manually\nfrom settings.\nThen restart the application!");
        builder.setTitle("Alert");
        // The single button only dismisses the dialog; nothing is requested from here.
        builder.setPositiveButton("Don't show again", (dialog, which) -> onOverlayDontShowAgain(dialog,which));
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows purchase results. Unlike the other dialogs it can be cancelled, and both of its
     * buttons only dismiss it.
     */
    private void showAlertDialog(String msg) {
        if (dialog != null)
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage(msg);
        builder.setNegativeButton("CLOSE", (dialog, which) -> onAlertClose(dialog,which));
        builder.setPositiveButton("Ok",(dialog, which) -> onAlertOk(dialog,which));
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }

    private void showPermissionDialog() {
        if (dialog != null)
            dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All permissions are required.\nPlease grant all the Permissions.");
        builder.setTitle("Alert");
        builder.setPositiveButton("OK", (dialog, which) -> onPermissionDialogOk(dialog,which));
        builder.setNegativeButton("CLOSE", (dialog, which) -> onPermissionDialogClose(dialog,which));
        // Not cancellable: OK restarts the chain at the overlay step, and CLOSE finishes the
        // activity.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
        if (toggle != null)
            toggle.setChecked(false);
    }

    /**
     * reviewInfo is set only if the review request succeeded after onAllPermissionsGranted
     * attached its listener; otherwise the store page for this package opens instead.
     */
    private void rateApp() {
        if (reviewInfo != null && reviewManager != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                //nothing to do now
            });
        } else {
            DoubleTapHelper.openPlayStore(this, "meltarel.doubletaps");
        }
    }

    /**
     * Asks for details of one in-app SKU; nothing happens beyond a log while the client is null or
     * billingClient.isReady() is false.
     */
    private void launchPurchase(String id) {
        if (billingClient != null && billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            List<String> skuList = new ArrayList<>();
            skuList.add(id);
            params.setSkusList(skuList);
            params.setType(BillingClient.SkuType.INAPP);
            // The details arrive in onSkuDetailsLoaded; the purchase outcome comes later through
            // onPurchasesUpdated.
            billingClient.querySkuDetailsAsync(params.build(), (result, skuDetailsList)->onSkuDetailsLoaded(result,skuDetailsList));
        } else
            DoubleTapHelper.log("billing not ready");
    }


    //dialog onClicks
    private void onViewerDontShowAgain(Uri uri,DialogInterface dialog,int which){
        // Closes the dialog through the field rather than the argument; the field holds this
        // dialog because every show method assigns it.
        this.dialog.dismiss();
        DoubleTapHelper.saveBoolean(this, "image_viewer_pref", true);
        DoubleTapHelper.viewImage(this, uri);
    }
    private void onViewerOk(Uri uri,DialogInterface dialog,int which){
        this.dialog.dismiss();
        DoubleTapHelper.saveBoolean(this, "image_viewer_pref", true);
        DoubleTapHelper.viewImage(this, uri);
    }
    private void onOverlayDontShowAgain(DialogInterface dialog,int which){
        this.dialog.dismiss();
    }
    private void onAlertClose(DialogInterface dialog,int which){
        this.dialog.dismiss();
    }
    private void onAlertOk(DialogInterface dialog,int which){
        this.dialog.dismiss();
    }
    private void onPermissionDialogClose(DialogInterface dialog,int which){
        // Ends the activity instead of asking again, so the permissions stay ungranted.
        reverseHeadingTransition();
        finish();
    }
    private void onPermissionDialogOk(DialogInterface dialog,int which){
        this.dialog.dismiss();
        // Restarts the permission chain from the overlay step.
        checkOverlayPermission();
    }


    //Task Listeners
    private void onSkuDetailsLoaded(BillingResult billingResult, List<SkuDetails> skuDetailsList){
        // Only the first entry is used, because launchPurchase asks for exactly one SKU. A null or
        // empty list shows a retry toast instead.
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            Toast.makeText(this, "Please try after sometime..", Toast.LENGTH_SHORT).show();
        } else {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
            params.setSkuDetails(skuDetailsList.get(0));
            BillingFlowParams flowParams = params.build();
            billingClient.launchBillingFlow(this, flowParams).getResponseCode();
        }
    }

    private void onToggleChanged(CompoundButton button,boolean isOn){
        onToggleStateChange(isOn);
    }

    /**
     * Runs when the review request started in onCreate completes; on failure reviewInfo is
     * cleared, so rateApp falls back to the store page.
     */
    private void onReviewInfoReady(Task<ReviewInfo> task){
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
            DoubleTapHelper.log("reviewinfo success");
        } else {
            reviewInfo = null;
            DoubleTapHelper.log("reviewinfo not success");
        }
    }

    //define heading transition on/off
    private void reverseHeadingTransition() {
        // Animates back over 500 ms from whichever layer is showing. The off text colour is set
        // even when the background is not a TransitionDrawable.
        if (startBoxBackground instanceof android.graphics.drawable.TransitionDrawable) {
            DoubleTapHelper.log("start transition off");
            android.graphics.drawable.TransitionDrawable transition = (android.graphics.drawable.TransitionDrawable) startBoxBackground;
            transition.reverseTransition(500);
        }
        if (headingText != null) {
            headingText.setTextColor(ContextCompat.getColor(this, R.color.heading_text_off));
        }
    }

    /**
     * Unlike the off methods, this one sets the on text colour only when the background is a
     * TransitionDrawable.
     */
    private void startHeadingTransition() {
        if (startBoxBackground instanceof android.graphics.drawable.TransitionDrawable) {
            DoubleTapHelper.log("start transition on");
            android.graphics.drawable.TransitionDrawable transition = (android.graphics.drawable.TransitionDrawable) startBoxBackground;
            transition.startTransition(500);
            if (headingText != null) {
                headingText.setTextColor(ContextCompat.getColor(this, R.color.heading_text_on));
            }
        }
    }

    //status change functions
    private void onToggleStateChange(boolean isOn) {
        // On: with both permissions held and toggleOn still false, capture is requested and the
        // button status saved; if toggleOn is already true, it skips straight to the heading. Off:
        // overlays are removed, recording cleared, the projection released, the heading reversed
        // and the status saved as off, in that order.
        DoubleTapHelper.log("onOffstateChange=" + isOn);
        if (isOn) {
            if (!toggleOn) {//Dont call if already on
                if (DoubleTapHelper.isOverlayPermissionGiven(this) && DoubleTapHelper.hasStoragePermission(this)) {
                    startCapturingService();
                    DoubleTapHelper.setStartButtonStatus(this, true);
                } else {
                    // The dialog turns the switch off, which runs the off branch; the switch stays off.
                    showPermissionDialog();
                    return;
                }
            }
            startHeadingTransition();
            toggleOn = true;
        } else {
            DoubleTapHelper.removeOverlays();
            DoubleTapHelper.recording = false;
            DoubleTapHelper.releaseMediaProjection();
            reverseHeadingTransition();
            DoubleTapHelper.setStartButtonStatus(this, false);
            toggleOn = false;
        }
    }

    //Callbacks (Service,navigationview,permissionResult)
    @Override
    public void onServiceConnected() {
        // Second step of startup: once the service is bound, the activity registers with it and
        // then checks permissions.
        DoubleTapHelper.log("service connected");
        DoubleTapHelper.registerActivity(this);
        checkOverlayPermission();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Each remove-ads purchase saves display_ads_preff as true and shows the restart message,
        // and preferences reload after the loop even if nothing matched. A cancel is silent. Any
        // other result, or an OK result with a null list, shows the error dialog.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for(Purchase purch:purchases){
                if(purch.getSku().equals(DoubleTapHelper.adsRemoveSku)){
                    showAlertDialog("Thank you for purchasing.\nPlease restart Application.");
                    DoubleTapHelper.saveBoolean(this,"display_ads_preff",true);
                }
            }
            DoubleTapHelper.loadPreferences(this);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user cancelled the purchase flow
        } else {
            showAlertDialog("There are some problem.\nPlease try again");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Settings, remove ads, share and rate act and return inside their branches. About,
        // contact, more apps and privacy only set intent and share the startActivity at the end.
        // An unknown id returns true with nothing done.
        Intent intent=null;
        if(item==null){
            DoubleTapHelper.log("menu item null returning");
            return  true;
        }
        // The drawer closes before any action, including for an unknown id.
        if(drawerLayout!=null)
            drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.nav_settings) {
            intent=new Intent(this,Settings.class);
            startActivity(intent);
            return true;
        }
        else if (item.getItemId() == R.id.nav_remove_ads) {
            launchPurchase(DoubleTapHelper.adsRemoveSku);
            DoubleTapHelper.log("ads clicked");
            return true;
        }
        else if (item.getItemId() == R.id.nav_share) {
            DoubleTapHelper.log("share clicked");
            DoubleTapHelper.shareApp(this);
            return true;
        }
        else if (item.getItemId() == R.id.nav_rate) {
            DoubleTapHelper.log("rate clicked");
            rateApp();
            return true;
        }
        else if (item.getItemId() == R.id.nav_about) {
            DoubleTapHelper.log("about clicked");
            intent = new Intent(this, AboutScreen.class);
        }
        else if (item.getItemId() == R.id.nav_contact) {
            DoubleTapHelper.log("contact clicked");
            intent = new Intent(this, ContactScreen.class);
        }
        else if (item.getItemId() == R.id.nav_mapp) {
            DoubleTapHelper.log("contact clicked");
            intent = new Intent(this, MoreAppScreen.class);
        }
        else if (item.getItemId() == R.id.nav_privacy) {
            DoubleTapHelper.log("privacy clicked");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy_policy.html"));
        }
        else{
            DoubleTapHelper.log("something else clicked");
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onProjectionStopped() {
        // Turning the switch off runs the off branch of onToggleStateChange, provided its listener
        // is attached; the heading then jumps back without animation.
        if (toggle != null) {
            DoubleTapHelper.setStartButtonStatus(this, false);
            toggle.setChecked(false);
            turnOffHeadingTransition();
        }
    }

    @Override
    public void onImageAdded() {
        DoubleTapHelper.log("new image added");
        // Queries the whole media set again rather than inserting only the new item.
        loadImages();
    }

    /**
     * The activity closes whenever the service disconnects.
     */
    @Override
    public void onServiceDisconnected() {
        DoubleTapHelper.log("service disconnected");
        finish();
    }

    //life cycle methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DoubleTapHelper.log("onActivityResult rc=" + requestCode + "resc=" + resultCode);
        // Request code 10 is the screen capture grant from startCapturingService. A refusal turns
        // the switch off, which runs the off branch. On success, the result intent is cloned and
        // saved, the projection is created, this activity is registered through
        // registerProjectionCallback, and the overlay is created.
        if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
                DoubleTapHelper.setStartButtonStatus(this, false);
                if (toggle != null)
                    toggle.setChecked(false);
            } else {
                DoubleTapHelper.recording = true;
                MyApplication.saveProjectionIntent((Intent)data.clone());
                MyApplication.setMediaProjection(MyApplication.projectionManager.getMediaProjection(resultCode, data));
                MyApplication.registerProjectionCallback(this);
                DoubleTapHelper.createOverlay();
            }
        } else if (requestCode == 200) {
            if (DoubleTapHelper.isOverlayPermissionGiven(this)) {
                if (toggle != null) {
                    DoubleTapHelper.setStartButtonStatus(this, false);
                    toggle.setChecked(false);
                    turnOffHeadingTransition();
                }
                checkStoragePermission();
            } else{
                checkOverlayPermission();
            }
        } else {
            DoubleTapHelper.log("onActivityResult unkown rc=" + requestCode + "resc=" + resultCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupBillingClient();
        setSupportActionBar(findViewById(R.id.toolbar_main));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        MobileAds.initialize(this);
        // Binding starts the startup chain; the rest follows from onServiceConnected.
        bindToService();
        //Ad code here
        adRequest = new AdRequest.Builder().build();
        adView = findViewById(R.id.adViewTwo);
        new MediaRecorder();
        // Stored in MyApplication before any capture request, since startCapturingService and the
        // request code 10 result both read it from there.
        MyApplication.setProjectionManager((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        reviewManager = ReviewManagerFactory.create(this);
        // The review request starts now, but its result is read only once onAllPermissionsGranted
        // attaches a listener.
        reviewInfoTask = reviewManager.requestReviewFlow();
        toggle = findViewById(R.id.two_tap_toggle);
        // Read before the saved status below is applied; onResume reads the switch again.
        toggleOn = toggle.isChecked();
        startBox = findViewById(R.id.start_box);
        startBoxBackground = startBox.getBackground();
        headingText = findViewById(R.id.heading_text);
        drawerLayout = findViewById(R.id.activity_main);
        recyclerView = findViewById(R.id.recycler_view);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        // Restores the saved button status. No listener is attached yet, so setChecked here
        // changes only the switch and heading, not the capture state.
        if (DoubleTapHelper.startButtonStatus && toggle != null) {
            DoubleTapHelper.log("making start button on");
            startHeadingTransition();
            if (toggle != null)
                toggle.setChecked(true);
        } else if (toggle != null) {
            DoubleTapHelper.log("making start button off");
            if (toggle != null)
                toggle.setChecked(false);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, shown with the menu icon, opens the drawer from the start edge.
        if (item.getItemId() == android.R.id.home)
            drawerLayout.openDrawer(Gravity.START);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DoubleTapHelper.log("onRequestPermissionsResult rc=" + requestCode);
        if (requestCode == 100) {
            // Only the first result is checked, which is the read permission given the order in
            // which the permissions were requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onAllPermissionsGranted();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleTapHelper.log("onResume");
        checkPurchaseHistory();
        // When displayAds is false, the banner is shown and loaded. When it is true, the banner's
        // height is set to 1, it is hidden, and the remove-ads entry is hidden as well.
        if (adView != null) {
            if (!DoubleTapHelper.displayAds) {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            } else {
                adView.getLayoutParams().height = 1;
                adView.setVisibility(View.INVISIBLE);
                hideRemoveAdsItem();
            }
        }
        // Resyncs toggleOn with the switch, which onCreate may have changed while no listener was
        // attached.
        if (toggle!=null)
            toggleOn=toggle.isChecked();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the shared dialog and the drawer whenever the activity stops.
        if (dialog != null)
            dialog.dismiss();
        if(drawerLayout!=null)
            drawerLayout.closeDrawers();
    }
}
