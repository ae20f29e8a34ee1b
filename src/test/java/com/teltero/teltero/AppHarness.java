package com.teltero.teltero;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.teltero.teltero.fragment.AdminLogin;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.OtpLogin;
import com.teltero.teltero.fragment.Question;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import teltero.server.ServerStandIn;

/**
 * The host's part that Android does and Robolectric does not: the server stand-in, granted
 * permissions, location on, the merged manifest's content providers, and activities started from
 * the intents the app sends; and the steps and looks the tests share (drawer, options menu, tiles,
 * lists, fields, direct calls to the server).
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
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Runs the main looper until the condition holds, for at most 15 s; its clock moves on by the
     * time that passes, as on a device (delayed posts, frames).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (now - start > 15000) {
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

    /** Chooses an item of the toolbar's options menu, as a user does. */
    public static void chooseOption(MainActivity main, int item) {
        ShadowLooper.idleMainLooper();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the options menu's login item, as a guest taps it, and returns the LaunchActivity. */
    public static LaunchActivity openLogin(MainActivity main) {
        chooseOption(main, R.id.menu_logout);
        return follow(main, LaunchActivity.class);
    }

    /** Logs out through the options menu; returns the MainActivity that restarts. */
    public static MainActivity logout(MainActivity main) {
        chooseOption(main, R.id.menu_logout);
        return follow(main, MainActivity.class);
    }

    /**
     * Opens the drawer as a swipe does (its items and header are set as it starts to move) and
     * returns it once it has settled. Only the frames drawn here move the drawer, so one that a tap
     * has closed since it last opened first finishes closing.
     */
    public static NavigationView openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nvView);
        waitFor("the laid-out screen", () -> drawer.getWidth() > 0);
        drawFramesUntil(main, "the drawer to close", () -> !drawer.isDrawerOpen(GravityCompat.START) || nav.getLeft() == 0);
        drawer.openDrawer(GravityCompat.START);
        drawFramesUntil(main, "the drawer to open", () -> drawer.isDrawerOpen(GravityCompat.START));
        return nav;
    }

    /** Draws the screen every 100 ms of the clock, as a device does (animations move), until the condition holds. */
    private static void drawFramesUntil(MainActivity main, String what, BooleanSupplier condition) {
        View decor = main.getWindow().getDecorView();
        waitFor(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return condition.getAsBoolean();
        });
    }

    /** Taps the HomeDash tile with the title, as a user does. */
    public static void tapTile(MainActivity main, int title) {
        RecyclerView tiles = waitForContent(main, HomeDash.class).getView().findViewById(R.id.rcvHome);
        View tile = row(tiles, R.id.tvTitle, main.getString(title));
        if (tile == null) {
            throw new AssertionError("no tile " + main.getString(title));
        }
        tile.performClick();
    }

    /** Lays the list out on a tall screen, so that its rows are bound. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The row at the position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose view with the id shows the text, once the list is laid out; null when none does. */
    public static View row(RecyclerView list, int textId, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(textId);
            if (shown != null && text.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the app itself has laid out the row at the position, and returns it. */
    public static View waitForRow(RecyclerView list, int position) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper for the time, as a device does (posts, frames, server replies). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Swipes the list to its end, as a user does, at the height the screen gives it. */
    public static void scrollToEnd(RecyclerView list) {
        list.requestLayout();
        waitFor("the list laid out on the screen", () -> !list.isLayoutRequested());
        list.scrollBy(0, 100000);
    }

    /** Types the query into the fragment's toolbar search, as a user does. */
    public static void search(Fragment fragment, String query) {
        search((Toolbar) fragment.getView().findViewById(R.id.toolbar), query);
    }

    /** Opens the toolbar's search and types the query, as a user does. */
    public static void search(Toolbar toolbar, String query) {
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
    }

    /** Taps the toolbar's navigation (back) button, as a user does. */
    public static void tapNavigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
    }

    /** Chooses the animal in Question's spinner, as a user does. */
    public static void chooseAnimal(Question question, String name) {
        Spinner spinner = question.getView().findViewById(R.id.spAnimal);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(((Tiny) spinner.getAdapter().getItem(i)).getName())) spinner.setSelection(i);
        }
        waitFor("the choice of " + name, () -> name.equals(((Tiny) spinner.getSelectedItem()).getName()));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    public static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    public static void type(Fragment fragment, int id, String value) {
        type(fragment.getView(), id, value);
    }

    /**
     * Calls the server stand-in directly (setup and checks): GET, or POST with the body; the header
     * is sent when its value is not null. Returns the reply's bytes; any status but 200 fails.
     */
    public static byte[] fetchFromServer(String path, String header, String value, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(AppConstant.URL + path);
        if (value != null) {
            request.header(header, value);
        }
        if (body != null) {
            request.post(body);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new AssertionError("the server answered " + path + " with " + response.code());
            }
            return response.body().bytes();
        }
    }

    /** Whether the server's reply to an officer's call holds the text. */
    public static boolean onServer(String path, String officer, String text) {
        try {
            return callServer(path, "Authorization", officer, null).contains(text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** {@link #fetchFromServer}, the reply read as text. */
    public static String callServer(String path, String header, String value, RequestBody body) throws IOException {
        return new String(fetchFromServer(path, header, value, body), StandardCharsets.UTF_8);
    }

    /** A JSON body of name-value pairs (strings, numbers or JSON). */
    public static RequestBody json(Object... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /** The server's access token ("bearer ...") for an officer's credentials, or null when it refuses them. */
    public static String officerToken(String email, String password) throws IOException {
        JsonObject reply = JsonParser.parseString(callServer("api/login", null, null, json("email", email, "password", password)))
                .getAsJsonObject();
        return reply.get("success").getAsBoolean() ? "bearer " + reply.get("access_token").getAsString() : null;
    }

    /** Registers a farmer with the server the way NewAccount does (area: a seeded union). */
    public static void registerFarmer(String name, String mobile) throws IOException {
        if (!callServer("api/farmer_register", null, null, json("name", name, "mobile_no", mobile, "address", "Ashulia, Savar",
                "latitude", 23.87, "longitude", 90.32, "location_area_id", 5)).contains("\"status\":true")) {
            throw new AssertionError("registration of " + mobile + " refused");
        }
    }

    /** Registers a farmer and logs him in from a fresh start of the app; returns his MainActivity. */
    public static MainActivity loginNewFarmer(String name, String mobile) throws IOException {
        registerFarmer(name, mobile);
        return loginFarmer(startApp(), mobile);
    }

    /** What the app keeps under the key in its preferences ("" when nothing). */
    public static String stored(Context context, String key) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString(key, "");
    }

    /** The MainActivity that LaunchActivity starts once a login has gone through. */
    public static MainActivity mainAfterLogin(LaunchActivity launch) {
        waitFor("the MainActivity after the login", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return follow(launch, MainActivity.class);
    }

    /** A farmer logs in through LaunchActivity and OtpLogin; returns the MainActivity that follows. */
    public static MainActivity loginFarmer(MainActivity main, String mobile) {
        LaunchActivity launch = openLogin(main);
        type(launch.getWindow().getDecorView(), R.id.etLoginMobile, mobile);
        launch.findViewById(R.id.btnLogin).performClick();
        Fragment otp = waitForContent(launch, OtpLogin.class);
        type(otp, R.id.etUserOtp, ServerStandIn.lastOtp(mobile));
        click(otp, R.id.btnLoginOtp);
        return mainAfterLogin(launch);
    }

    /** An officer logs in through LaunchActivity and AdminLogin; returns the MainActivity that follows. */
    public static MainActivity loginOfficer(MainActivity main, String email, String password) {
        LaunchActivity launch = openLogin(main);
        launch.findViewById(R.id.btnOfficerLogin).performClick();
        Fragment login = waitForContent(launch, AdminLogin.class);
        type(login, R.id.etAdminEmail, email);
        type(login, R.id.etAdminPass, password);
        click(login, R.id.btnAdminLogin);
        return mainAfterLogin(launch);
    }

    /** Runs the steps while the main thread's queue is held, as on a slow network: a server reply queues up only after them. */
    public static void beforeAnyReply(Runnable steps) {
        synchronized (Looper.getMainLooper().getQueue()) {
            steps.run();
        }
    }

    public static void click(Fragment fragment, int id) {
        View v = fragment.getView().findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
