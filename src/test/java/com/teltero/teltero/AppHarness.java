package com.teltero.teltero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import teltero.server.ServerStandIn;

/**
 * The host's part that Android does and Robolectric does not: the server stand-in, granted
 * permissions, location on, the merged manifest's content providers, and activities started from
 * the intents the app sends.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static void prepare() {
        ServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts SplashActivity and, once it has sent its intent, the MainActivity it asked for. */
    public static MainActivity startApp() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor("the splash to open MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return launch(MainActivity.class, next[0]);
    }

    /** Starts the activity an intent names, as Android would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The intent the activity sent last, as an activity of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no start of " + type.getSimpleName() + ": " + intent);
        }
        return launch(type, intent);
    }

    /** The fragment shown in the activity's content container. */
    public static Fragment content(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Waits until the content fragment is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForContent(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(content(activity)) && content(activity).getView() != null);
        return (T) content(activity);
    }

    public static void click(Fragment fragment, int id) {
        View v = fragment.getView().findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
