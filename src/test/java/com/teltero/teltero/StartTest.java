package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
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
import java.util.concurrent.TimeUnit;

/** Jobs 1 (start), 2 (language) and 6 (logout / login from the options menu). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromSplashIntoHomeDashWithItsTiles() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);
        assertEquals(Arrays.asList("Learning videos", "Frequently asked questions", "Success stories", "Notifications"),
                tiles(main));
        Menu items = openDrawer(main);
        List<String> visible = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).isVisible()) {
                visible.add(items.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Frequently asked questions", "Language"), visible);
        assertTrue(main.findViewById(R.id.navigation).isShown());
        assertEquals("Login", menuTitle(main, R.id.menu_logout));
    }

    @Test
    public void locationOffShowsTheGpsDialogUntilTheUserTurnsItOn() throws Exception {
        AppHarness.prepare();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        assertEquals("GPS ENABLE!", ((TextView) gps.findViewById(R.id.alertTitle)).getText().toString());
        gps.findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(!gps.isShowing());
        idle(3500);
        assertNull("no MainActivity while location is off", shadowOf(splash).getNextStartedActivity());

        // Back from the settings with location on: the splash goes on to MainActivity.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller.pause().stop().restart().start().resume();
        Intent[] next = new Intent[1];
        AppHarness.waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void bottomNavigationAndTilesOpenTheirScreensAndHomeReturns() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        int[] items = {R.id.nav_learn, R.id.nav_faq, R.id.nav_even};
        List<Class<? extends Fragment>> screens = Arrays.asList(AllVideoType.class, FrequentlyQuestion.class, SuccessfulEvents.class);
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            AppHarness.waitForContent(main, screens.get(i));
            nav.setSelectedItemId(R.id.nav_home);
            AppHarness.waitForContent(main, HomeDash.class);
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

            tile(main, i).performClick();
            AppHarness.waitForContent(main, screens.get(i));
            nav.setSelectedItemId(R.id.nav_home);
            AppHarness.waitForContent(main, HomeDash.class);
        }
        tile(main, 3).performClick();
        AppHarness.waitForContent(main, AllNotification.class);
    }

    @Test
    public void drawerAndOptionsMenuSwitchTheLanguage() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.waitForContent(main, HomeDash.class);

        openDrawer(main).performIdentifierAction(R.id.language_setting, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        View view = dialog.getView();
        assertEquals("BANGLA", ((TextView) view.findViewById(R.id.rbBangla)).getText().toString());
        assertEquals("ENGLISH", ((TextView) view.findViewById(R.id.rbEnglish)).getText().toString());
        view.findViewById(R.id.rbBangla).performClick();
        view.findViewById(R.id.btnLanguage).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        MainActivity bangla = AppHarness.follow(main, MainActivity.class);
        AppHarness.waitForContent(bangla, HomeDash.class);
        assertEquals("শিক্ষামূলক ভিডিও", tiles(bangla).get(0));
        assertEquals("English", menuTitle(bangla, R.id.menu_language));

        toolbar(bangla).getMenu().performIdentifierAction(R.id.menu_language, 0);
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
        AppHarness.registerFarmer("Start Farmer", mobile);
        MainActivity farmer = AppHarness.loginFarmer(AppHarness.startApp(), mobile);
        AppHarness.waitForContent(farmer, HomeDash.class);
        assertEquals(farmer.getString(R.string.logout), menuTitle(farmer, R.id.menu_logout));
        assertEquals(5, tiles(farmer).size());

        toolbar(farmer).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        SharedPreferences pref = farmer.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals("", pref.getString("IS_LOGIN", ""));
        assertEquals("", pref.getString("TOKEN", ""));
        assertEquals("", pref.getString("ACCESS_TOKEN", ""));
        assertTrue(farmer.isFinishing());

        MainActivity guest = AppHarness.follow(farmer, MainActivity.class);
        AppHarness.waitForContent(guest, HomeDash.class);
        assertEquals(guest.getString(R.string.login), menuTitle(guest, R.id.menu_logout));
        assertEquals(4, tiles(guest).size());
        assertNotNull(AppHarness.openLogin(guest).findViewById(R.id.btnLogin));
    }

    /** Opens the drawer as a swipe does (its items are set while it settles) and returns its menu. */
    private static Menu openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        View decor = main.getWindow().getDecorView();
        AppHarness.waitFor("the drawer", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
    }

    private static Toolbar toolbar(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.toolbar);
    }

    private static String menuTitle(MainActivity main, int id) {
        return toolbar(main).getMenu().findItem(id).getTitle().toString();
    }

    private static View tile(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rcvHome);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> tiles(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rcvHome);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) tile(main, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
