/*
 * Covers officer login, password recovery with a mailed OTP, profile and password editing, leaving
 * screens before the server replies, and the contact lists farmers and officers dial from. Every
 * test calls prepare() first, then drives screens through AppHarness and checks both the UI and
 * the server, whose state is read with callServer and officerToken. Tests that change the
 * officer's password set it back to PASS in a finally block, and profile tests send the earlier
 * profile back through restoreProfile, so the next test can log in with PASS and sees the same
 * profile.
 */
package com.teltero.teltero;

import static com.teltero.teltero.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltero.teltero.fragment.AdminLogin;
import com.teltero.teltero.fragment.ChangePassword;
import com.teltero.teltero.fragment.HaveOtp;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.PasswordRequest;
import com.teltero.teltero.fragment.Profile;
import com.teltero.teltero.fragment.SolutionMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltero.server.ServerStandIn;

import okhttp3.MultipartBody;

/**
 * Jobs 5 (officer login, password recovery), 7 (officer profile and password) and 16 (contacts).
 * The officer's profile and password are put back at the end; farmers use 017330000xx.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficerTest {
    /**
     * NEW_PASS is only ever held for the length of one test; each test that sets it changes the
     * password back to PASS.
     */
    private static final String EMAIL = "officer@teltero.test", PASS = "officer1234", NEW_PASS = "officer5678";

    @Test
    public void officerLogsInAfterARefusedPassword() {
        prepare();
        LaunchActivity launch = openLogin(startApp());
        launch.findViewById(R.id.btnOfficerLogin).performClick();
        AdminLogin login = waitForContent(launch, AdminLogin.class);
        type(login, R.id.etAdminEmail, EMAIL);
        type(login, R.id.etAdminPass, "not-the-password");
        click(login, R.id.btnAdminLogin);
        // A wrong password gives a toast; no activity starts and the login screen stays the shown
        // fragment.
        waitFor("the refusal", () -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        assertSame(login, content(launch));

        type(login, R.id.etAdminPass, PASS);
        click(login, R.id.btnAdminLogin);
        // mainAfterLogin picks up the MainActivity the successful login starts.
        MainActivity main = mainAfterLogin(launch);
        NavigationView nav = openDrawer(main);
        assertEquals(EMAIL, text(nav.getHeaderView(0), R.id.emailUser));
        // The officer's drawer shows the farmer list but hides the officer list and nav_left_my.
        assertTrue(nav.getMenu().findItem(R.id.nav_left_farmer_list).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_left_officer_list).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_left_my).isVisible());
    }

    @Test
    public void passwordRecoveryChecksTheForm() {
        prepare();
        PasswordRequest request = openPasswordRequest(openLogin(startApp()));
        LaunchActivity launch = (LaunchActivity) request.getActivity();
        // No @ in the address, so the field gets an error before any request is sent.
        type(request, R.id.etEmailRequest, "officer-at-teltero");
        click(request, R.id.requestPasswordBtn);
        assertEquals("Required valid email", ((EditText) request.getView().findViewById(R.id.etEmailRequest)).getError().toString());
        type(request, R.id.etEmailRequest, "nobody@teltero.test");
        click(request, R.id.requestPasswordBtn);
        // A well-formed but unknown email is refused by the server with a toast, and the request
        // screen stays.
        waitFor("the refusal", () -> "No officer has this email.".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(request, content(launch));

        // btnHaveOpt goes to the OTP form without sending a new request.
        click(request, R.id.btnHaveOpt);
        HaveOtp otp = waitForContent(launch, HaveOtp.class);
        assertEquals(launch.getString(R.string.password_message), text(otp, R.id.message));
        type(otp, R.id.etMailAddress, EMAIL);
        type(otp, R.id.etOtpCode, "4321");
        type(otp, R.id.etNewPassword, "secret-one");
        type(otp, R.id.etRetypePassword, "secret-two");
        // The two new passwords differ, so the form stays, clears the new password field and sets
        // an error on it.
        click(otp, R.id.btnGetNewPassword);
        assertSame(otp, content(launch));
        EditText newPassword = otp.getView().findViewById(R.id.etNewPassword);
        assertEquals("", newPassword.getText().toString());
        assertEquals("Enter new password", newPassword.getError().toString());
    }

    @Test
    public void officerSetsNewPasswordWithTheMailedOtp() throws Exception {
        prepare();
        PasswordRequest request = openPasswordRequest(openLogin(startApp()));
        LaunchActivity launch = (LaunchActivity) request.getActivity();
        type(request, R.id.etEmailRequest, EMAIL);
        click(request, R.id.requestPasswordBtn);
        HaveOtp otp = waitForContent(launch, HaveOtp.class);
        type(otp, R.id.etMailAddress, EMAIL);
        // A made-up OTP must be refused by the server before the real one is tried.
        type(otp, R.id.etOtpCode, "0000");
        type(otp, R.id.etNewPassword, NEW_PASS);
        type(otp, R.id.etRetypePassword, NEW_PASS);
        click(otp, R.id.btnGetNewPassword);
        waitFor("the refusal", () -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(otp, content(launch));
        try {
            // ServerStandIn.lastOtp gives the OTP the server issued for this email, as the mail
            // would.
            type(otp, R.id.etOtpCode, ServerStandIn.lastOtp(EMAIL));
            click(otp, R.id.btnGetNewPassword);
            AdminLogin login = waitForContent(launch, AdminLogin.class);
            // officerToken yields null when the login is refused, so the old password no longer
            // works.
            assertNull("the old password is refused", officerToken(EMAIL, PASS));
            type(login, R.id.etAdminEmail, EMAIL);
            type(login, R.id.etAdminPass, NEW_PASS);
            click(login, R.id.btnAdminLogin);
            assertEquals(EMAIL, text(openDrawer(mainAfterLogin(launch)).getHeaderView(0), R.id.emailUser));
        } finally {
            // Changes the password back only if the new one works; if the reset never happened, no
            // request is sent.
            String token = officerToken(EMAIL, NEW_PASS);
            if (token != null) callServer("api/admin/change_password", "Authorization", token, json("old_password", NEW_PASS, "password", PASS));
        }
    }

    private static PasswordRequest openPasswordRequest(LaunchActivity launch) {
        launch.findViewById(R.id.btnOfficerLogin).performClick();
        click(waitForContent(launch, AdminLogin.class), R.id.btnForgotPassAdmin);
        return waitForContent(launch, PasswordRequest.class);
    }

    @Test
    public void officerEditsProfileAndPhoto() throws Exception {
        prepare();
        // The profile as the server holds it before the test, used both for checks and to put
        // everything back.
        JsonObject before = profile(officerToken(EMAIL, PASS));
        MainActivity main = loginOfficer(startApp(), EMAIL, PASS);
        Profile profile = openProfile(main);
        assertEquals(before.get("name").getAsString(), text(profile, R.id.profileName));
        assertEquals("Upazila Livestock Officer", text(profile, R.id.designationVal));
        try {
            click(profile, R.id.cbIsEdit);
            type(profile, R.id.profileName, "Karim Hossain Test");
            type(profile, R.id.profileAddress, "Ashulia, Savar");
            // Picks the other gender: with gender 1 it taps female, and the server then holds 0,
            // which the check below expects as 1 - 1.
            click(profile, before.get("gender").getAsInt() == 1 ? R.id.rbFemale : R.id.rbMale);
            click(profile, R.id.profilePic);
            // Item 0 of the picture dialog starts the camera, as the next assertion checks.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Returns a 64 by 64 bitmap in the "data" extra, the form of a camera result this code
            // reads.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
            click(profile, R.id.btnSave);
            waitFor("the update", () -> "Successfully updated".equals(ShadowToast.getTextOfLatestToast()));
            // The profile view can be gone while the form reloads, hence the null check before
            // reading it.
            waitFor("the reloaded form", () -> profile.getView() != null
                    && "Ashulia, Savar".equals(text(profile, R.id.profileAddress)));

            JsonObject after = profile(officerToken(EMAIL, PASS));
            assertEquals("Karim Hossain Test", after.get("name").getAsString());
            assertEquals("Ashulia, Savar", after.get("address").getAsString());
            assertEquals(1 - before.get("gender").getAsInt(), after.get("gender").getAsInt());
            // The saved photo must differ from the one held before.
            assertNotEquals(before.get("photo"), after.get("photo"));
        } finally {
            restoreProfile(before);
        }
    }

    @Test
    public void profileReloadsWhatTheServerHoldsAfterASave() throws Exception {
        prepare();
        JsonObject before = profile(officerToken(EMAIL, PASS));
        MainActivity main = loginOfficer(startApp(), EMAIL, PASS);
        Profile profile = openProfile(main);
        try {
            click(profile, R.id.cbIsEdit);
            type(profile, R.id.profileName, "Karim Hossain Saved");
            // The mobile is typed with a country code, spaces and a dash; the form must then show
            // the number as the server stores it, in plain digits.
            type(profile, R.id.profileMobile, "+880 1711-000099");
            click(profile, R.id.btnSave);
            waitFor("the form as the server holds it", () -> profile.getView() != null
                    && "01711000099".equals(text(profile, R.id.profileMobile)));
            // The app keeps the last profile reply under PROFILE_RESPONSE, and it must already
            // hold the saved name.
            assertTrue(stored(main, "PROFILE_RESPONSE").contains("Karim Hossain Saved"));
            // After a save the edit checkbox is cleared again, so the form is read-only.
            assertFalse(((CheckBox) profile.getView().findViewById(R.id.cbIsEdit)).isChecked());
        } finally {
            restoreProfile(before);
        }
    }

    /** The drawer header -> Profile, once it shows the officer. */
    private static Profile openProfile(MainActivity main) {
        // Tapping the drawer header opens the Profile screen.
        openDrawer(main).getHeaderView(0).findViewById(R.id.headerMain).performClick();
        Profile profile = waitForContent(main, Profile.class);
        // The officer's email appearing shows the profile has loaded from the server.
        waitFor("the profile", () -> EMAIL.equals(text(profile, R.id.profileEmail)));
        return profile;
    }

    private static void restoreProfile(JsonObject before) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // These six fields are sent back as strings from the earlier profile, with a fresh token
        // for the known password.
        for (String k : new String[]{"name", "mobile_no", "address", "description", "national_identification_num", "gender"}) {
            form.addFormDataPart(k, before.get(k).getAsString());
        }
        callServer("api/admin/profile/update", "Authorization", officerToken(EMAIL, PASS), form.build());
    }

    @Test
    public void officerChangesPasswordOnlyWithTheRightOldOne() throws Exception {
        prepare();
        MainActivity main = loginOfficer(startApp(), EMAIL, PASS);
        // The password screen is reached from the options menu.
        chooseOption(main, R.id.menu_password);
        ChangePassword change = waitForContent(main, ChangePassword.class);
        type(change, R.id.etOldPassword, "not-my-password");
        type(change, R.id.etNewPassword, NEW_PASS);
        click(change, R.id.btnCPassword);
        waitFor("the refusal", () -> "The old password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(change, content(main));

        type(change, R.id.etOldPassword, PASS);
        click(change, R.id.btnCPassword);
        try {
            waitFor("the change", () -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
            // A changed password returns to HomeDash; the server must then refuse the old password
            // and accept the new one.
            waitForContent(main, HomeDash.class);
            assertNull(officerToken(EMAIL, PASS));
            assertNotNull(officerToken(EMAIL, NEW_PASS));
        } finally {
            String token = officerToken(EMAIL, NEW_PASS);
            if (token != null) callServer("api/admin/change_password", "Authorization", token, json("old_password", NEW_PASS, "password", PASS));
        }
    }

    @Test
    public void leavingLoginPasswordOrProfileBeforeTheServerAnswers() throws Exception {
        prepare();
        LaunchActivity launch = openLogin(startApp());
        launch.findViewById(R.id.btnOfficerLogin).performClick();
        AdminLogin login = waitForContent(launch, AdminLogin.class);
        type(login, R.id.etAdminEmail, EMAIL);
        type(login, R.id.etAdminPass, PASS);
        // The login reply arrives after the screen is gone, and must not start MainActivity.
        tapAndLeave(login, R.id.btnAdminLogin);
        assertNull(shadowOf(launch).peekNextStartedActivity());

        MainActivity main = loginOfficer(startApp(), EMAIL, PASS);
        chooseOption(main, R.id.menu_password);
        ChangePassword change = waitForContent(main, ChangePassword.class);
        type(change, R.id.etOldPassword, PASS);
        type(change, R.id.etNewPassword, NEW_PASS);
        try {
            tapAndLeave(change, R.id.btnCPassword);
            // The change still reaches the server even though its screen was left before the
            // reply.
            assertNotNull(officerToken(EMAIL, NEW_PASS));
        } finally {
            String token = officerToken(EMAIL, NEW_PASS);
            if (token != null) callServer("api/admin/change_password", "Authorization", token, json("old_password", NEW_PASS, "password", PASS));
        }

        Profile profile = openProfile(main);
        click(profile, R.id.cbIsEdit);
        tapAndLeave(profile, R.id.btnSave);
        // Leaving the profile during a save must leave HomeDash showing after the late reply.
        assertTrue(content(main) instanceof HomeDash);
    }

    /** Taps the button, then the toolbar's back button before the server answers; then lets the answer come. */
    private static void tapAndLeave(Fragment screen, int button) {
        // The tap sends the request; the toolbar's back button then leaves the screen at once.
        screen.getView().findViewById(button).performClick();
        tapNavigationButton(screen.getView().findViewById(R.id.toolbar));
        // Runs the back transaction now, so isAdded already reflects that the screen is gone.
        screen.getParentFragmentManager().executePendingTransactions();
        assertFalse(screen.isAdded());
        // Idling lets the reply arrive while the fragment is detached, which must not crash.
        idleFor(1500);
    }

    @Test
    public void farmerSeesAndDialsHisOfficers() throws Exception {
        prepare();
        MainActivity main = loginNewFarmer("Contact Farmer", "01733000001");
        openDrawer(main).getMenu().performIdentifierAction(R.id.nav_left_officer_list, 0);
        // At least three items: the message_head header and two officers.
        RecyclerView list = list(main, 3);
        // Row 0 is a plain TextView holding the header text, not a contact row.
        assertEquals(main.getString(R.string.message_head), ((TextView) row(list, 0)).getText().toString());
        assertEquals("Rahima Akter", text(row(list, 1), R.id.tvName));
        assertEquals("District Livestock Officer", text(row(list, 1), R.id.tvAddress));
        assertEquals("Karim Hossain", text(row(list, 2), R.id.tvName));
        row(list, 2).performClick();
        // Tapping an officer starts ACTION_DIAL with that officer's tel URI.
        assertDial(main, "tel:01711000002");
    }

    @Test
    public void officerSearchesAndDialsFarmers() throws Exception {
        prepare();
        registerFarmer("Listed Farmer", "01733000002");
        MainActivity main = loginOfficer(startApp(), EMAIL, PASS);
        openDrawer(main).getMenu().performIdentifierAction(R.id.nav_left_farmer_list, 0);
        RecyclerView list = list(main, 2);
        Toolbar toolbar = content(main).getView().findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.farmers_list), toolbar.getTitle().toString());
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Opens the SearchView; setQuery with submit false filters as the text changes.
        search.setIconified(false);
        search.setQuery("01733000002", false);
        // Two items: the header and the one farmer with that mobile.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Listed Farmer", text(row(list, 1), R.id.tvName));
        assertEquals("01733000002", text(row(list, 1), R.id.tvMobile));
        row(list, 1).performClick();
        assertDial(main, "tel:01733000002");
    }

    private static RecyclerView list(MainActivity main, int rows) {
        RecyclerView list = waitForContent(main, SolutionMobile.class).getView().findViewById(R.id.rcvAllVideoType);
        // At least, not exactly, the given count, since other farmers or officers may already
        // exist.
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        return list;
    }

    private static void assertDial(Activity from, String uri) {
        // Waits until any activity is started, then takes it and checks that it is a dial to the
        // given URI.
        waitFor("a dial", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getDataString());
    }

    private static JsonObject profile(String token) throws Exception {
        // The profile fields sit under "original" in the reply.
        return JsonParser.parseString(callServer("api/admin/profile", "Authorization", token, null)).getAsJsonObject()
                .getAsJsonObject("original");
    }
}
