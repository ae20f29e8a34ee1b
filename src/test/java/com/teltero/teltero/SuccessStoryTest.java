/*
 * Covers the success-story screens as a guest, a farmer and an officer: the list and its search,
 * story details, the story input form, and comment rating, approval and deletion. Tests drive the
 * UI through AppHarness and call the server directly (callServer) to add stories, post or approve
 * comments, and check what was saved or published. Private helpers open the list, the input form,
 * a story or its comments, and find rows by their exact title or comment text. The tests expect
 * SEEDED to be a published story with id 1. Titles and comments carry a System.nanoTime suffix, so
 * a run never matches rows left by an earlier run.
 */
package com.teltero.teltero;

import static com.teltero.teltero.AppHarness.click;
import static com.teltero.teltero.AppHarness.logout;
import static com.teltero.teltero.AppHarness.text;
import static com.teltero.teltero.AppHarness.type;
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
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.teltero.teltero.fragment.Comments;
import com.teltero.teltero.fragment.EventDetails;
import com.teltero.teltero.fragment.HistoryInput;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.SuccessfulEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MultipartBody;


/** Job 14: success stories (list, details with rated comments, story input, comment approval). */
@RunWith(RobolectricTestRunner.class)
public class SuccessStoryTest {
    /**
     * ADMIN is the officer login used with the password admin1234; SEEDED is the title of the
     * published story the tests expect to find with id 1.
     */
    private static final String ADMIN = "admin@teltero.test", SEEDED = "From two cows to a dairy farm";

    @Before
    public void setUp() {
        // Each test starts from prepared app state; the server data is shared between tests.
        AppHarness.prepare();
    }

    @Test
    public void guestSeesPublishedStoriesSearchesAndIsAskedToLogIn() {
        MainActivity main = AppHarness.startApp();
        waitForContent(main, HomeDash.class);
        main.mBottomNav.setSelectedItemId(R.id.nav_even);
        SuccessfulEvents list = waitForContent(main, SuccessfulEvents.class);
        View row = waitForRow(list, SEEDED);
        // Guests get no edit button on a story row.
        assertEquals(View.GONE, row.findViewById(R.id.editSuccess).getVisibility());

        SearchView search = (SearchView) ((Toolbar) list.getView().findViewById(R.id.tBar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // setQuery with submit set to false filters as the text is typed; a query with no match
        // must empty the list.
        search.setQuery("no such story", false);
        waitFor("the filter", () -> rv(list).getAdapter().getItemCount() == 0);
        // The uppercase query still finds the seeded title, so the filter ignores case.
        search.setQuery("DAIRY", false);
        waitFor("the filter", () -> rv(list).getAdapter().getItemCount() > 0);
        // The row is looked up again because filtering rebinds the list.
        row = row(list, SEEDED);
        row.findViewById(R.id.playSuccess).performClick();
        EventDetails details = waitForContent(main, EventDetails.class);
        assertEquals(SEEDED, text(details, R.id.videoHead));
        // Guests see the story details but have no feedback field.
        assertEquals(View.GONE, details.getView().findViewById(R.id.etFeedback).getVisibility());

        details.getActivity().getSupportFragmentManager().popBackStack();
        click(waitForContent(main, SuccessfulEvents.class), R.id.btnSubmitStory);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The alert's title view is found through the parent of its description view.
        View alert = (View) prompt.findViewById(R.id.alertDesc).getParent();
        assertEquals(main.getString(R.string.need_login), text(alert, R.id.alertTitle));
        prompt.findViewById(R.id.btnOk).performClick();
        // Confirming the login prompt opens LaunchActivity.
        assertNotNull(AppHarness.follow(main, LaunchActivity.class));
    }

    @Test
    public void officerAddsPublishedStoryWithPickedVideoButNotWithoutTitle() throws Exception {
        MainActivity main = AppHarness.loginOfficer(AppHarness.startApp(), ADMIN, "admin1234");
        HistoryInput input = openInput(main);
        assertEquals(View.VISIBLE, input.getView().findViewById(R.id.adminProvide).getVisibility());
        // Submitting with an empty title sets the hint text as the field's error and keeps the
        // form open.
        click(input, R.id.btnSubmit);
        assertEquals(main.getString(R.string.success_name_hint),
                String.valueOf(((EditText) input.getView().findViewById(R.id.successName)).getError()));
        assertTrue(AppHarness.content(main) instanceof HistoryInput);

        // Writes a small file into the cache directory to hand back as the picked video.
        File video = new File(main.getCacheDir(), "harvest.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        click(input, R.id.videoLink);
        // Tapping the video field starts a chooser for a result; the test answers it with the
        // file's Uri, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        String title = "Fish pond doubled the income " + System.nanoTime();
        type(input, R.id.successName, title);
        type(input, R.id.successDesc, "<p>Rahim dug a second pond.</p>");
        click(input, R.id.btnSubmit);
        waitFor("the story saved", () -> AppHarness.content(main) instanceof SuccessfulEvents);
        assertEquals("The story has been saved.", ShadowToast.getTextOfLatestToast());
        waitForRow((SuccessfulEvents) AppHarness.content(main), title);
        // The guest story list must already contain the officer's story, with its file stored
        // under uploads/stories/.
        String published = publicStories();
        assertTrue(published.contains(title));
        assertTrue(published.contains("uploads/stories/"));
    }

    @Test
    public void officerLeavesTheFormBeforeTheStoryIsSaved() {
        MainActivity main = AppHarness.loginOfficer(AppHarness.startApp(), ADMIN, "admin1234");
        HistoryInput input = openInput(main);
        type(input, R.id.successName, "Calves weighed monthly " + System.nanoTime());
        // The submit is clicked directly, and then the form is left through the toolbar navigation
        // button before the server answers.
        input.getView().findViewById(R.id.btnSubmit).performClick();
        AppHarness.tapNavigationButton(input.getView().findViewById(R.id.tBar));
        // Runs the pending fragment transaction now, so isAdded reflects the removal.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(input.isAdded());
        // Gives the late reply time to arrive; the app must still show the list afterwards.
        AppHarness.idleFor(1500);
        assertTrue(AppHarness.content(main) instanceof SuccessfulEvents);
    }

    @Test
    public void farmersStoryReachesOfficerWhoPublishesIt() throws Exception {
        String mobile = "01777000001", title = "Goats on raised floors " + System.nanoTime();
        MainActivity main = AppHarness.loginNewFarmer("Story Farmer", mobile);
        HistoryInput input = openInput(main);
        // Farmers do not get the officer-only publish section.
        assertEquals(View.GONE, input.getView().findViewById(R.id.adminProvide).getVisibility());
        type(input, R.id.successName, title);
        type(input, R.id.successDesc, "No more foot rot.");
        click(input, R.id.btnSubmit);
        waitFor("the story sent", () -> AppHarness.content(main) instanceof SuccessfulEvents);
        assertEquals("Thank you! Your story will be published after review.", ShadowToast.getTextOfLatestToast());
        // A farmer's story is not public until an officer publishes it.
        assertFalse(publicStories().contains(title));

        MainActivity officer = AppHarness.loginOfficer(logout(main), ADMIN, "admin1234");
        AppHarness.tapTile(officer, R.string.successful_events);
        waitForRow(waitForContent(officer, SuccessfulEvents.class), title).findViewById(R.id.editSuccess).performClick();
        HistoryInput edit = waitForContent(officer, HistoryInput.class);
        assertEquals(title, text(edit, R.id.successName));
        // The farmer's story arrives unpublished (rbNo); choosing rbYes and saving publishes it.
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
        MainActivity farmer = AppHarness.loginNewFarmer("Rating Farmer", mobile);
        EventDetails details = openStory(farmer, SEEDED);
        details.getView().findViewById(R.id.etFeedback).performClick();
        // The comment dialog is a DialogFragment added under the tag TAG.
        waitFor("the comment dialog", () -> farmer.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        DialogFragment opinion = (DialogFragment) farmer.getSupportFragmentManager().findFragmentByTag("TAG");
        ((RatingBar) opinion.getView().findViewById(R.id.ratingInput)).setRating(4);
        type(opinion, R.id.etComment, comment);
        opinion.getView().findViewById(R.id.commentSubmit).performClick();
        waitFor("the comment sent", () -> opinion.getDialog() == null || !opinion.getDialog().isShowing());
        assertEquals("Thank you! Your comment will be shown after approval.", ShadowToast.getTextOfLatestToast());
        // A comment waiting for approval must not appear in the details list.
        assertNull("pending comments are not shown", commentRow(details, comment));

        MainActivity officer = AppHarness.loginOfficer(logout(farmer), ADMIN, "admin1234");
        AppHarness.tapTile(officer, R.string.successful_events);
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED).findViewById(R.id.showComments).performClick();
        Comments comments = waitForContent(officer, Comments.class);
        waitFor("the pending comment", () -> commentRow(comments, comment) != null);
        TextView approve = commentRow(comments, comment).findViewById(R.id.approvedComment);
        // The button names the action available: APPROVE while a comment is pending, DENY once it
        // is approved.
        assertEquals("APPROVE", approve.getText().toString());
        approve.performClick();
        waitFor("the approval", () -> commentRow(comments, comment) != null && "DENY".equals(label(comments, comment)));
        AppHarness.tapNavigationButton(comments.getView().findViewById(R.id.toolbar));
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED).findViewById(R.id.playSuccess).performClick();
        EventDetails moderated = waitForContent(officer, EventDetails.class);
        // Officers can also toggle approval from the story details; denying and then approving
        // leaves the comment approved.
        toggle(moderated, comment, "DENY", "APPROVE");
        toggle(moderated, comment, "APPROVE", "DENY");

        MainActivity again = AppHarness.loginFarmer(logout(officer), mobile);
        AppHarness.tapTile(again, R.string.successful_events);
        View row = waitForRow(waitForContent(again, SuccessfulEvents.class), SEEDED);
        // The story row's rating bar must read 4, within 0.01.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rattingEvent)).getRating(), 0.01f);
        row.findViewById(R.id.playSuccess).performClick();
        EventDetails shown = waitForContent(again, EventDetails.class);
        waitFor("the approved comment", () -> commentRow(shown, comment) != null);
        assertEquals("Rating Farmer", text(commentRow(shown, comment), R.id.tvCommenter));
    }

    /** A story comment's reply that comes after the dialog was closed is dropped. */
    @Test
    public void storyCommentReplyAfterTheDialogClosedIsDropped() throws Exception {
        MainActivity farmer = AppHarness.loginNewFarmer("Late Farmer", "01777000006");
        EventDetails details = openStory(farmer, SEEDED);
        details.getView().findViewById(R.id.etFeedback).performClick();
        waitFor("the comment dialog", () -> farmer.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        DialogFragment opinion = (DialogFragment) farmer.getSupportFragmentManager().findFragmentByTag("TAG");
        String comment = "We built a shed " + System.nanoTime();
        type(opinion, R.id.etComment, comment);

        // Submit and cancel (nOBtn) both run before any server reply, so the reply comes back to a
        // closed dialog.
        AppHarness.beforeAnyReply(() -> {
            opinion.getView().findViewById(R.id.commentSubmit).performClick();
            opinion.getView().findViewById(R.id.nOBtn).performClick();
            ShadowLooper.idleMainLooper();
        });
        String admin = AppHarness.officerToken(ADMIN, "admin1234");
        // Waits until the server holds the comment, then idles so the late reply is handled; the
        // dialog must not come back.
        waitFor("the comment on the server", () -> AppHarness.onServer("api/admin/success_stories/1", admin, comment));
        AppHarness.idleFor(1000);
        assertNull(farmer.getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void listAfterAReturnShowsEachStoryOnce() throws Exception {
        MainActivity officer = AppHarness.loginOfficer(AppHarness.startApp(), ADMIN, "admin1234");
        AppHarness.tapTile(officer, R.string.successful_events);
        SuccessfulEvents list = waitForContent(officer, SuccessfulEvents.class);
        waitForRow(list, SEEDED);
        // Narrows the list to the one dairy story before leaving for its details and coming back.
        AppHarness.search((Toolbar) list.getView().findViewById(R.id.tBar), "dairy");
        waitFor("the filter", () -> rv(list).getAdapter().getItemCount() == 1);
        row(list, SEEDED).findViewById(R.id.playSuccess).performClick();
        EventDetails details = waitForContent(officer, EventDetails.class);
        AppHarness.tapNavigationButton(details.getView().findViewById(R.id.toolbar));
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED);
        RecyclerView rv = rv(list);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // HashSet.add returns false for a title already seen, so a repeated row fails here.
            assertTrue("listed twice", titles.add(text(AppHarness.row(rv, i), R.id.videoName)));
        }
        String server = AppHarness.callServer("api/admin/success_stories?page=1", "Authorization", AppHarness.stored(officer, "ACCESS_TOKEN"), null);
        // The server's page-1 response carries its stories in original.data; the app must list
        // exactly that many distinct titles.
        assertEquals(JsonParser.parseString(server).getAsJsonObject().getAsJsonObject("original").getAsJsonArray("data").size(), titles.size());
    }

    @Test
    public void storyWithoutVideoShowsItsTitleAndDetails() throws Exception {
        String title = "Hay stored before the rains " + System.nanoTime();
        // The story is posted straight to the admin endpoint as published, with no link or video.
        MultipartBody story = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", title)
                .addFormDataPart("details", "<p>Dry hay for three months.</p>").addFormDataPart("is_published", "1").build();
        AppHarness.callServer("api/admin/success_stories", "Authorization", AppHarness.officerToken(ADMIN, "admin1234"), story);
        MainActivity main = AppHarness.startApp();
        AppHarness.tapTile(main, R.string.successful_events);
        SuccessfulEvents list = waitForContent(main, SuccessfulEvents.class);
        View own = waitForRow(list, title), reused = row(list, SEEDED);
        // As a scroll does, the seeded story's row (a YouTube thumbnail) is bound to this story.
        ((RecyclerView.Adapter) rv(list).getAdapter()).onBindViewHolder(rv(list).getChildViewHolder(reused), rv(list).getChildAdapterPosition(own));
        assertEquals(title, text(reused, R.id.videoName));
        Drawable thumb = ((ImageView) reused.findViewById(R.id.videoThumpNil)).getDrawable();
        Drawable plain = ((ImageView) own.findViewById(R.id.videoThumpNil)).getDrawable();
        // sameAs compares the bitmaps' sizes and pixels, not their identity.
        assertTrue("another story's thumbnail stays", thumb instanceof BitmapDrawable && plain instanceof BitmapDrawable
                && ((BitmapDrawable) thumb).getBitmap().sameAs(((BitmapDrawable) plain).getBitmap()));
        own.findViewById(R.id.playSuccess).performClick();
        EventDetails details = waitForContent(main, EventDetails.class);
        assertEquals(title, text(details, R.id.videoHead));
        WebView shown = details.getView().findViewById(R.id.videoDetails);
        // The details are loaded into the WebView as data, unchanged from what was posted.
        assertEquals("<p>Dry hay for three months.</p>", shadowOf(shown).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void storyWithEmbeddedYoutubeLinkIsListedAndPlayed() throws Exception {
        String title = "Goats on raised floors " + System.nanoTime();
        MultipartBody story = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", title)
                .addFormDataPart("details", "<p>Dry floors, fewer worms.</p>").addFormDataPart("is_published", "1")
                .addFormDataPart("link", "https://www.youtube.com/embed/kX3nB8pQ2mE").build();
        AppHarness.callServer("api/admin/success_stories", "Authorization", AppHarness.officerToken(ADMIN, "admin1234"), story);
        EventDetails details = openStory(AppHarness.startApp(), title);
        FrameLayout youtube = details.getView().findViewById(R.id.playerYoutube);
        waitFor("the YouTube player to load the embedded id",
                () -> youtube.getChildCount() > 0 && "kX3nB8pQ2mE".equals(((TextView) youtube.getChildAt(0)).getText().toString()));
    }

    @Test
    public void farmerDeletesHisOwnApprovedComment() throws Exception {
        String mine = "Our milk doubled " + System.nanoTime(), other = "We tried it too " + System.nanoTime();
        MainActivity main = AppHarness.loginNewFarmer("Other Commenter", "01777000003");
        // The first farmer's comment is posted and approved through the server; the second farmer
        // then registers and logs in.
        approvedComment(AppHarness.stored(main, "TOKEN"), other);
        AppHarness.registerFarmer("Own Commenter", "01777000004");
        main = AppHarness.loginFarmer(logout(main), "01777000004");
        approvedComment(AppHarness.stored(main, "TOKEN"), mine);
        EventDetails details = openStory(main, SEEDED);
        waitFor("the comments", () -> commentRow(details, mine) != null && commentRow(details, other) != null);
        // The delete button is hidden on another user's comment.
        assertEquals(View.GONE, commentRow(details, other).findViewById(R.id.deleteOpinion).getVisibility());
        commentRow(details, mine).findViewById(R.id.deleteOpinion).performClick();
        // Deletion needs a confirming OK in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor("the comment gone", () -> commentRow(details, mine) == null);
        assertNotNull(commentRow(details, other));
        // The admin view of story 1 must no longer hold the deleted comment but must keep the
        // other one.
        String left = AppHarness.callServer("api/admin/success_stories/1", "Authorization", AppHarness.officerToken(ADMIN, "admin1234"), null);
        assertFalse(left.contains(mine));
        assertTrue(left.contains(other));
    }

    @Test
    public void approvalAnsweredAfterOfficerLeftOrBackgroundedTheCommentsKeepsTheAppRunning() throws Exception {
        String comment = "Answered after I left " + System.nanoTime();
        MainActivity farmer = AppHarness.loginNewFarmer("Leaving Farmer", "01777000005");
        // The farmer's comment is posted directly, with rating 0 and the token in a header named
        // token.
        AppHarness.callServer("api/success_comments", "token", AppHarness.stored(farmer, "TOKEN"),
                AppHarness.json("success_story_id", 1, "comment", comment, "ratings", 0));
        MainActivity officer = AppHarness.loginOfficer(logout(farmer), ADMIN, "admin1234");
        AppHarness.tapTile(officer, R.string.successful_events);
        // The officer approves and leaves the comments screen at once, then idles while the reply
        // comes back to a closed screen.
        Comments comments = openComments(officer, comment, "APPROVE");
        commentRow(comments, comment).findViewById(R.id.approvedComment).performClick();
        AppHarness.tapNavigationButton(comments.getView().findViewById(R.id.toolbar));
        AppHarness.idleFor(1500);

        // Reopening shows DENY, so the earlier approval was stored.
        Comments again = openComments(officer, comment, "DENY");
        commentRow(again, comment).findViewById(R.id.approvedComment).performClick();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // After denying, the activity is paused, stopped and has its state saved while the reply
        // is pending, then it is restarted and resumed.
        device.callActivityOnPause(officer);
        device.callActivityOnStop(officer);
        device.callActivityOnSaveInstanceState(officer, new Bundle());
        AppHarness.idleFor(1500);
        device.callActivityOnRestart(officer);
        device.callActivityOnStart(officer);
        device.callActivityOnResume(officer);
        // The reopened screen must end up showing APPROVE, meaning the denial took effect.
        waitFor("the denied comment", () -> commentRow(again, comment) != null && "APPROVE".equals(label(again, comment)));
    }

    /** Opens the seeded story's comments from the shown list and waits for the comment with the label. */
    private static Comments openComments(MainActivity officer, String comment, String shown) {
        waitForRow(waitForContent(officer, SuccessfulEvents.class), SEEDED).findViewById(R.id.showComments).performClick();
        Comments comments = waitForContent(officer, Comments.class);
        // The wait ends only when the row exists and its button shows the expected label.
        waitFor("the comment with " + shown, () -> commentRow(comments, comment) != null && shown.equals(label(comments, comment)));
        return comments;
    }

    /** A farmer's comment on the seeded story, approved by the admin (setup through the server). */
    private static void approvedComment(String farmerToken, String comment) throws Exception {
        // Posts the comment as the farmer, then finds it among story 1's comments in the admin
        // view.
        AppHarness.callServer("api/success_comments", "token", farmerToken, AppHarness.json("success_story_id", 1, "comment", comment, "ratings", 0));
        String admin = AppHarness.officerToken(ADMIN, "admin1234");
        JsonObject all = JsonParser.parseString(AppHarness.callServer("api/admin/success_stories/1", "Authorization", admin, null)).getAsJsonObject();
        for (JsonElement c : all.getAsJsonObject("original").getAsJsonArray("comments")) {
            // Approves every comment whose text matches; the unique suffix makes that one comment.
            if (comment.equals(c.getAsJsonObject().get("comment").getAsString())) {
                AppHarness.callServer("api/admin/comment_approve/" + c.getAsJsonObject().get("id").getAsInt(), "Authorization", admin, AppHarness.json("approved", 1));
            }
        }
    }

    /** Taps the comment's approve/deny button in EventDetails, showing one label, until it shows the other. */
    private static void toggle(EventDetails details, String comment, String shown, String next) {
        // Waits for the starting label, taps once, and waits for the label to change, so it fails
        // if the tap has no effect.
        waitFor("the comment with " + shown, () -> commentRow(details, comment) != null && shown.equals(label(details, comment)));
        commentRow(details, comment).findViewById(R.id.approvedComment).performClick();
        waitFor("the comment with " + next, () -> commentRow(details, comment) != null && next.equals(label(details, comment)));
    }

    private static String label(Fragment f, String comment) {
        // The approve button's text doubles as the comment's state label.
        return text(commentRow(f, comment), R.id.approvedComment);
    }

    private static HistoryInput openInput(MainActivity main) {
        AppHarness.tapTile(main, R.string.successful_events);
        // The submit-story button opens the input form for a logged-in user; a guest gets a login
        // prompt instead.
        click(waitForContent(main, SuccessfulEvents.class), R.id.btnSubmitStory);
        return waitForContent(main, HistoryInput.class);
    }

    private static EventDetails openStory(MainActivity main, String title) {
        AppHarness.tapTile(main, R.string.successful_events);
        waitForRow(waitForContent(main, SuccessfulEvents.class), title).findViewById(R.id.playSuccess).performClick();
        return waitForContent(main, EventDetails.class);
    }

    private static View waitForRow(SuccessfulEvents list, String title) {
        waitFor("the story " + title, () -> row(list, title) != null);
        // The row is fetched again because the wait only checks that it exists.
        return row(list, title);
    }

    private static RecyclerView rv(SuccessfulEvents list) {
        return list.getView().findViewById(R.id.rcvSuccess);
    }

    private static View row(SuccessfulEvents list, String title) {
        // Returns the row whose videoName text equals the title, or null if no row matches.
        return AppHarness.row(rv(list), R.id.videoName, title);
    }

    private static View commentRow(Fragment f, String comment) {
        // The Comments screen lists comments in rcvComments, and EventDetails in recView.
        return AppHarness.row(f.getView().findViewById(f instanceof Comments ? R.id.rcvComments : R.id.recView), R.id.tvOpinion, comment);
    }

    /** What the server lists to guests. */
    private static String publicStories() throws Exception {
        // Sends no auth header, so the result is what a guest would be shown.
        return AppHarness.callServer("api/success_stories?page=1", null, null, null);
    }
}
