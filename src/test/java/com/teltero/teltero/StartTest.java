/*
 * Drives the app's start-up and home screens under Robolectric, from SplashActivity through
 * MainActivity, checking what a guest, a farmer and a logged-out user see. Each test first calls
 * AppHarness.prepare, then either builds SplashActivity directly, to control location settings and
 * permission answers, or starts the app through the harness and waits for HomeDash. The private
 * helpers read the toolbar menu titles and the home tile titles. They also keep the main looper
 * running for a stretch of wall-clock time, so replies posted from other threads are delivered
 * before the assertions run.
 */
package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.DexterActivity;
import com.teltero.teltero.fragment.AllNotification;
import com.teltero.teltero.fragment.AllVideoType;
import com.teltero.teltero.fragment.FrequentlyQuestion;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.SuccessfulEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1 (start), 2 (language) and 6 (logout / login from the options menu). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromSplashIntoHomeDashWithItsTiles() {
        // Every test begins with prepare, so each one starts from the same app state before any
        // activity is built.
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);
        // A guest gets these four tiles in this order; the logout test expects a logged-in farmer
        // to get a fifth tile.
        assertEquals(Arrays.asList("Learning videos", "Frequently asked questions", "Success stories", "Notifications"),
                tiles(main));
        // Only menu items marked visible are collected, so drawer entries hidden for guests are
        // left out of the compared list.
        Menu items = AppHarness.openDrawer(main).getMenu();
        List<String> visible = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).isVisible()) {
                visible.add(items.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Frequently asked questions", "Language"), visible);
        assertTrue(main.findViewById(R.id.navigation).isShown());
        // For a guest, the logout item of the options menu is titled Login instead.
        assertEquals("Login", menuTitle(main, R.id.menu_logout));
    }

    @Test
    public void locationOffShowsTheGpsDialogUntilTheUserTurnsItOn() throws Exception {
        AppHarness.prepare();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are turned off, so the splash screen finds location
        // fully disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // setup() runs the create, start and resume callbacks, so the GPS dialog is already
        // showing when setup returns.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        assertEquals("GPS ENABLE!", AppHarness.text(gps.getWindow().getDecorView(), R.id.alertTitle));
        gps.findViewById(R.id.btnOk).performClick();
        // Tapping OK must launch the system location settings screen and dismiss the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(!gps.isShowing());
        // Waits past the splash delay; with location still off, no MainActivity may have been
        // started in that time.
        idle(3500);
        assertNull("no MainActivity while location is off", shadowOf(splash).getNextStartedActivity());

        // Back from the settings with location on: the splash goes on to MainActivity.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing, stopping, restarting and resuming stands in for returning from the settings
        // screen; only GPS is back on, so one enabled provider is enough for the splash to
        // proceed.
        controller.pause().stop().restart().start().resume();
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // one-element array to read it after the wait ends.
        Intent[] next = new Intent[1];
        AppHarness.waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void permanentlyDeniedPermissionOpensMainActivityOnce() throws Exception {
        AppHarness.prepare();
        // Denying RECORD_AUDIO makes the splash screen ask for it through Dexter.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Dexter asks through its own screen; the user refuses and ticks "don't ask again".
        DexterActivity ask = AppHarness.follow(splash, DexterActivity.class);
        // The denial is fed straight into Dexter's permission callback, as if the user had
        // refused.
        ask.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(4000);
        int mains = 0;
        // Drains every intent the splash started and counts those aimed at MainActivity; a second
        // launch after the permanent denial would make the count 2.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) mains++;
        }
        assertEquals(1, mains);
    }

    @Test
    public void bottomNavigationAndTilesOpenTheirScreensAndHomeReturns() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // These three arrays line up by index: bottom item i, home tile i and screen i. For
        // example, index 1 is nav_faq, the ask_question tile and FrequentlyQuestion.
        int[] items = {R.id.nav_learn, R.id.nav_faq, R.id.nav_even};
        int[] tiles = {R.string.learning_video, R.string.ask_question, R.string.successful_events};
        List<Class<? extends Fragment>> screens = Arrays.asList(AllVideoType.class, FrequentlyQuestion.class, SuccessfulEvents.class);
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            AppHarness.waitForContent(main, screens.get(i));
            nav.setSelectedItemId(R.id.nav_home);
            AppHarness.waitForContent(main, HomeDash.class);
            // Switching screens through the bottom bar must not add back-stack entries.
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

            // Each screen is also reached through its home tile, and the home item must lead back
            // again.
            AppHarness.tapTile(main, tiles[i]);
            AppHarness.waitForContent(main, screens.get(i));
            nav.setSelectedItemId(R.id.nav_home);
            AppHarness.waitForContent(main, HomeDash.class);
        }
        // Notifications has a tile but no bottom item in the arrays, so it is checked on its own.
        AppHarness.tapTile(main, R.string.title_notification);
        AppHarness.waitForContent(main, AllNotification.class);
    }

    @Test
    public void drawerAndOptionsMenuSwitchTheLanguage() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);

        AppHarness.openDrawer(main).getMenu().performIdentifierAction(R.id.language_setting, 0);
        ShadowLooper.idleMainLooper();
        // The language chooser is a DialogFragment added under the tag fragment_alert.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        View view = dialog.getView();
        assertEquals("BANGLA", AppHarness.text(view, R.id.rbBangla));
        assertEquals("ENGLISH", AppHarness.text(view, R.id.rbEnglish));
        view.findViewById(R.id.rbBangla).performClick();
        view.findViewById(R.id.btnLanguage).performClick();
        ShadowLooper.idleMainLooper();
        // Applying a language finishes this MainActivity; follow picks up the new MainActivity it
        // started.
        assertTrue(main.isFinishing());

        MainActivity bangla = AppHarness.follow(main, MainActivity.class);
        AppHarness.waitForContent(bangla, HomeDash.class);
        assertEquals("শিক্ষামূলক ভিডিও", tiles(bangla).get(0));
        // The options-menu language item is titled with the other language, here English while
        // Bangla is active.
        assertEquals("English", menuTitle(bangla, R.id.menu_language));

        // The options-menu item switches language directly, with no chooser dialog, and again
        // relaunches MainActivity.
        AppHarness.chooseOption(bangla, R.id.menu_language);
        assertTrue(bangla.isFinishing());
        MainActivity english = AppHarness.follow(bangla, MainActivity.class);
        AppHarness.waitForContent(english, HomeDash.class);
        assertEquals("Learning videos", tiles(english).get(0));
        assertEquals("বাংলা", menuTitle(english, R.id.menu_language));
    }

    @Test
    public void logoutClearsTheSessionAndTheItemThenReadsLogin() throws Exception {
        AppHarness.prepare();
        String mobile = "01711000001";
        MainActivity farmer = AppHarness.loginNewFarmer("Start Farmer", mobile);
        AppHarness.waitForContent(farmer, HomeDash.class);
        assertEquals(farmer.getString(R.string.logout), menuTitle(farmer, R.id.menu_logout));
        // A logged-in farmer has five tiles, one more than the four a guest gets.
        assertEquals(5, tiles(farmer).size());

        AppHarness.chooseOption(farmer, R.id.menu_logout);
        // Logout leaves these stored keys as empty strings rather than absent.
        assertEquals("", AppHarness.stored(farmer, "IS_LOGIN"));
        assertEquals("", AppHarness.stored(farmer, "TOKEN"));
        assertEquals("", AppHarness.stored(farmer, "ACCESS_TOKEN"));
        assertTrue(farmer.isFinishing());

        MainActivity guest = AppHarness.follow(farmer, MainActivity.class);
        AppHarness.waitForContent(guest, HomeDash.class);
        assertEquals(guest.getString(R.string.login), menuTitle(guest, R.id.menu_logout));
        assertEquals(4, tiles(guest).size());
        // A guest who opens the login screen must find its login button.
        assertNotNull(AppHarness.openLogin(guest).findViewById(R.id.btnLogin));
    }

    private static String menuTitle(MainActivity main, int id) {
        // Runs pending main-thread work first, so the toolbar menu shows its latest titles before
        // one is read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }

    private static List<String> tiles(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rcvHome);
        List<String> titles = new ArrayList<>();
        // Reads the title of every adapter position, not only the rows that happen to be on
        // screen, through the harness row lookup.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(AppHarness.text(AppHarness.row(rv, i), R.id.tvTitle));
        }
        return titles;
    }

    private static void idle(long millis) throws InterruptedException {
        // Uses wall-clock time, so replies from background threads can arrive while the loop runs.
        // For example, idle(3500) runs about 70 rounds of idling followed by a 50 ms sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
