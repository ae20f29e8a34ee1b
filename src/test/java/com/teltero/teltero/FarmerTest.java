/*
 * Robolectric tests that drive the farmer screens through the app's own clicks against a running
 * server: sign-up in NewAccount with a point chosen in LocationDialog, login by mobile number and
 * OTP in OtpLogin, and profile edits in FarmerProfile that include a photo. Each test calls
 * AppHarness.prepare first, then reads results back from toasts, the drawer header and the JSON
 * that AppHarness.stored returns under "FARMER_RESPONSE". Spinners and screens get their adapters
 * and fragments only after loading, so the helpers choose, newAccount and openProfile wait for
 * them before touching them. leave backs out of a screen while its request is still open, and
 * Gallery is the content provider the photo pick reads through.
 */
package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.teltero.teltero.AppHarness.text;
import static com.teltero.teltero.AppHarness.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltero.teltero.fragment.FarmerProfile;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.NewAccount;
import com.teltero.teltero.fragment.OtpLogin;
import com.teltero.teltero.fservice.FetchAddressIntentService;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import teltero.server.ServerStandIn;

/** Jobs 3 (farmer sign-up), 4 (farmer login) and 8 (farmer profile). */
@RunWith(RobolectricTestRunner.class)
public class FarmerTest {

    @Test
    public void farmerSignsUpWithAPickedLocationAndLogsIn() {
        AppHarness.prepare();
        LaunchActivity launch = AppHarness.openLogin(AppHarness.startApp());
        View form = newAccount(launch);
        type(form, R.id.etNewName, "Jamal Uddin");
        type(form, R.id.etNewPhone, "01722000001");
        type(form, R.id.etNewAddress, "Zirabo, Ashulia");
        chooseArea(form, 2);

        // No fix comes under Robolectric: the point is picked in LocationDialog, and the address
        // service NewAccount starts is run as Android would (no geocoder here: it answers so).
        form.findViewById(R.id.setLoc).performClick();
        // Lets the click's posted work run, so the LocationDialog fragment is attached and
        // findFragmentByTag can find it.
        ShadowLooper.idleMainLooper();
        NewAccount account = (NewAccount) AppHarness.content(launch);
        View dialog = account.getChildFragmentManager().findFragmentByTag("LocationDialog").getView();
        type(dialog, R.id.etLatitude, "23.91");
        type(dialog, R.id.etLongitude, "90.27");
        dialog.findViewById(R.id.btnLocationOk).performClick();
        // Robolectric records started services instead of running them, so the test takes the
        // intent here and runs the service itself with create and startCommand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The chosen point travels under this extra key, and the two asserts check that the typed
        // strings reached it unchanged.
        Location point = service.getParcelableExtra("com.teltero.teltero.utils.LOCATION_DATA_EXTRA");
        assertEquals(23.91, point.getLatitude(), 1e-9);
        assertEquals(90.27, point.getLongitude(), 1e-9);
        Robolectric.buildService(FetchAddressIntentService.class, service).create().startCommand(0, 1);
        // The service's answer comes back as a toast, so the test waits for that text before it
        // registers.
        AppHarness.waitFor("the address service's answer", () -> "No address found".equals(ShadowToast.getTextOfLatestToast()));

        form.findViewById(R.id.btnRegNewUser).performClick();
        // A successful registration replaces the form with OtpLogin, and the sign-up toast is the
        // latest toast at that moment.
        OtpLogin otp = AppHarness.waitForContent(launch, OtpLogin.class);
        assertEquals(launch.getString(R.string.message_sign_up), ShadowToast.getTextOfLatestToast());
        // The code typed in is the one ServerStandIn.lastOtp returns for this number, so the login
        // uses a real OTP rather than a guessed one.
        type(otp, R.id.etUserOtp, ServerStandIn.lastOtp("01722000001"));
        AppHarness.click(otp, R.id.btnLoginOtp);
        MainActivity main = AppHarness.mainAfterLogin(launch);

        View header = AppHarness.openDrawer(main).getHeaderView(0);
        assertEquals("Jamal Uddin", text(header, R.id.emailUser));
        assertEquals("Zirabo, Ashulia", text(header, R.id.adrUser));
        assertEquals("Tetuljhora", farmer(main).getAsJsonObject("locationFive").get("name").getAsString());
    }

    @Test
    public void signUpRefusesAMissingNameOrAreaAndShowsTheServersError() {
        AppHarness.prepare();
        LaunchActivity launch = AppHarness.openLogin(AppHarness.startApp());
        View form = newAccount(launch);
        form.findViewById(R.id.btnRegNewUser).performClick();
        // With every field empty, the first check to fail is the name, and it reports through
        // EditText.setError.
        assertEquals(launch.getString(R.string.valid_name), ((EditText) form.findViewById(R.id.etNewName)).getError().toString());

        type(form, R.id.etNewName, "Karim Mia");
        type(form, R.id.etNewPhone, "0172200");
        type(form, R.id.etNewAddress, "Mouchak");
        form.findViewById(R.id.btnRegNewUser).performClick();
        // Name, phone and address are filled but no area is chosen, so the refusal appears as a
        // dialog titled area_title, not as a field error.
        Dialog area = ShadowDialog.getLatestDialog();
        assertEquals(launch.getString(R.string.area_title), text(area.getWindow().getDecorView(), R.id.alertTitle));
        assertEquals(launch.getString(R.string.valid_area), text(area.getWindow().getDecorView(), R.id.alertDesc));

        chooseArea(form, 1);
        form.findViewById(R.id.btnRegNewUser).performClick();
        AppHarness.waitFor("the server's mobile error", () -> ("The mobile no must be a valid mobile number (01XXXXXXXXX).")
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the server's error the form stays on screen, so the user can correct the number.
        assertTrue(AppHarness.content(launch) instanceof NewAccount);
    }

    @Test
    public void farmerLogsInWithAResentOtp() throws Exception {
        AppHarness.prepare();
        AppHarness.registerFarmer("Salma Begum", "01722000003");
        LaunchActivity launch = AppHarness.openLogin(AppHarness.startApp());
        type(launch.getWindow().getDecorView(), R.id.etLoginMobile, "01722000003");
        launch.findViewById(R.id.btnLogin).performClick();
        OtpLogin otp = AppHarness.waitForContent(launch, OtpLogin.class);
        // The first OTP is kept so that the wait below can tell when the resend has produced a
        // different code. The lambda needs this effectively final copy.
        String first = ServerStandIn.lastOtp("01722000003");
        AppHarness.click(otp, R.id.btnResetOtp);
        AppHarness.waitFor("a new OTP", () -> !first.equals(ServerStandIn.lastOtp("01722000003")));
        type(otp, R.id.etUserOtp, ServerStandIn.lastOtp("01722000003"));
        AppHarness.click(otp, R.id.btnLoginOtp);
        MainActivity main = AppHarness.mainAfterLogin(launch);

        View header = AppHarness.openDrawer(main).getHeaderView(0);
        assertEquals("Salma Begum", text(header, R.id.emailUser));
        assertEquals("Ashulia, Savar", text(header, R.id.adrUser));
    }

    @Test
    public void loginRefusesAnUnregisteredNumberAndAWrongOtp() throws Exception {
        AppHarness.prepare();
        AppHarness.registerFarmer("Rafiq Islam", "01722000004");
        LaunchActivity launch = AppHarness.openLogin(AppHarness.startApp());
        View screen = launch.getWindow().getDecorView();
        type(screen, R.id.etLoginMobile, "01722000099");
        launch.findViewById(R.id.btnLogin).performClick();
        AppHarness.waitFor("the unregistered toast", () -> "This mobile number is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is placed in the content frame for an unregistered number, so the user stays on
        // the login screen.
        assertNull(AppHarness.content(launch));

        type(screen, R.id.etLoginMobile, "01722000004");
        launch.findViewById(R.id.btnLogin).performClick();
        OtpLogin otp = AppHarness.waitForContent(launch, OtpLogin.class);
        // "0000" is expected to be refused with the wrong-OTP toast.
        type(otp, R.id.etUserOtp, "0000");
        AppHarness.click(otp, R.id.btnLoginOtp);
        AppHarness.waitFor("the wrong-OTP toast", () -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, which shows MainActivity never opened after the wrong OTP.
        assertNull(shadowOf(launch).peekNextStartedActivity());
    }

    @Test
    public void farmerEditsProfileAreaAndPhoto() throws Exception {
        AppHarness.prepare();
        MainActivity main = AppHarness.loginNewFarmer("Nasima Khatun", "01722000005");
        FarmerProfile profile = openProfile(main);
        View v = profile.getView();
        assertEquals("Nasima Khatun", text(v, R.id.farmerName));
        assertEquals("01722000005", text(v, R.id.framerMobile));
        assertEquals("Ashulia, Savar", text(v, R.id.etFAddress));
        assertEquals("Ashulia", ((Tiny) ((Spinner) v.findViewById(R.id.spUnion)).getSelectedItem()).getName());

        type(v, R.id.farmerName, "Nasima Akter");
        type(v, R.id.etFAddress, "Baipail, Ashulia");
        choose(v.findViewById(R.id.spUnion), 2);

        // The photo: "Choose from Library", and the gallery answers with a content Uri of a PNG.
        v.findViewById(R.id.farmerPic).performClick();
        // Item 1 is the second entry of the photo chooser, which is the library pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The pick intent is captured so that receiveResult can answer that exact request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB image encoded as PNG serves as the picked picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The authority matches the one in the Uri below, so the app's orientation query reaches
        // Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "com.teltero.teltero.test.gallery");
        Uri picked = Uri.parse("content://com.teltero.teltero.test.gallery/images/1");
        // The bytes go round the provider's file descriptor, which Robolectric cannot close on this JVM.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the content Uri, as the gallery app would after a pick.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        AppHarness.click(profile, R.id.btnFarmer);
        // Save posts the name, address, union and photo. The success toast comes first, and then
        // the app returns to HomeDash.
        AppHarness.waitFor("the update", () -> "Successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.waitForContent(main, HomeDash.class);
        String image = farmer(main).getAsJsonObject("profile").get("image").getAsString();
        // The stored image path is relative to AppConstant.URL. An HTTP 200 when fetching it shows
        // the upload really reached the server.
        assertEquals(200, ((java.net.HttpURLConnection) new URL(AppConstant.URL + image).openConnection()).getResponseCode());

        View header = AppHarness.openDrawer(main).getHeaderView(0);
        assertEquals("Nasima Akter", text(header, R.id.emailUser));
        assertEquals("Baipail, Ashulia", text(header, R.id.adrUser));
        // Reopening the profile shows values reloaded after the update, not the ones left in the
        // old view.
        v = openProfile(main).getView();
        assertEquals("Nasima Akter", text(v, R.id.farmerName));
        assertEquals("Tetuljhora", ((Tiny) ((Spinner) v.findViewById(R.id.spUnion)).getSelectedItem()).getName());
    }

    @Test
    public void leavingSignUpOrProfileBeforeTheServerAnswers() throws Exception {
        AppHarness.prepare();
        LaunchActivity launch = AppHarness.openLogin(AppHarness.startApp());
        launch.findViewById(R.id.btnNewAccount).performClick();
        // Leaves sign-up while its area lists may still be loading.
        leave(launch);

        MainActivity main = AppHarness.loginNewFarmer("Leaving Farmer", "01722000006");
        AppHarness.openDrawer(main).getHeaderView(0).findViewById(R.id.headerMain).performClick();
        leave(main);
        // The save request is sent and the screen is left before its reply arrives, and the app
        // must still end on HomeDash.
        openProfile(main).getView().findViewById(R.id.btnFarmer).performClick();
        leave(main);
        assertTrue(AppHarness.content(main) instanceof HomeDash);
    }

    /** Taps the screen's back button before the server answers its request; then lets the answer come. */
    private static void leave(FragmentActivity activity) {
        // The fragment is captured before the back tap, so it can be checked for removal after the
        // back stack pops.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        AppHarness.tapNavigationButton(screen.getView().findViewById(R.id.toolbar));
        // Applies the pop at once, otherwise isAdded could still be true when it is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(screen.isAdded());
        // Gives the outstanding reply 1500 ms to arrive while its screen is gone, so any failure
        // in the late callback shows up inside this test.
        AppHarness.idleFor(1500);
    }

    /** Taps the drawer header, as a logged-in farmer does, and waits for the loaded profile. */
    private static FarmerProfile openProfile(MainActivity main) {
        AppHarness.openDrawer(main).getHeaderView(0).findViewById(R.id.headerMain).performClick();
        // Advances the main looper by one simulated second before waiting, so posted and delayed
        // work from the header click runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FarmerProfile profile = AppHarness.waitForContent(main, FarmerProfile.class);
        Spinner union = profile.getView().findViewById(R.id.spUnion);
        // The union adapter is set only once the areas have loaded. Idling afterwards lets the
        // posted selection of the saved union take effect.
        AppHarness.waitFor("the areas", () -> union.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return profile;
    }

    private static View newAccount(LaunchActivity launch) {
        launch.findViewById(R.id.btnNewAccount).performClick();
        View form = AppHarness.waitForContent(launch, NewAccount.class).getView();
        Spinner division = form.findViewById(R.id.spNewDivision);
        // The division spinner gets its adapter after the areas load, and chooseArea needs them.
        AppHarness.waitFor("the areas", () -> division.getAdapter() != null);
        return form;
    }

    /** Dhaka / Dhaka / Savar and the union at the given row (1 Ashulia, 2 Tetuljhora). */
    private static void chooseArea(View form, int unionRow) {
        // Row 1 in each of the first three spinners gives Dhaka, Dhaka and Savar. Each choice
        // fills the next spinner, which is why choose waits for an adapter and for the spinner to
        // be enabled.
        choose(form.findViewById(R.id.spNewDivision), 1);
        choose(form.findViewById(R.id.spNewDistrict), 1);
        choose(form.findViewById(R.id.spNewUpazilla), 1);
        choose(form.findViewById(R.id.spNewUnion), unionRow);
    }

    /** Selects a row as a user does; the spinner reports it on its next layout. */
    private static void choose(Spinner spinner, int row) {
        // A spinner without rows, or one that is still disabled, would ignore the selection.
        AppHarness.waitFor("rows in the spinner", () -> spinner.getAdapter() != null && spinner.isEnabled());
        spinner.setSelection(row);
        // Measures the spinner with width at most 1000 px and height unspecified, then lays it out
        // at its own position, so the selection is reported. The idle that follows runs the posted
        // selection callback.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        spinner.layout(spinner.getLeft(), spinner.getTop(), spinner.getLeft() + spinner.getMeasuredWidth(),
                spinner.getTop() + spinner.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
    }

    private static JsonObject farmer(Context context) {
        // Parses the farmer JSON kept under "FARMER_RESPONSE". Callers read nested objects from
        // it, such as locationFive and profile.
        return JsonParser.parseString(AppHarness.stored(context, "FARMER_RESPONSE")).getAsJsonObject();
    }

    /** The gallery's side of a pick: the picture's orientation column. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has whatever columns the caller asked for, with one row holding 0.
            // MatrixCursor.addRow needs exactly one value per column, so this only works for a
            // one-column projection such as the orientation column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{0});
            return cursor;
        }

        /**
         * Returning true reports that the provider loaded. It holds no data of its own, and
         * insert, delete and update do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
