package com.teltero.teltero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.teltero.teltero.fragment.AdminLogin;
import com.teltero.teltero.fragment.OtpLogin;
import com.teltero.teltero.utils.AppConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        // Retrofit delivers callbacks on the main thread when the VM is Android's; Robolectric's JVM
        // is not, so it is named Dalvik while Retrofit looks at it.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    /** Opens the options menu's login item, as a guest taps it, and returns the LaunchActivity. */
    public static LaunchActivity openLogin(MainActivity main) {
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        return follow(main, LaunchActivity.class);
    }

    /** Registers a farmer with the server the way NewAccount does (area: a seeded union). */
    public static void registerFarmer(String name, String mobile) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("mobile_no", mobile);
        body.addProperty("address", "Ashulia, Savar");
        body.addProperty("latitude", 23.87);
        body.addProperty("longitude", 90.32);
        body.addProperty("location_area_id", 5);
        Request request = new Request.Builder().url(AppConstant.BASE_URL + "api/farmer_register")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.body().string().contains("\"status\":true")) {
                throw new AssertionError("registration of " + mobile + " refused");
            }
        }
    }

    /** A farmer logs in through LaunchActivity and OtpLogin; returns the MainActivity that follows. */
    public static MainActivity loginFarmer(MainActivity main, String mobile) {
        LaunchActivity launch = openLogin(main);
        ((EditText) launch.findViewById(R.id.etLoginMobile)).setText(mobile);
        launch.findViewById(R.id.btnLogin).performClick();
        Fragment otp = waitForContent(launch, OtpLogin.class);
        ((EditText) otp.getView().findViewById(R.id.etUserOtp)).setText(ServerStandIn.lastOtp(mobile));
        click(otp, R.id.btnLoginOtp);
        waitFor("the farmer's MainActivity", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return follow(launch, MainActivity.class);
    }

    /** An officer logs in through LaunchActivity and AdminLogin; returns the MainActivity that follows. */
    public static MainActivity loginOfficer(MainActivity main, String email, String password) {
        LaunchActivity launch = openLogin(main);
        launch.findViewById(R.id.btnOfficerLogin).performClick();
        Fragment login = waitForContent(launch, AdminLogin.class);
        ((EditText) login.getView().findViewById(R.id.etAdminEmail)).setText(email);
        ((EditText) login.getView().findViewById(R.id.etAdminPass)).setText(password);
        click(login, R.id.btnAdminLogin);
        waitFor("the officer's MainActivity", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return follow(launch, MainActivity.class);
    }

    public static void click(Fragment fragment, int id) {
        View v = fragment.getView().findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
