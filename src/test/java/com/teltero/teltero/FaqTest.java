package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.teltero.teltero.AppHarness.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.teltero.teltero.fragment.FaqDetails;
import com.teltero.teltero.fragment.FrequentlyQuestion;
import com.teltero.teltero.fragment.Question;
import com.teltero.teltero.utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import teltero.server.ServerStandIn;


/** Job 11: the FAQ list (paged, searchable), its details, the media viewer and the ask button. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    private static final String MOBILE = "01755000001";

    /** A farmer pages to the end of the FAQ, finds an entry by search, reads it and asks his own question. */
    @Test
    public void farmerReadsFaqAndAsks() throws Exception {
        AppHarness.prepare();
        MainActivity main = AppHarness.loginNewFarmer("Faq Farmer", MOBILE);
        FaqDetails details = openEntry(main, "MILK", "How much milk should a cross-bred cow give?");

        assertTrue(text(details, R.id.tvAsking).contains("How much milk should a cross-bred cow give?"));
        assertTrue(text(details, R.id.tvFaqDesc).contains("My cow gives 4 litres a day."));
        assertTrue(text(details, R.id.tvAnswer).contains("Feed her well and she can give 8 to 12 litres."));
        AppHarness.click(details, R.id.btnQSubmit);
        Question question = AppHarness.waitForContent(main, Question.class);
        assertEquals(main.getString(R.string.send_problem), text(question, R.id.tvTitleApp));
    }

    /** On page 1 alone, a search shows just its matches (no later page mixed in); clearing it shows page 1 whole. */
    @Test
    public void searchOnFirstPageShowsOnlyItsMatches() {
        AppHarness.prepare();
        FrequentlyQuestion faq = firstPage(AppHarness.startApp());
        RecyclerView rv = faq.getView().findViewById(R.id.rcvAllQuestion);
        AppHarness.search(faq, "goat");
        AppHarness.waitFor("the matches", () -> rv.getAdapter().getItemCount() == 4);
        AppHarness.idleFor(1000);
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 1; i < 4; i++) {
            assertTrue(text(AppHarness.row(rv, i), R.id.tvFaqTitle).toLowerCase().contains("goat"));
        }
        AppHarness.search(faq, "");
        AppHarness.waitFor("page 1 whole", () -> rv.getAdapter().getItemCount() == 11);
    }

    /** A page refused on the way (an error status, then a proxy's page) loads on the next scroll; the second shows the connection error. */
    @Test
    public void lostPageLoadsOnTheNextScroll() {
        AppHarness.prepare();
        MainActivity main = AppHarness.startApp();
        RecyclerView rv = firstPage(main).getView().findViewById(R.id.rcvAllQuestion);
        try {
            ServerStandIn.outage(503);
            AppHarness.scrollToEnd(rv);
            AppHarness.idleFor(1500);
            ServerStandIn.outage(200);
            scrollAgain(rv);
            AppHarness.waitFor("the connection error", () -> ShadowDialog.getLatestDialog() != null && main.getString(R.string.internet_error)
                    .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertDesc)));
        } finally {
            ServerStandIn.outage(0);
        }
        ShadowDialog.getLatestDialog().dismiss();
        scrollAgain(rv);
        AppHarness.waitFor("FAQ page 2", () -> rv.getAdapter().getItemCount() == 13);
    }

    /** Opens the FAQ from the bottom navigation and waits for its first page (10 entries and the loader). */
    private static FrequentlyQuestion firstPage(MainActivity main) {
        main.mBottomNav.setSelectedItemId(R.id.nav_faq);
        FrequentlyQuestion faq = AppHarness.waitForContent(main, FrequentlyQuestion.class);
        RecyclerView rv = faq.getView().findViewById(R.id.rcvAllQuestion);
        AppHarness.waitFor("FAQ page 1", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        return faq;
    }

    /** A guest (no ask buttons) opens an entry's image with zoom, its YouTube and file videos, and plays its audio. */
    @Test
    public void guestOpensFaqMedia() {
        AppHarness.prepare();
        // the host's part: the audio the server serves is playable (5 s long)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConstant.URL + "uploads/seed/audio.wav"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity main = AppHarness.startApp();

        FaqDetails details = openEntry(main, "milk", "How much milk should a cross-bred cow give?");
        assertEquals(View.GONE, details.getView().findViewById(R.id.btnQSubmit).getVisibility());
        details.getView().findViewById(R.id.ivImage).performClick();
        View viewer = viewer(details);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imgFaqView).getVisibility());
        viewer.findViewById(R.id.btnZoomIn).performClick();
        assertNotNull(viewer.findViewById(R.id.imgFaq).getAnimation());
        back(main, details);

        // A watch link, and an embedded one whose id is its last path segment.
        for (String[] entry : new String[][]{{"mastitis", "How do I spot mastitis?", "aqz-KE-bpKQ"},
                {"winter", "What do goats eat in winter?", "kX3nB8pQ2mE"}}) {
            FaqDetails shown = openEntry(main, entry[0], entry[1]);
            shown.getView().findViewById(R.id.playView).performClick();
            viewer(shown);
            DialogFragment dialog = (DialogFragment) shown.getChildFragmentManager().findFragmentByTag("FaqViewDialog");
            AppHarness.waitFor("the YouTube player", () -> {
                Fragment youtube = dialog.getChildFragmentManager().findFragmentById(R.id.youtubePlayerView);
                return youtube != null && youtube.getView() != null && entry[2].contentEquals(((TextView) youtube.getView()).getText());
            });
            back(main, shown);
        }

        details = openEntry(main, "not eat", "Why does my cow not eat?");
        details.getView().findViewById(R.id.playView).performClick();
        View player = viewer(details).findViewById(R.id.playerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(AppConstant.URL + "uploads/seed/video.mp4", ((TextView) ((android.view.ViewGroup) player).getChildAt(0)).getText().toString());
        back(main, details);

        details = openEntry(main, "dewormed", "When should calves be dewormed?");
        details.getView().findViewById(R.id.playSound).performClick();
        viewer = viewer(details);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.audioFaqView).getVisibility());
        viewer.findViewById(R.id.btnStartBtn).performClick();
        assertEquals("0:5", text(viewer, R.id.tv_maxTimeView));
        assertTrue(viewer.findViewById(R.id.btnPauseBtn).isEnabled());
        viewer.findViewById(R.id.btnPauseBtn).performClick();
        assertTrue(viewer.findViewById(R.id.btnStartBtn).isEnabled());
    }

    /**
     * The audio's start waits for its stream (and stays off when it can't load), the playing audio's
     * polling stops with the viewer, and a file video plays again after the app comes back from the background.
     */
    @Test
    public void viewerWaitsForAudioStopsPollingAndBringsVideoBack() throws Exception {
        AppHarness.prepare();
        DataSource audio = DataSource.toDataSource(AppConstant.URL + "uploads/seed/audio.wav");
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(5000, 1000));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppHarness.waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = app.get();

        FaqDetails details = openEntry(main, "dewormed", "When should calves be dewormed?");
        details.getView().findViewById(R.id.playSound).performClick();
        View start = viewer(details).findViewById(R.id.btnStartBtn);
        assertFalse("start waits for the stream", start.isEnabled());
        AppHarness.waitFor("the stream", start::isEnabled);
        start.performClick();
        AppHarness.idleFor(200);
        assertTrue(polling());
        back(main, details);
        AppHarness.idleFor(200);
        assertFalse("no polling once closed", polling());

        ShadowMediaPlayer.addException(audio, new IOException("unreachable"));
        details = openEntry(main, "calves", "When should calves be dewormed?");
        details.getView().findViewById(R.id.playSound).performClick();
        View failed = viewer(details).findViewById(R.id.btnStartBtn);
        AppHarness.idleFor(1500);
        assertFalse(failed.isEnabled());
        back(main, details);

        details = openEntry(main, "not eat", "Why does my cow not eat?");
        details.getView().findViewById(R.id.playView).performClick();
        PlayerView video = viewer(details).findViewById(R.id.playerView);
        app.pause().stop().saveInstanceState(new Bundle());
        app.restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Player.STATE_READY, video.getPlayer().getPlaybackState());
        assertTrue(video.getPlayer().getPlayWhenReady());
    }

    /** Whether the main looper holds the audio viewer's seek-bar polling. */
    private static boolean polling() {
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getSimpleName().equals("UpdateSeekBarThread")) {
                return true;
            }
        }
        return false;
    }

    /** From the FAQ (bottom navigation, or the list already shown): pages to the end, searches and opens the entry. */
    private static FaqDetails openEntry(MainActivity main, String query, String title) {
        if (!(AppHarness.content(main) instanceof FrequentlyQuestion)) {
            main.mBottomNav.setSelectedItemId(R.id.nav_faq);
        }
        FrequentlyQuestion faq = AppHarness.waitForContent(main, FrequentlyQuestion.class);
        boolean farmer = !AppHarness.stored(main, "TOKEN").isEmpty();
        assertEquals(farmer ? View.VISIBLE : View.GONE, faq.getView().findViewById(R.id.btnQuestion).getVisibility());
        RecyclerView rv = faq.getView().findViewById(R.id.rcvAllQuestion);
        AppHarness.waitFor("FAQ page 1", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 11);
        AppHarness.scrollToEnd(rv);
        AppHarness.waitFor("FAQ page 2 after scrolling to the end", () -> rv.getAdapter().getItemCount() == 13);
        AppHarness.waitFor("the list laid out", () -> !rv.isLayoutRequested());
        assertTrue("the list went back to the top", ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        AppHarness.search(faq, query);
        AppHarness.waitFor("one FAQ for " + query, () -> rv.getAdapter().getItemCount() == 2);
        View row = AppHarness.waitForRow(rv, 1);
        assertEquals(title, text(row, R.id.tvFaqTitle));
        row.performClick();
        return AppHarness.waitForContent(main, FaqDetails.class);
    }

    /** Swipes back a little and then to the end again, as a user does to ask for the next page once more. */
    private static void scrollAgain(RecyclerView rv) {
        rv.scrollBy(0, -300);
        AppHarness.scrollToEnd(rv);
    }

    /** The viewer dialog's view once shown. */
    private static View viewer(FaqDetails details) {
        AppHarness.waitFor("the media viewer", () -> {
            Fragment f = details.getChildFragmentManager().findFragmentByTag("FaqViewDialog");
            return f != null && f.getView() != null;
        });
        return details.getChildFragmentManager().findFragmentByTag("FaqViewDialog").getView();
    }

    /** Closes the viewer and goes back to the list with the toolbar's back arrow. */
    private static void back(MainActivity main, FaqDetails details) {
        View viewer = viewer(details);
        viewer.findViewById(R.id.btnBack).performClick();
        AppHarness.tapNavigationButton(details.getView().findViewById(R.id.toolbar));
        AppHarness.waitForContent(main, FrequentlyQuestion.class);
    }
}
