/*
 * Robolectric tests that walk the learning-video chain of animal type, category, tag and video
 * list down to VideoDetails, and check the player chosen, the search and the comments. openVideo
 * drives that chain, including a search round trip, for most tests. row and shown read what a
 * RecyclerView displays by laying it out and collecting the text of visible TextViews. The comment
 * test logs out and in as a farmer, an officer and an approver through logoutFromHome and the
 * AppHarness login helpers, so each reopens the same video and sees the server's current state of
 * one comment. Its wait conditions call main() because the local main is reassigned and a lambda
 * cannot capture it.
 */
package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.fragment.AllCategory;
import com.teltero.teltero.fragment.AllTag;
import com.teltero.teltero.fragment.AllVideoCategory;
import com.teltero.teltero.fragment.AllVideoType;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.Profile;
import com.teltero.teltero.fragment.VideoDetails;
import com.teltero.teltero.utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: learning videos (animal -> category -> tag -> video) and the video comments. */
@RunWith(RobolectricTestRunner.class)
public class LearningVideoTest {
    /**
     * The title of the YouTube-backed video under Cow, Feeding and Balanced ration, which several
     * tests open.
     */
    private static final String YOUTUBE = "A balanced ration for dairy cows";

    @Test
    public void guestWalksFromTheHomeTileToTheYoutubeVideoAndFromTheBottomNavToTheFileVideo() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.tapTile(main, R.string.learning_video);
        VideoDetails details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);

        assertEquals(YOUTUBE, AppHarness.text(details, R.id.videoHead));
        assertEquals("Feeding", ((Toolbar) details.getView().findViewById(R.id.toolbar)).getTitle().toString());
        // The description reaches the WebView as HTML through loadDataWithBaseURL, and the shadow
        // keeps the last data it was given.
        assertEquals("<p>Mix green grass, straw and concentrate every day.</p>",
                shadowOf((WebView) details.getView().findViewById(R.id.videoDetails)).getLastLoadDataWithBaseURL().data);
        FrameLayout youtube = details.getView().findViewById(R.id.playerYoutube);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.player_view).getVisibility());
        // The YouTube frame shows the player, and the player's first child is a TextView holding
        // the loaded video id.
        AppHarness.waitFor("the YouTube player to load the video id",
                () -> youtube.getChildCount() > 0 && "aqz-KE-bpKQ".equals(((TextView) youtube.getChildAt(0)).getText().toString()));
        // A guest sees no comment field.
        assertEquals(View.GONE, details.getView().findViewById(R.id.etFeedback).getVisibility());

        main.findViewById(R.id.nav_learn).performClick();
        details = openVideo(main, "Cow", "Disease prevention", "Vaccination", "Vaccinating cattle against FMD");
        ViewGroup player = details.getView().findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.playerYoutube).getVisibility());
        // For a file video the player view is shown instead. Its first child holds the full
        // address, which is AppConstant.URL plus the upload path.
        assertEquals(AppConstant.URL + "uploads/seed/video.mp4", ((TextView) player.getChildAt(0)).getText().toString());
    }

    @Test
    public void farmerCommentWaitsForTheApproverThenShowsAndIsDeleted() throws Exception {
        AppHarness.prepare();
        String mobile = "01744000001", name = "Video Farmer Rahim", comment = "Green grass helped my cow";
        MainActivity main = AppHarness.loginNewFarmer(name, mobile);

        // Branch: an empty comment is refused on the field; then the comment is posted.
        VideoDetails details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        details.getView().findViewById(R.id.etFeedback).performClick();
        // The comment dialog is a DialogFragment added under the tag "TAG", and dialog() finds it
        // by that tag.
        AppHarness.waitFor("the comment dialog", () -> dialog(main()) != null && dialog(main()).getView() != null);
        View input = dialog(main).getView();
        EditText field = input.findViewById(R.id.etComment);
        // Submitting the empty field sets the write_opinion error on it, and the dialog stays
        // open.
        input.findViewById(R.id.commentSubmit).performClick();
        assertEquals(main.getString(R.string.write_opinion), String.valueOf(field.getError()));
        field.setText(comment);
        input.findViewById(R.id.commentSubmit).performClick();
        AppHarness.waitFor("the comment dialog to close", () -> dialog(main()) == null);
        assertEquals("Thank you! Your comment will be shown after approval.", ShadowToast.getTextOfLatestToast());

        // Pending: opened again, the farmer's list does not show it yet.
        main.findViewById(R.id.nav_home).performClick();
        details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        // The progress bar hides once the comment reply is handled. Without this wait the absence
        // check could pass only because the list has not loaded yet.
        AppHarness.waitFor("the farmer's comment request", () -> !busy(main()));
        assertFalse(shown(details.getView().findViewById(R.id.recView)).contains(comment));

        // An officer without approve_comment sees the comment but no approve button.
        main = AppHarness.loginOfficer(logoutFromHome(main), "officer@teltero.test", "officer1234");
        details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        View row = row(details.getView().findViewById(R.id.recView), comment);
        // The officer sees the pending comment's row, but its approve button is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.approvedComment).getVisibility());

        // The approver approves, denies and approves again; the button follows the server's list.
        main = AppHarness.loginOfficer(logoutFromHome(main), "admin@teltero.test", "admin1234");
        details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        RecyclerView comments = details.getView().findViewById(R.id.recView);
        // Each step lists the button text before the click, the expected toast and the button text
        // after. The button goes APPROVE, then DENY, then APPROVE again, and ends showing DENY.
        for (String[] step : new String[][]{{"APPROVE", "Comment approved.", "DENY"}, {"DENY", "Comment denied.", "APPROVE"},
                {"APPROVE", "Comment approved.", "DENY"}}) {
            TextView button = row(comments, comment).findViewById(R.id.approvedComment);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(step[0], button.getText().toString());
            button.performClick();
            AppHarness.waitFor(step[1], () -> step[1].equals(ShadowToast.getTextOfLatestToast())
                    && step[2].equals(AppHarness.text(row(comments, comment), R.id.approvedComment)));
            // Step 3 expects the same toast as step 1, so the old toast is cleared to make the
            // wait see the new one.
            ShadowToast.reset();
        }
        // The commenter line joins the name and the status with a middle dot.
        assertEquals(name + " \u00B7 Approve", AppHarness.text(row(comments, comment), R.id.tvCommenter));

        // api.md §6.4: the farmer now sees the approved comment with his name and may delete it.
        main = AppHarness.loginFarmer(logoutFromHome(main), mobile);
        details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        RecyclerView list = details.getView().findViewById(R.id.recView);
        row = row(list, comment);
        assertTrue(shown(row).contains(name));
        // Only on his own approved comment does the farmer get the delete button, and it asks for
        // confirmation.
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteOpinion).getVisibility());
        row.findViewById(R.id.deleteOpinion).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btnOk).performClick();
        AppHarness.waitFor("the delete to close the dialog", () -> !confirm.isShowing());
        AppHarness.waitFor("the row to go", () -> !shown(list).contains(comment));

        // The server no longer holds it: opened again, the list stays without it.
        main.findViewById(R.id.nav_home).performClick();
        details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        AppHarness.waitFor("the farmer's comment request", () -> !busy(main()));
        assertFalse(shown(details.getView().findViewById(R.id.recView)).contains(comment));
    }

    @Test
    public void officerBackFromHisProfileStillSeesTheFileVideo() {
        AppHarness.prepare();
        MainActivity main = AppHarness.loginOfficer(AppHarness.startApp(), "officer@teltero.test", "officer1234");
        VideoDetails details = openVideo(main, "Cow", "Disease prevention", "Vaccination", "Vaccinating cattle against FMD");
        String video = AppConstant.URL + "uploads/seed/video.mp4";
        // shown adds a newline after each text, so trim leaves just the URL.
        assertEquals(video, shown(details.getView().findViewById(R.id.player_view)).trim());

        // The profile opened from the drawer's header goes over the video; back rebuilds its view.
        AppHarness.openDrawer(main).getHeaderView(0).findViewById(R.id.headerMain).performClick();
        Profile profile = AppHarness.waitForContent(main, Profile.class);
        AppHarness.tapNavigationButton(profile.getView().findViewById(R.id.toolbar));
        // Back returns the same VideoDetails instance. Its view is rebuilt, and the player must
        // show the file again.
        assertEquals(details, AppHarness.waitForContent(main, VideoDetails.class));
        assertEquals(video, shown(details.getView().findViewById(R.id.player_view)).trim());
    }

    @Test
    public void searchPassesOverAVideoWithoutTitle() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.tapTile(main, R.string.learning_video);
        row(list(AppHarness.waitForContent(main, AllVideoType.class)), "Chicken").performClick();
        row(list(AppHarness.waitForContent(main, AllCategory.class)), "Housing").performClick();
        row(list(AppHarness.waitForContent(main, AllTag.class)), "Clean sheds").performClick();
        AllVideoCategory videos = AppHarness.waitForContent(main, AllVideoCategory.class);
        RecyclerView rv = list(videos);
        // The list under Chicken, Housing and Clean sheds has two videos, and the one without a
        // title must not stop the search.
        AppHarness.waitFor("the two videos", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // The query is upper case and still matches, so the match ignores case.
        AppHarness.search(videos, "SHED");
        AppHarness.waitFor("the search", () -> rv.getAdapter().getItemCount() == 1);
        assertTrue(shown(rv).contains("Sweeping the shed floor"));
    }

    @Test
    public void embeddedYoutubeLinkIsListedAndPlayed() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        AppHarness.tapTile(main, R.string.learning_video);
        VideoDetails details = openVideo(main, "Goat", "Feeding", "Feeding kids", "Weaning goat kids");
        FrameLayout youtube = details.getView().findViewById(R.id.playerYoutube);
        AppHarness.waitFor("the YouTube player to load the embedded id",
                () -> youtube.getChildCount() > 0 && "kX3nB8pQ2mE".equals(((TextView) youtube.getChildAt(0)).getText().toString()));
    }

    /** A comment's reply that comes after the dialog was closed is dropped. */
    @Test
    public void commentReplyAfterTheDialogClosedIsDropped() throws Exception {
        AppHarness.prepare();
        MainActivity main = AppHarness.loginNewFarmer("Video Farmer Karim", "01744000002");
        VideoDetails details = openVideo(main, "Cow", "Feeding", "Balanced ration", YOUTUBE);
        details.getView().findViewById(R.id.etFeedback).performClick();
        AppHarness.waitFor("the comment dialog", () -> dialog(main()) != null && dialog(main()).getView() != null);
        View input = dialog(main).getView();
        // The nanoTime suffix makes the text unique, so the server check matches only this
        // submission.
        String comment = "Clean water every day " + System.nanoTime();
        ((EditText) input.findViewById(R.id.etComment)).setText(comment);

        // Submit and then close with nOBtn inside the block passed to beforeAnyReply, so the
        // dialog is gone before the submit's reply is handled.
        AppHarness.beforeAnyReply(() -> {
            input.findViewById(R.id.commentSubmit).performClick();
            input.findViewById(R.id.nOBtn).performClick();
            ShadowLooper.idleMainLooper();
        });
        String admin = AppHarness.officerToken("admin@teltero.test", "admin1234");
        // The admin's listing for video 1 shows the comment once the server has stored it, so its
        // reply has been sent.
        AppHarness.waitFor("the comment on the server", () -> AppHarness.onServer("api/admin/videos/1", admin, comment));
        // Lets the late reply be handled. The dialog must stay closed, with no new instance added
        // under "TAG".
        AppHarness.idleFor(1000);
        assertNull(dialog(main));
    }

    /** From AllVideoType (already opened) through category and tag to the video, searching for it. */
    private static VideoDetails openVideo(MainActivity main, String animal, String category, String tag, String title) {
        // Opens the list from the bottom bar unless AllVideoType is already the content.
        if (!(AppHarness.content(main) instanceof AllVideoType)) {
            main.findViewById(R.id.nav_learn).performClick();
        }
        row(list(AppHarness.waitForContent(main, AllVideoType.class)), animal).performClick();
        AllCategory categories = AppHarness.waitForContent(main, AllCategory.class);
        // The category screen's toolbar title is the animal that was tapped.
        assertEquals(animal, ((Toolbar) categories.getView().findViewById(R.id.toolbar)).getTitle().toString());
        row(list(categories), category).performClick();
        row(list(AppHarness.waitForContent(main, AllTag.class)), tag).performClick();
        AllVideoCategory videos = AppHarness.waitForContent(main, AllVideoCategory.class);
        RecyclerView rv = list(videos);
        // Waits until the title appears unfiltered before any search is typed.
        row(rv, title);
        SearchView search = (SearchView) ((Toolbar) videos.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // A query that matches nothing must empty the list, which shows the search filters rather
        // than only scrolls.
        search.setQuery("no such video", false);
        AppHarness.waitFor("the search to empty the list", () -> !shown(rv).contains(title));
        // Characters 2 to 11 of the title, in upper case, form the query. For YOUTUBE that is
        // "BALANCED R". The title must have at least 12 characters, or substring throws.
        search.setQuery(title.substring(2, 12).toUpperCase(), false);
        row(rv, title).performClick();
        return AppHarness.waitForContent(main, VideoDetails.class);
    }

    private static MainActivity main() {
        return MainActivity.getInstance();
    }

    /** Back to the home screen, and logs out there. */
    private static MainActivity logoutFromHome(MainActivity main) {
        main.findViewById(R.id.nav_home).performClick();
        AppHarness.waitForContent(main, HomeDash.class);
        return AppHarness.logout(main);
    }

    private static boolean busy(MainActivity main) {
        Fragment f = AppHarness.content(main);
        // A visible pbVideoDetails means a request is still open. This only works when the current
        // content is VideoDetails, whose view has that bar.
        return f.getView().findViewById(R.id.pbVideoDetails).getVisibility() == View.VISIBLE;
    }

    private static androidx.fragment.app.DialogFragment dialog(MainActivity main) {
        // Returns null when no fragment is under "TAG", which is how the tests see that the
        // comment dialog is closed.
        return (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    private static RecyclerView list(Fragment f) {
        // Every list screen in the chain uses the id rcvAllVideoType for its RecyclerView.
        return f.getView().findViewById(R.id.rcvAllVideoType);
    }

    /** The row of the list that shows the text, once the list has been laid out. */
    private static View row(RecyclerView rv, String text) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        AppHarness.waitFor("a row \"" + text + "\"", () -> {
            // Laying the list out first makes its child views exist. The first child whose texts
            // contain the given text, as a substring, is returned.
            shown(rv);
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (shown(rv.getChildAt(i)).contains(text)) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The texts a view shows (a RecyclerView is laid out first). */
    private static String shown(View v) {
        if (v instanceof RecyclerView) {
            AppHarness.layOut((RecyclerView) v);
        }
        // Only this view's own visibility is checked. Because the method recurses, a hidden parent
        // still hides all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews, so their labels are collected too, each followed by a newline.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
