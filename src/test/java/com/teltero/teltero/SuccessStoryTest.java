package com.teltero.teltero;

import static com.teltero.teltero.AppHarness.click;
import static com.teltero.teltero.AppHarness.waitFor;
import static com.teltero.teltero.AppHarness.waitForContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.fragment.Comments;
import com.teltero.teltero.fragment.EventDetails;
import com.teltero.teltero.fragment.HistoryInput;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.SuccessfulEvents;
import com.teltero.teltero.utils.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job 14: success stories (list, details with rated comments, story input, comment approval). */
@RunWith(RobolectricTestRunner.class)
public class SuccessStoryTest {
    private static final String ADMIN = "admin@teltero.test", SEEDED = "From two cows to a dairy farm";

    @Before
    public void setUp() {
        AppHarness.prepare();
    }

    @Test
    public void guestSeesPublishedStoriesSearchesAndIsAskedToLogIn() {
        MainActivity main = AppHarness.startApp();
        waitForContent(main, HomeDash.class);
        main.mBottomNav.setSelectedItemId(R.id.nav_even);
        SuccessfulEvents list = waitForContent(main, SuccessfulEvents.class);
        View row = waitForRow(list, SEEDED);
        assertEquals(View.GONE, row.findViewById(R.id.editSuccess).getVisibility());

        SearchView search = (SearchView) ((Toolbar) list.getView().findViewById(R.id.tBar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("no such story", false);
        waitFor("the filter", () -> rv(list).getAdapter().getItemCount() == 0);
        search.setQuery("DAIRY", false);
        waitFor("the filter", () -> rv(list).getAdapter().getItemCount() > 0);
        row = row(list, SEEDED);
        row.findViewById(R.id.playSuccess).performClick();
        EventDetails details = waitForContent(main, EventDetails.class);
        assertEquals(SEEDED, text(details, R.id.videoHead));
        assertEquals(View.GONE, details.getView().findViewById(R.id.etFeedback).getVisibility());

        details.getActivity().getSupportFragmentManager().popBackStack();
        click(waitForContent(main, SuccessfulEvents.class), R.id.btnSubmitStory);
        Dialog prompt = ShadowDialog.getLatestDialog();
        View alert = (View) prompt.findViewById(R.id.alertDesc).getParent();
        assertEquals(main.getString(R.string.need_login), ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        prompt.findViewById(R.id.btnOk).performClick();
        assertNotNull(AppHarness.follow(main, LaunchActivity.class));
    }

    @Test
    public void officerAddsPublishedStoryWithPickedVideoButNotWithoutTitle() throws Exception {
        MainActivity main = AppHarness.loginOfficer(AppHarness.startApp(), ADMIN, "admin1234");
        HistoryInput input = openInput(main);
        assertEquals(View.VISIBLE, input.getView().findViewById(R.id.adminProvide).getVisibility());
        click(input, R.id.btnSubmit);
        assertEquals(main.getString(R.string.success_name_hint), String.valueOf(editText(input, R.id.successName).getError()));
        assertTrue(AppHarness.content(main) instanceof HistoryInput);

        File video = new File(main.getCacheDir(), "harvest.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        click(input, R.id.videoLink);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        String title = "Fish pond doubled the income " + System.nanoTime();
        editText(input, R.id.successName).setText(title);
        editText(input, R.id.successDesc).setText("<p>Rahim dug a second pond.</p>");
        click(input, R.id.btnSubmit);
        waitFor("the story saved", () -> AppHarness.content(main) instanceof SuccessfulEvents);
        assertEquals("The story has been saved.", ShadowToast.getTextOfLatestToast());
        waitForRow((SuccessfulEvents) AppHarness.content(main), title);
        String published = publicStories();
        assertTrue(published.contains(title));
        assertTrue(published.contains("uploads/stories/"));
    }

    @Test
    public void farmersStoryReachesOfficerWhoPublishesIt() throws Exception {
        String mobile = "01777000001", title = "Goats on raised floors " + System.nanoTime();
        AppHarness.registerFarmer("Story Farmer", mobile);
        MainActivity main = AppHarness.loginFarmer(AppHarness.startApp(), mobile);
        HistoryInput input = openInput(main);
        assertEquals(View.GONE, input.getView().findViewById(R.id.adminProvide).getVisibility());
        editText(input, R.id.successName).setText(title);
        editText(input, R.id.successDesc).setText("No more foot rot.");
        click(input, R.id.btnSubmit);
        waitFor("the story sent", () -> AppHarness.content(main) instanceof SuccessfulEvents);
        assertEquals("Thank you! Your story will be published after review.", ShadowToast.getTextOfLatestToast());
        assertFalse(publicStories().contains(title));

        MainActivity officer = AppHarness.loginOfficer(logout(main), ADMIN, "admin1234");
        tapStoriesTile(officer);
        waitForRow(waitForContent(officer, SuccessfulEvents.class), title).findViewById(R.id.editSuccess).performClick();
        HistoryInput edit = waitForContent(officer, HistoryInput.class);
        assertEquals(title, editText(edit, R.id.successName).getText().toString());
        assertTrue(((RadioButton) edit.getView().findViewById(R.id.rbNo)).isChecked());
        click(edit, R.id.rbYes);
        click(edit, R.id.btnSubmit);
        waitFor("the story updated", () -> AppHarness.content(officer) instanceof SuccessfulEvents);
        assertEquals("The story has been updated.", ShadowToast.getTextOfLatestToast());
        assertTrue(publicStories().contains(title));
    }

    @Test
    public void ratedCommentShowsAfterOfficerApprovesIt() throws Exception {
        String mobile = "01777000002", comment = "We copied the feeding plan " + System.nanoTime();
        AppHarness.registerFarmer("Rating Farmer", mobile);
        MainActivity farmer = AppHarness.loginFarmer(AppHarness.startApp(), mobile);
        EventDetails details = openStory(farmer, SEEDED);
        details.getView().findViewById(R.id.etFeedback).performClick();
        waitFor("the comment dialog", () -> farmer.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        DialogFragment opinion = (DialogFragment) farmer.getSupportFragmentManager().findFragmentByTag("TAG");
        ((RatingBar) opinion.getView().findViewById(R.id.ratingInput)).setRating(4);
        ((EditText) opinion.getView().findViewById(R.id.etComment)).setText(comment);
        opinion.getView().findViewById(R.id.commentSubmit).performClick();
        waitFor("the comment sent", () -> opinion.getDialog() == null || !opinion.getDialog().isShowing());
        assertEquals("Thank you! Your comment will be shown after approval.", ShadowToast.getTextOfLatestToast());
        assertNull("pending comments are not shown", commentRow(details, comment));

        MainActivity officer = AppHarness.loginOfficer(logout(farmer), ADMIN, "admin1234");
        tapStoriesTile(officer);
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED).findViewById(R.id.showComments).performClick();
        Comments comments = waitForContent(officer, Comments.class);
        waitFor("the pending comment", () -> commentRow(comments, comment) != null);
        TextView approve = commentRow(comments, comment).findViewById(R.id.approvedComment);
        assertEquals("APPROVE", approve.getText().toString());
        approve.performClick();
        waitFor("the approval", () -> commentRow(comments, comment) != null && "DENY".equals(label(comments, comment)));
        Toolbar bar = comments.getView().findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED).findViewById(R.id.playSuccess).performClick();
        EventDetails moderated = waitForContent(officer, EventDetails.class);
        toggle(moderated, comment, "DENY", "APPROVE");
        toggle(moderated, comment, "APPROVE", "DENY");

        MainActivity again = AppHarness.loginFarmer(logout(officer), mobile);
        tapStoriesTile(again);
        View row = waitForRow(waitForContent(again, SuccessfulEvents.class), SEEDED);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rattingEvent)).getRating(), 0.01f);
        row.findViewById(R.id.playSuccess).performClick();
        EventDetails shown = waitForContent(again, EventDetails.class);
        waitFor("the approved comment", () -> commentRow(shown, comment) != null);
        assertEquals("Rating Farmer", ((TextView) commentRow(shown, comment).findViewById(R.id.tvCommenter)).getText().toString());
    }

    /** Taps the comment's approve/deny button in EventDetails, showing one label, until it shows the other. */
    private static void toggle(EventDetails details, String comment, String shown, String next) {
        waitFor("the comment with " + shown, () -> commentRow(details, comment) != null && shown.equals(label(details, comment)));
        commentRow(details, comment).findViewById(R.id.approvedComment).performClick();
        waitFor("the comment with " + next, () -> commentRow(details, comment) != null && next.equals(label(details, comment)));
    }

    private static String label(Fragment f, String comment) {
        return ((TextView) commentRow(f, comment).findViewById(R.id.approvedComment)).getText().toString();
    }

    private static HistoryInput openInput(MainActivity main) {
        tapStoriesTile(main);
        click(waitForContent(main, SuccessfulEvents.class), R.id.btnSubmitStory);
        return waitForContent(main, HistoryInput.class);
    }

    private static EventDetails openStory(MainActivity main, String title) {
        tapStoriesTile(main);
        waitForRow(waitForContent(main, SuccessfulEvents.class), title).findViewById(R.id.playSuccess).performClick();
        return waitForContent(main, EventDetails.class);
    }

    private static void tapStoriesTile(MainActivity main) {
        RecyclerView tiles = waitForContent(main, HomeDash.class).getView().findViewById(R.id.rcvHome);
        layout(tiles);
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    /** Logs out through the options menu; returns the MainActivity that restarts. */
    private static MainActivity logout(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        return AppHarness.follow(main, MainActivity.class);
    }

    private static View waitForRow(SuccessfulEvents list, String title) {
        waitFor("the story " + title, () -> row(list, title) != null);
        return row(list, title);
    }

    private static RecyclerView rv(SuccessfulEvents list) {
        return list.getView().findViewById(R.id.rcvSuccess);
    }

    private static View row(SuccessfulEvents list, String title) {
        return find(rv(list), R.id.videoName, title);
    }

    private static View commentRow(Fragment f, String comment) {
        return find(f.getView().findViewById(f instanceof Comments ? R.id.rcvComments : R.id.recView), R.id.tvOpinion, comment);
    }

    private static View find(RecyclerView rv, int textId, String text) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    private static EditText editText(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** What the server lists to guests. */
    private static String publicStories() throws Exception {
        Request request = new Request.Builder().url(AppConstant.BASE_URL + "api/success_stories?page=1").build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
