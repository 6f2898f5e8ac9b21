/*
 * Covers the launcher and main activity under Robolectric. It checks the splash timing, the
 * service start-up and permission requests, the screenshot grid that lists saved images newest
 * first and opens, shares and deletes them, the drawer links, and the ad-removal purchase. Helpers
 * read the DoubleTap preferences, pop the next started activity, pass drawer items straight to the
 * activity, and force a grid layout so rows exist to click. The launcher test builds its own
 * activity; the other tests begin from PhoneHost.start.
 */
package meltarel.doubletaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is MODE_PRIVATE. Flags such as display_ads_preff and image_viewer_pref are read
        // from this file.
        return context.getSharedPreferences("DoubleTap", 0);
    }

    private static Intent next(PhoneHost phone) {
        // Each call pops the next recorded start from the shadow's queue, so consecutive calls
        // return successive intents and nothing is returned twice.
        return shadowOf(phone.main.get()).getNextStartedActivity();
    }

    private static void select(PhoneHost phone, int id) {
        // The drawer is never opened. The item is looked up in the navigation menu and handed to
        // the activity's handler, then the main looper is drained so that started activities and
        // dialogs are recorded.
        Menu menu = ((NavigationView) phone.main.get().findViewById(R.id.nav_view)).getMenu();
        phone.main.get().onNavigationItemSelected(menu.findItem(id));
        PhoneHost.idle();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message text view of the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchShowsSplashThenOpensMain() {
        // savePath is cleared first, so the assertion after setup proves that Launcher sets it.
        DoubleTapHelper.savePath = null;
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(DoubleTapHelper.savePath);
        assertTrue(prefs(launcher).getBoolean("first_launch_pref", false));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.intro_layout).getVisibility());
        // setup() itself moves the clock a few frames on.
        PhoneHost.idleFor(1900);
        // At 1900 ms plus setup's frames nothing has started yet, and the next 100 ms brings the
        // start. The splash delay therefore ends inside that last window.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
        PhoneHost.idleFor(100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void mainScreenStartsServiceAndChecksPermissions() {
        PhoneHost phone = PhoneHost.start();
        MyService service = phone.service.get();
        // The service is started with an explicit intent for MyService, stores itself in
        // DoubleTapHelper.service and posts notification 787. Its private listener field must hold
        // the main activity.
        assertEquals(MyService.class.getName(), phone.service.getIntent().getComponent().getClassName());
        assertSame(service, DoubleTapHelper.service);
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(787));
        assertSame(phone.main.get(), ReflectionHelpers.getField(service, "listener"));
        // Request codes must have been asked in this order: 200 first, then 100.
        assertEquals(Arrays.asList(200, 100), phone.requests);
        assertTrue(phone.captureSwitch().isEnabled());
        assertTrue(phone.grid().getAdapter() instanceof ImageAdapter);
    }

    @Test
    public void gridShowsOpensSharesAndDeletesImages() throws Exception {
        PhoneHost phone = PhoneHost.start();
        File dir = new File(DoubleTapHelper.savePath);
        // Two three-byte files, Dobtap1 and Dobtap2, get last-modified times of 1,000,000 and
        // 2,000,000 ms. Dobtap2 is therefore the newer one and must be listed first.
        dir.mkdirs();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "Dobtap" + (i + 1) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
            f.setLastModified(1_000_000L * (i + 1));
            paths[i] = f.getAbsolutePath();
        }
        // Scanning adds both files to MediaStore, which the refresh queries.
        MediaScannerConnection.scanFile(phone.app, paths, null, null);
        // The adapter in place before the refresh is kept to show it is replaced, not changed.
        // Even after the query has run, it still reports its single placeholder item.
        RecyclerView.Adapter<?> empty = phone.grid().getAdapter();
        phone.main.get().onImageAdded();
        // The query runs on the activity's own thread; the shown list changes on the main thread only.
        ((ExecutorService) ReflectionHelpers.getField(phone.main.get(), "executor")).submit(() -> {}).get();
        assertEquals(1, empty.getItemCount());
        phone.waitFor(() -> phone.grid().getAdapter() != empty);
        ImageAdapter adapter = (ImageAdapter) phone.grid().getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Newest first: paths[1], modified at 2,000,000 ms, heads the list.
        assertEquals(paths[1], adapter.items.get(0).getPath());
        assertEquals(paths[0], adapter.items.get(1).getPath());

        // The first opens ask which viewer; either button stores the flag and opens the image.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The flag is reset before each round so the choice dialog appears again. Whichever
            // button is pressed, the flag is then stored as true, and the view intent carries the
            // raw file path parsed as a Uri.
            prefs(phone.app).edit().putBoolean("image_viewer_pref", false).commit();
            row(phone, 0).findViewById(R.id.image_view_card).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            PhoneHost.idle();
            assertTrue(prefs(phone.app).getBoolean("image_viewer_pref", false));
            Intent view = next(phone);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(paths[1]), view.getData());
        }

        // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND with the same path as its
        // EXTRA_STREAM.
        row(phone, 0).findViewById(R.id.card_share_btn).performClick();
        Intent chooser = next(phone);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(paths[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting one of two images removes its MediaStore row and shrinks the same adapter in
        // place.
        row(phone, 0).findViewById(R.id.card_del_btn).performClick();
        assertEquals(0, count(phone, paths[1]));
        assertEquals(1, adapter.items.size());
        assertEquals(paths[0], adapter.items.get(0).getPath());

        // Deleting the last image makes the activity swap in a new adapter. Its single row is a
        // plain TextView placeholder with no image card.
        row(phone, 0).findViewById(R.id.card_del_btn).performClick();
        assertEquals(0, count(phone, paths[0]));
        phone.waitFor(() -> phone.grid().getAdapter() != adapter);
        View placeholder = row(phone, 0);
        assertEquals("No image available", ((TextView) placeholder).getText().toString());
        assertNull(placeholder.findViewById(R.id.image_view_card));
    }

    @Test
    public void gridRequestKeepsModelAndListenerWhenAutoCloned() {
        PhoneHost phone = PhoneHost.start();
        Uri uri = Uri.fromFile(new File(DoubleTapHelper.savePath, "Dobtap1.jpg"));
        // An autoClone builder copies itself on each change. The copy returned from load must
        // still hold the Uri as its model, through both the Uri overload and the Object overload.
        GlideRequests requests = ImageLoaders.requestManagerFor(phone.main.get());
        assertEquals(uri, ReflectionHelpers.getField(requests.asDrawable().autoClone().load(uri), "model"));
        assertEquals(uri, ReflectionHelpers.getField(requests.asDrawable().autoClone().load((Object) uri), "model"));
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
                return false;
            }

            public boolean onResourceReady(Drawable d, Object model, Target<Drawable> target, DataSource source, boolean first) {
                return false;
            }
        };
        // addListener on an auto-cloning builder must return a builder whose requestListeners list
        // contains exactly this one listener.
        RequestBuilder<Drawable> listened = requests.asDrawable().autoClone().addListener(listener);
        assertEquals(Arrays.asList(listener), ReflectionHelpers.getField(listened, "requestListeners"));
    }

    private static View row(PhoneHost phone, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so the grid
        // first gets an exact 1080 by 1920 size. Without this, findViewHolderForAdapterPosition
        // would return null.
        RecyclerView grid = phone.grid();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(PhoneHost phone, String path) {
        // Counts MediaStore image rows whose DATA column equals the path. A result of 0 shows the
        // delete also removed the media entry.
        try (Cursor c = phone.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void drawerOpensScreensAndLinks() {
        PhoneHost phone = PhoneHost.start();
        // The two arrays are parallel: each drawer item must start the activity class at the same
        // index.
        int[] items = {R.id.nav_settings, R.id.nav_about, R.id.nav_contact, R.id.nav_mapp};
        Class<?>[] screens = {Settings.class, AboutScreen.class, ContactScreen.class, MoreAppScreen.class};
        for (int i = 0; i < items.length; i++) {
            select(phone, items[i]);
            assertEquals(screens[i].getName(), next(phone).getComponent().getClassName());
        }

        select(phone, R.id.nav_privacy);
        // The privacy item opens an ACTION_VIEW intent for the policy page.
        Intent privacy = next(phone);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://policy.example/privacy_policy.html", privacy.getDataString());

        select(phone, R.id.nav_share);
        // Share goes through a chooser, and its text is the share string followed directly by the
        // app link, with nothing between.
        Intent send = next(phone).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(phone.app.getString(R.string.app_text_share) + phone.app.getString(R.string.app_link),
                send.getStringExtra(Intent.EXTRA_TEXT));

        select(phone, R.id.nav_rate);
        // The rate item opens the store details page for this app's package.
        assertEquals("market://details?id=meltarel.doubletaps", next(phone).getDataString());
    }

    @Test
    public void removeAdsPurchaseHidesAds() {
        PhoneHost phone = PhoneHost.start();
        // With no recorded purchase, selecting remove ads shows no dialog.
        select(phone, R.id.nav_remove_ads);
        assertNull(ShadowDialog.getLatestDialog());

        // Once the ad-removal sku is recorded as purchased, the same item shows the thank-you
        // dialog and sets both display_ads_preff and DoubleTapHelper.displayAds to true. Here true
        // means ads are removed.
        BillingClient.recordPurchase(DoubleTapHelper.adsRemoveSku);
        select(phone, R.id.nav_remove_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Thank you for purchasing.\nPlease restart Application.", message(dialog));
        assertTrue(prefs(phone.app).getBoolean("display_ads_preff", false));
        assertTrue(DoubleTapHelper.displayAds);

        // After a pause and resume, the banner is hidden with a height of 1 and the remove-ads
        // drawer item is no longer visible.
        phone.main.pause().resume();
        AdView ad = phone.main.get().findViewById(R.id.adViewTwo);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(1, ad.getLayoutParams().height);
        Menu menu = ((NavigationView) phone.main.get().findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_remove_ads).isVisible());
    }

    @Test
    public void purchaseErrorShowsProblemDialog() {
        PhoneHost phone = PhoneHost.start();
        // Response code 6 with a null purchase list must show the problem dialog and leave
        // display_ads_preff unset.
        phone.main.get().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("There are some problem.\nPlease try again", message(dialog));
        assertFalse(prefs(phone.app).getBoolean("display_ads_preff", false));
    }

    @Test
    public void adsLoadUnlessRemovedBeforeStart() {
        PhoneHost phone = PhoneHost.start();
        AdView ad = phone.main.get().findViewById(R.id.adViewTwo);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.isLoading());

        // The flag is written before the second start, so it must be read during start-up: the new
        // banner starts hidden with a height of 1 and never loads.
        prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("display_ads_preff", true).commit();
        phone = PhoneHost.start();
        ad = phone.main.get().findViewById(R.id.adViewTwo);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(1, ad.getLayoutParams().height);
        assertFalse(ad.isLoading());
    }
}
