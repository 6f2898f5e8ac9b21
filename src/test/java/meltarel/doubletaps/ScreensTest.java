/*
 * Drives the app's secondary screens under Robolectric after PhoneHost.start() has brought the app
 * up. Most tests open a screen by selecting its drawer item in MainActivity and build that
 * activity from the intent the selection started. They then check its views, the "DoubleTap"
 * shared preferences, DoubleTapHelper's static fields and the intents the screen starts. Grid
 * screens go through loadedGrid, which waits for the adapter and lays the grid out so its cards
 * exist as child views. Other tests call DoubleTapHelper directly or build Settings on its own
 * after resetting the storage root and savePath.
 */
package meltarel.doubletaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The user picks a drawer item; the screen it starts is built from that intent. */
    private static <T extends Activity> T open(PhoneHost phone, int navId, Class<T> screen) {
        MainActivity main = phone.main.get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The activity's listener is called directly with the menu item, as a drawer tap would
        // deliver it; MainActivity must start a new screen, not swap content in place, for the
        // next step to find an intent.
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        // getNextStartedActivity removes the intent from the queue; if the selection started
        // nothing it is null and the next line fails with a NullPointerException instead of an
        // assertion message.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands the screen any extras MainActivity added, and
        // setup() runs its lifecycle up to resumed and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the background load to set the adapter, then lays the rows out. */
    private static RecyclerView loadedGrid(PhoneHost phone, RecyclerView grid) {
        // waitFor keeps idling the main looper, for up to 10 seconds, until the screen has set an
        // adapter.
        phone.waitFor(() -> grid.getAdapter() != null);
        // Measuring and laying out by hand at a fixed 1080 by 1920 makes the grid bind and attach
        // its visible cards, which the tests then read through getChildCount and getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * A tree URI from the external storage provider, whose docId is volume:path, for example
     * primary:DCIM for DCIM on the shared storage or 1234-5678:Pictures on a volume other than
     * primary.
     */
    private static Uri tree(String docId) {
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", docId);
    }

    @Test
    public void settingsStoreSoundSensitivityAndFolder() {
        PhoneHost phone = PhoneHost.start();
        Settings settings = open(phone, R.id.nav_settings, Settings.class);
        SharedPreferences prefs = phone.app.getSharedPreferences("DoubleTap", 0);

        // Sound is on after freshProcess, so one click turns it off both in the preference and in
        // the static flag.
        settings.<SwitchMaterial>findViewById(R.id.capture_sound_button).performClick();
        assertFalse(prefs.getBoolean("sound_pref", true));
        assertFalse(DoubleTapHelper.soundEnabled);

        SeekBar bar = settings.findViewById(R.id.sensitivity_seek_bar);
        // Bar levels 0, 1 and 2 store 250, 275 and 300, steps of 25; each setProgress call must
        // reach the screen's listener, which writes the value at once.
        int[] stored = {250, 275, 300};
        for (int level = 0; level < 3; level++) {
            bar.setProgress(level);
            assertEquals(stored[level], prefs.getInt("save_tap_sensitivity_pref", -1));
        }

        // Browse must start a chooser wrapping ACTION_OPEN_DOCUMENT_TREE with request code 1000,
        // the code the result below is delivered with.
        settings.findViewById(R.id.browse_btn).performClick();
        ShadowActivity shadow = shadowOf(settings);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, inner.getAction());

        // Picking primary:DCIM stores the path relative to the storage root as /DCIM and shows it
        // under the root with a trailing slash, as root + "/DCIM/".
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree("primary:DCIM")));
        assertEquals("/DCIM", prefs.getString("save_uri_path", null));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + "/DCIM/", settings.<TextView>findViewById(R.id.path_text).getText().toString());

        // A tree on a volume other than primary is refused with a toast starting with
        // path_not_supported, and the stored path stays /DCIM.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree("1234-5678:Pictures")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(settings.getString(R.string.path_not_supported)));
        assertEquals("/DCIM", prefs.getString("save_uri_path", null));

        // Home, the toolbar's up button, must finish the screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void contactScreenShowsThreeCardsInThreeColumns() {
        PhoneHost phone = PhoneHost.start();
        ContactScreen contact = open(phone, R.id.nav_contact, ContactScreen.class);
        RecyclerView grid = loadedGrid(phone, contact.findViewById(R.id.recycler_view_contact));

        // Three columns, and three cards in the order money, time, on time; each icon is matched
        // by the resource id Robolectric recorded for its drawable.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int[] labels = {R.string.contact_money, R.string.contact_time, R.string.contact_on_time};
        int[] icons = {R.drawable.ic_money, R.drawable.ic_time, R.drawable.ic_ontime};
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            View card = grid.getChildAt(i);
            assertEquals(contact.getString(labels[i]),
                    card.<TextView>findViewById(R.id.contact_card_text).getText().toString());
            ImageView icon = card.findViewById(R.id.contact_card_logo);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void moreAppsLogoOpensStorePage() {
        PhoneHost phone = PhoneHost.start();
        MoreAppScreen more = open(phone, R.id.nav_mapp, MoreAppScreen.class);
        RecyclerView grid = loadedGrid(phone, more.findViewById(R.id.recycler_view_more));

        String[] titles = {"Spyer", "BuyuCoin", "Virtual Dice 2"};
        String[] packages = {"meltarel.screenrecorder", "meltarel.koinextradealert", "meltarel.dicer"};
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            View card = grid.getChildAt(i);
            assertEquals(titles[i], card.<TextView>findViewById(R.id.more_card_text).getText().toString());
            card.findViewById(R.id.more_card_logo).performClick();
            Intent store = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + packages[i], store.getDataString());
        }
    }

    @Test
    public void aboutScreenOpensAndCloses() {
        PhoneHost phone = PhoneHost.start();
        AboutScreen about = open(phone, R.id.nav_about, AboutScreen.class);

        Toolbar toolbar = about.findViewById(R.id.toolbar_about);
        assertEquals(about.getString(R.string.app_name), toolbar.getTitle().toString());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on contained text, so exactly one view may
        // carry the about text, and isShown needs it and every parent visible.
        about.getWindow().getDecorView().findViewsWithText(found,
                about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());

        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void truncatePathKeepsPartAfterLastKnownMarker() {
        // The cut is at the last marker: with two /storage/emulated/0 prefixes only the part after
        // the second is kept, and in a tree URI the later /document/primary: wins over
        // /tree/primary:.
        assertEquals("/DCIM/a", DoubleTapHelper.truncatePath("/storage/emulated/0/x/storage/emulated/0/DCIM/a"));
        assertEquals("/Pictures", DoubleTapHelper.truncatePath("/tree/primary:DCIM/document/primary:Pictures"));
        assertEquals("/Download/b", DoubleTapHelper.truncatePath("/document/raw:Download/b"));
        // A tree on a non-primary volume has no marker and gives null, while a null path throws.
        assertNull(DoubleTapHelper.truncatePath("/tree/1234-5678:Pictures"));
        assertThrows(NullPointerException.class, () -> DoubleTapHelper.truncatePath(null));
    }

    @Test
    public void defaultFolderOutsidePrimaryUserIsPictures() {
        // A secondary user's or work profile's storage root.
        Path root = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/10");
        // Both directories point at storage/emulated/10, so with savePath cleared Settings must
        // fall back to Pictures under that root, giving root + "/Pictures/".
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // Cleared so the screen computes the default instead of showing a path already in the
        // static field.
        DoubleTapHelper.savePath = null;
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(root + "/Pictures/", settings.<TextView>findViewById(R.id.path_text).getText().toString());
    }

    @Test
    public void sensitivityOutOfRangeAndBarReadsStoredValueBack() {
        PhoneHost phone = PhoneHost.start();
        SharedPreferences prefs = phone.app.getSharedPreferences("DoubleTap", 0);
        // Each out-of-range level follows a reset to level 0 (250), so a fallback shows as a
        // change: -1 and 3 both give the middle value 275, in the preference and in the static
        // field.
        for (int level : new int[]{-1, 3}) {
            DoubleTapHelper.setTapSensitivity(phone.app, 0);
            DoubleTapHelper.setTapSensitivity(phone.app, level);
            assertEquals(275, prefs.getInt("save_tap_sensitivity_pref", -1));
            assertEquals(275, DoubleTapHelper.tapSensitivity);
        }

        // Reading back, stored 250 and 300 map to levels 0 and 2, and 260, between steps, to level
        // 1.
        int[][] storedToBar = {{250, 0}, {300, 2}, {260, 1}};
        for (int[] pair : storedToBar) {
            DoubleTapHelper.saveTapSensitivity(phone.app, pair[0]);
            // The stored value is loaded before each new Settings screen is built, so its bar
            // starts from that value.
            DoubleTapHelper.loadPreferences(phone.app);
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            assertEquals(pair[1], settings.<SeekBar>findViewById(R.id.sensitivity_seek_bar).getProgress());
        }
    }
}
