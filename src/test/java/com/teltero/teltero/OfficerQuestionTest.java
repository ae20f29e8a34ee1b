/*
 * Drives the officer's question screens end to end under Robolectric, checking both the UI and
 * what the server then holds. A farmer account is made and questions are posted, through the app
 * in askAsFarmer or directly with post. An officer then logs in, finds a question in QuestionList
 * with the toolbar search, and answers it in QwAnswerDetails or forwards it in QuestionForward.
 * Toasts, field errors and row contents are asserted on screen, and officerQuestions reads the
 * server's first page back as raw JSON. Every title ends in System.nanoTime(), so a search by
 * title leaves exactly one row even when earlier questions share the same words.
 */
package com.teltero.teltero;

import static com.teltero.teltero.AppHarness.click;
import static com.teltero.teltero.AppHarness.logout;
import static com.teltero.teltero.AppHarness.row;
import static com.teltero.teltero.AppHarness.tapTile;
import static com.teltero.teltero.AppHarness.text;
import static com.teltero.teltero.AppHarness.type;
import static com.teltero.teltero.AppHarness.waitFor;
import static com.teltero.teltero.AppHarness.waitForContent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.teltero.teltero.fragment.AllNotification;
import com.teltero.teltero.fragment.MyQuestion;
import com.teltero.teltero.fragment.Question;
import com.teltero.teltero.fragment.QuestionDetails;
import com.teltero.teltero.fragment.QuestionForward;
import com.teltero.teltero.fragment.QuestionList;
import com.teltero.teltero.fragment.QwAnswerDetails;
import com.teltero.teltero.model.Tiny;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import teltero.server.ServerStandIn;

/** Jobs 13 (officer questions: list, answer, forward) and 15 (notifications). */
@RunWith(RobolectricTestRunner.class)
public class OfficerQuestionTest {
    /**
     * Login emails for the officer and the admin; each login call below passes the matching
     * password literally.
     */
    private static final String OFFICER = "officer@teltero.test", ADMIN = "admin@teltero.test";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state AppHarness.prepare sets up
        // rather than from the previous test's screens.
        AppHarness.prepare();
    }

    @Test
    public void officerForwardsQuestionToAdminWhoSeesIt() throws Exception {
        // The nanoTime suffix keeps the title unique, which searchAndOpen needs because it expects
        // one matching row.
        String title = "Cow stopped eating " + System.nanoTime();
        // askAsFarmer leaves the farmer logged in on the app; logout ends that session and
        // loginOfficer starts the officer's from its result.
        MainActivity main = AppHarness.loginOfficer(logout(askAsFarmer("01766000010", title)), OFFICER, "officer1234");
        QwAnswerDetails details = openQuestion(main, title);
        assertTrue(text(details, R.id.tvQuestion).contains(title));
        // askAsFarmer names the farmer from the last two digits of the mobile: substring(9) of an
        // eleven-digit number ending in 10 gives "10", hence "Farmer 10".
        assertEquals("Farmer 10", text(details, R.id.tvFarmerName));

        QuestionForward forward = openForward(main, details);
        // Row 0 of the superiors list is checked by name and then tapped, which selects it as the
        // forward target.
        View top = row(forward.getView().findViewById(R.id.rcvForward), 0);
        assertEquals("Rahima Akter", text(top, R.id.textName));
        top.performClick();
        type(forward, R.id.etOpinion, "Needs a vet visit");
        click(forward, R.id.btn2Higher);
        // QwAnswerDetails returning to flContent is the sign that the forward's reply has been
        // handled.
        waitFor("the forward", () -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof QwAnswerDetails);
        assertEquals("The question has been forwarded to Rahima Akter.", ShadowToast.getTextOfLatestToast());
        // The server's first page comes back as JSON text, so contains() on the title checks that
        // the question left the officer's list.
        assertFalse("no longer the officer's", officerQuestions(main).contains(title));

        // The admin logs in after the officer logs out; openQuestion must find the forwarded
        // question in the admin's own list.
        MainActivity admin = AppHarness.loginOfficer(logout(main), ADMIN, "admin1234");
        assertTrue(text(openQuestion(admin, title), R.id.tvQuestion).contains(title));
    }

    @Test
    public void listAfterAForwardShowsOnlyWhatTheServerGives() throws Exception {
        String title = "Buffalo limping " + System.nanoTime();
        MainActivity farmer = askAsFarmer("01766000014", title);
        // A second question that is not forwarded, so the officer's list still has a row of its
        // own after the forward.
        post(AppHarness.stored(farmer, "TOKEN"), "Buffalo not eating " + System.nanoTime()); // one that stays
        MainActivity main = AppHarness.loginOfficer(logout(farmer), OFFICER, "officer1234");
        QuestionForward forward = openForward(main, openQuestion(main, title));
        row(forward.getView().findViewById(R.id.rcvForward), 0).performClick();
        type(forward, R.id.etOpinion, "Please see");
        click(forward, R.id.btn2Higher);
        QwAnswerDetails details = waitForContent(main, QwAnswerDetails.class);
        // Going back through the toolbar rebuilds QuestionList, so the rows checked below come
        // from a fresh load.
        AppHarness.tapNavigationButton(details.getView().findViewById(R.id.toolbar));
        RecyclerView rv = waitForContent(main, QuestionList.class).getView().findViewById(R.id.rcvAllVideoType);
        waitFor("the questions", () -> rv.getAdapter() != null);
        // titles skips the header row 0 and reads every question row that is left.
        assertFalse("the forwarded question is listed", titles(rv).contains(title));
    }

    @Test
    public void answerStoresTheChosenDisease() throws Exception {
        String title = "Cow udder swollen " + System.nanoTime();
        MainActivity main = AppHarness.loginOfficer(logout(askAsFarmer("01766000015", title)), OFFICER, "officer1234");
        QwAnswerDetails details = openQuestion(main, title);
        Spinner diseases = details.getView().findViewById(R.id.spDisease);
        waitFor("the diseases", () -> diseases.getOnItemSelectedListener() != null);
        // Index 2 of the disease spinner; the asserts below expect it to show Mastitis and to be
        // stored on the server as disease_id 2.
        diseases.setSelection(2);
        assertEquals("Mastitis", ((Tiny) diseases.getSelectedItem()).getDisease_name());
        // Spinner selection callbacks are delivered after setSelection returns, so the looper is
        // idled before typing the answer.
        AppHarness.idleFor(300);
        type(details, R.id.etQWithAnswer, "Milk her out often and call a vet");
        click(details, R.id.btnQWithAns);
        // A completed answer sends the app back to QuestionList; waiting for it ensures the server
        // has the answer before it is read.
        waitFor("the answer", () -> AppHarness.content(main) instanceof QuestionList);
        JsonObject answered = null;
        // The admin problems reply wraps its list as original.data; the loop keeps the question
        // whose title matches this run's.
        for (JsonElement q : JsonParser.parseString(officerQuestions(main)).getAsJsonObject().getAsJsonObject("original").getAsJsonArray("data")) {
            if (title.equals(q.getAsJsonObject().get("title").getAsString())) answered = q.getAsJsonObject();
        }
        // Selection index 2 must come back as disease_id 2, so the id is taken from the chosen
        // item, not from a default.
        assertEquals(2, answered.getAsJsonObject("answer").get("disease_id").getAsInt());
    }

    @Test
    public void incompleteAnswerAndForwardAreRefused() throws Exception {
        String title = "Goat coughing " + System.nanoTime();
        MainActivity main = AppHarness.loginOfficer(logout(askAsFarmer("01766000011", title)), OFFICER, "officer1234");
        QwAnswerDetails details = openQuestion(main, title);
        // Tapping answer with an empty answer field sets the ans_question error on that field and
        // sends nothing.
        click(details, R.id.btnQWithAns);
        assertEquals(main.getString(R.string.ans_question),
                String.valueOf(((EditText) details.getView().findViewById(R.id.etQWithAnswer)).getError()));

        QuestionForward forward = openForward(main, details);
        type(forward, R.id.etOpinion, "Please check");
        // No superior row was tapped, so the forward is refused with the forward_to toast, the
        // screen stays and the question stays with the officer.
        click(forward, R.id.btn2Higher);
        assertEquals(main.getString(R.string.forward_to), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHarness.content(main) instanceof QuestionForward);
        assertTrue("still the officer's", officerQuestions(main).contains(title));
    }

    @Test
    public void notificationsLeadToTheQuestionAndItsAnswer() throws Exception {
        String mobile = "01766000012", title = "Calf has fever " + System.nanoTime();
        MainActivity main = AppHarness.loginOfficer(logout(askAsFarmer(mobile, title)), OFFICER, "officer1234");
        // notification opens the notifications tile and fails unless a row names this question;
        // the farmer's name comes from the mobile's last two digits.
        View note = notification(main, title);
        assertEquals("Farmer 12", text(note, R.id.tvNameFarUser));
        // Tapping the notification leads to QuestionList, not to the question itself, so
        // searchAndOpen still has to find it.
        note.performClick();
        waitForContent(main, QuestionList.class);
        QwAnswerDetails details = searchAndOpen(main, title);
        Spinner diseases = details.getView().findViewById(R.id.spDisease);
        waitFor("the diseases", () -> diseases.getOnItemSelectedListener() != null);
        // Disease index 1 is chosen only so the answer form is complete; no stored id is checked
        // here.
        diseases.setSelection(1);
        type(details, R.id.etQWithAnswer, "Give plenty of water and paracetamol");
        click(details, R.id.btnQWithAns);
        waitFor("the answer", () -> AppHarness.content(main) instanceof QuestionList);
        assertEquals("The answer has been sent to the farmer.", ShadowToast.getTextOfLatestToast());

        // The farmer logs back in with the same mobile; the answer must reach him as a
        // notification that opens QuestionDetails.
        MainActivity farmer = AppHarness.loginFarmer(logout(main), mobile);
        notification(farmer, title).performClick();
        QuestionDetails question = waitForContent(farmer, QuestionDetails.class);
        // The answer text may arrive after the screen is shown, so the test waits until it
        // appears.
        waitFor("the answer shown", () -> text(question, R.id.ans_to_question).contains("Give plenty of water"));
    }

    @Test
    public void questionListLoadsLaterPagesAndSearchesThem() throws Exception {
        String mobile = "01766000013", oldest = "Sheep limping " + System.nanoTime();
        MainActivity main = AppHarness.loginNewFarmer("Farmer 13", mobile);
        String token = AppHarness.stored(main, "TOKEN");
        // Eleven questions, i from 0 to 10; the first posted is the oldest and so sits last in the
        // officer's list.
        for (int i = 0; i <= 10; i++) post(token, i == 0 ? oldest : "Herd question " + i); // more than a page

        MainActivity officer = AppHarness.loginOfficer(logout(main), OFFICER, "officer1234");
        tapTile(officer, R.string.question_list);
        RecyclerView rv = waitForContent(officer, QuestionList.class).getView().findViewById(R.id.rcvAllVideoType);
        waitFor("the first page", () -> rv.getAdapter() != null);
        // Eleven adapter items: the header row plus a first page of ten questions, so the oldest
        // one is not yet loaded.
        assertEquals(11, rv.getAdapter().getItemCount());
        // Scrolls to the end until the oldest title is loaded; each pass must add items, and the
        // bound of 20 fails the test instead of looping forever.
        for (int pages = 1; !titles(rv).contains(oldest); pages++) {
            // Copied into a local each pass so the lambda below can compare against the count
            // before the scroll.
            int count = rv.getAdapter().getItemCount();
            assertTrue("more pages than questions", pages < 20);
            AppHarness.scrollToEnd(rv);
            waitFor("the next page", () -> rv.getAdapter().getItemCount() > count);
        }
        // The search must find the oldest question among the rows loaded from later pages.
        searchForOne(AppHarness.content(officer), oldest);
    }

    @Test
    public void reusedRowOfAFarmerWithoutPhotoShowsNoOtherPhoto() throws Exception {
        String plain = "Cow without photo " + System.nanoTime(), photo = "Cow with photo " + System.nanoTime();
        // Farmer 27 is registered without logging in; Farmer 26 then posts the question without a
        // photo, before 27 logs in, sets a photo and posts.
        AppHarness.registerFarmer("Farmer 27", "01766000027");
        MainActivity main = AppHarness.loginNewFarmer("Farmer 26", "01766000026");
        post(AppHarness.stored(main, "TOKEN"), plain);
        main = AppHarness.loginFarmer(logout(main), "01766000027");
        String token = AppHarness.stored(main, "TOKEN");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 blank bitmap compressed to PNG bytes in memory serves as the profile photo.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Uploads the photo through the farmer profile update endpoint as a multipart form, with
        // the farmer's token in the token header.
        AppHarness.callServer("api/farmer/profile/update", "token", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", "Farmer 27").addFormDataPart("image", "me.png",
                        RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build());
        post(token, photo);

        MainActivity officer = AppHarness.loginOfficer(logout(main), OFFICER, "officer1234");
        tapTile(officer, R.string.title_notification);
        Fragment notes = waitForContent(officer, AllNotification.class);
        // The same recycling check runs on the notifications list and then on the question list,
        // each with its own title and image view ids.
        assertReuseDropsPhoto(notes.getView().findViewById(R.id.rcvAllVideoType), R.id.tvNotificationTitle, R.id.ivNotificationProfile, photo, plain);
        AppHarness.tapNavigationButton(notes.getView().findViewById(R.id.toolbar));
        tapTile(officer, R.string.question_list);
        RecyclerView rv = waitForContent(officer, QuestionList.class).getView().findViewById(R.id.rcvAllVideoType);
        waitFor("the questions", () -> rv.getAdapter() != null);
        assertReuseDropsPhoto(rv, R.id.tvQuestionTitle, R.id.ivFarmer, photo, plain);
    }

    /** Binds the row showing the photo to the other item, as a scroll that reuses it does: it must look as that item's own row. */
    private static void assertReuseDropsPhoto(RecyclerView rv, int title, int image, String photo, String plain) {
        // row(rv, id, text) finds the row whose view with that id shows the given text; reused
        // starts as the photo row, own as the plain one.
        View reused = row(rv, title, photo), own = row(rv, title, plain);
        ImageView shown = reused.findViewById(image);
        // The plain farmer's row shows the image used when there is no photo; it is the baseline
        // the reused row must match.
        Drawable none = ((ImageView) own.findViewById(image)).getDrawable();
        // Waits until the photo row shows something other than the baseline, i.e. the photo has
        // loaded, so the check below means something.
        waitFor("the farmer's photo", () -> !sameImage(shown.getDrawable(), none));
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(rv.getChildViewHolder(reused), rv.getChildAdapterPosition(own));
        assertEquals(plain, text(reused, title));
        // After the rebind the image view must match the baseline, not still hold the other
        // farmer's photo.
        assertTrue("the other farmer's photo stays", sameImage(shown.getDrawable(), none));
    }

    private static boolean sameImage(Drawable a, Drawable b) {
        // True only when both are BitmapDrawables whose bitmaps match pixel for pixel by
        // Bitmap.sameAs; a null or any other drawable type gives false.
        return a instanceof BitmapDrawable && b instanceof BitmapDrawable && ((BitmapDrawable) a).getBitmap().sameAs(((BitmapDrawable) b).getBitmap());
    }

    /** The officer goes back while a forward, then an answer, is on its way; each reply then finds its screen gone. */
    @Test
    public void leavingBeforeTheReplyIsSafe() throws Exception {
        String title = "Heifer bloated " + System.nanoTime(), other = "Heifer limping " + System.nanoTime();
        MainActivity farmer = askAsFarmer("01766000017", title);
        post(AppHarness.stored(farmer, "TOKEN"), other);
        MainActivity main = AppHarness.loginOfficer(logout(farmer), OFFICER, "officer1234");
        QuestionForward forward = openForward(main, openQuestion(main, title));
        row(forward.getView().findViewById(R.id.rcvForward), 0).performClick();
        type(forward, R.id.etOpinion, "Please see");
        // performClick rather than click, so nothing waits for the reply; back is pressed while
        // the forward is still on its way.
        forward.getView().findViewById(R.id.btn2Higher).performClick();
        main.onBackPressed();
        // Idling lets the forward's reply arrive after its screen has gone, which must not crash
        // the app.
        AppHarness.idleFor(1500);
        QwAnswerDetails details = waitForContent(main, QwAnswerDetails.class);
        // The question leaving the officer's list shows the server did take the forward even
        // though the screen was gone.
        assertFalse("not forwarded", officerQuestions(main).contains(title));

        AppHarness.tapNavigationButton(details.getView().findViewById(R.id.toolbar));
        waitForContent(main, QuestionList.class);
        QwAnswerDetails answer = searchAndOpen(main, other);
        Spinner diseases = answer.getView().findViewById(R.id.spDisease);
        waitFor("the diseases", () -> diseases.getOnItemSelectedListener() != null);
        diseases.setSelection(1);
        AppHarness.idleFor(300);
        type(answer, R.id.etQWithAnswer, "Rest her leg");
        // Same pattern for an answer: send, then leave at once before the reply comes.
        answer.getView().findViewById(R.id.btnQWithAns).performClick();
        main.onBackPressed();
        AppHarness.idleFor(1500);
        // The late reply must not move the app off QuestionList, and the server must hold the
        // answer text among the officer's questions.
        assertTrue(AppHarness.content(main) instanceof QuestionList);
        assertTrue("not answered", officerQuestions(main).contains("Rest her leg"));
    }

    /**
     * A filtered list: a page lost on the way loads on the next scroll, keeps the list's place and
     * the filter, and clearing the search shows every row; after the last page and a question
     * opened and left, paging starts again.
     */
    @Test
    public void questionListPagesKeepPlaceAndFilter() throws Exception {
        // A unique tag, so the search below matches only this test's questions.
        String tag = "Herd" + System.nanoTime();
        MainActivity main = AppHarness.loginNewFarmer("Farmer 16", "01766000016");
        String token = AppHarness.stored(main, "TOKEN");
        // oldest first: the later page gets the first ten (five tagged), the first page the last ten (eight tagged)
        for (int i = 0; i < 20; i++) post(token, (i < 10 ? i % 2 == 0 : i < 18) ? tag + " question " + i : "Barn question " + i);
        MainActivity officer = AppHarness.loginOfficer(logout(main), OFFICER, "officer1234");
        tapTile(officer, R.string.question_list);
        QuestionList list = waitForContent(officer, QuestionList.class);
        RecyclerView rv = list.getView().findViewById(R.id.rcvAllVideoType);
        waitFor("the first page", () -> rv.getAdapter() != null);
        AppHarness.search(list, tag);
        // Nine items: the header plus the eight tagged questions of the first page.
        waitFor("the first page's matches", () -> rv.getAdapter().getItemCount() == 9);
        try {
            // The finally block turns the outage off again, so a failure here cannot leave the
            // server broken for later steps and tests.
            ServerStandIn.outage(200); // a proxy's page instead of the server's reply
            AppHarness.scrollToEnd(rv);
            // The failed page load must show the internet_error dialog, read from its alertDesc
            // view.
            waitFor("the connection error", () -> ShadowDialog.getLatestDialog() != null && officer.getString(R.string.internet_error)
                    .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertDesc)));
        } finally {
            ServerStandIn.outage(0);
        }
        // The dialog is dismissed so the retry below reaches the list.
        ShadowDialog.getLatestDialog().dismiss();
        // The list is already at its end, so it is scrolled back and forth to ask for the lost
        // page again.
        scrollAgain(rv);
        waitFor("the next page", () -> rv.getAdapter().getItemCount() != 9);
        // A short idle lets a second, duplicate append show up before the count is checked.
        AppHarness.idleFor(500);
        // Fourteen is the nine already shown plus the five tagged questions of the next page, so
        // the filter held for the new rows.
        assertEquals("the next page's matches only", 14, rv.getAdapter().getItemCount());
        waitFor("the list laid out", () -> !rv.isLayoutRequested());
        // A first visible position above 0 shows the list kept its place instead of jumping back
        // to the top.
        assertTrue("the list went back to the top", ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        AppHarness.search(list, "");
        // Twenty-one is the header plus all twenty questions of both pages once the filter is
        // cleared.
        waitFor("every row of both pages", () -> rv.getAdapter().getItemCount() == 21);

        int count;
        // Keeps scrolling until one pass adds no rows, which means the last page has been loaded.
        do {
            count = rv.getAdapter().getItemCount();
            scrollAgain(rv);
            AppHarness.idleFor(1000);
        } while (rv.getAdapter().getItemCount() > count);
        // Row 1 is the first question after the header; opening and leaving it rebuilds the list.
        row(rv, 1).performClick();
        AppHarness.tapNavigationButton(waitForContent(officer, QwAnswerDetails.class).getView().findViewById(R.id.toolbar));
        RecyclerView again = waitForContent(officer, QuestionList.class).getView().findViewById(R.id.rcvAllVideoType);
        // The rebuilt list starts again from the first page: header plus ten.
        waitFor("the first page again", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 11);
        AppHarness.scrollToEnd(again);
        // Paging must work again even though the last page had been reached before.
        waitFor("the next page again", () -> again.getAdapter().getItemCount() > 11);
    }

    /** Swipes back a little and then to the end again, as a user does to ask for the next page once more. */
    private static void scrollAgain(RecyclerView rv) {
        // Moves up 300 pixels, so the scroll to the end that follows counts as a new one.
        rv.scrollBy(0, -300);
        AppHarness.scrollToEnd(rv);
    }

    /** A farmer registers, logs in and asks through MyQuestion -> Question; returns his MainActivity. */
    private MainActivity askAsFarmer(String mobile, String title) throws Exception {
        // The name uses the mobile's last two digits, e.g. "Farmer 10" for a number ending in 10,
        // as the tests assert.
        MainActivity main = AppHarness.loginNewFarmer("Farmer " + mobile.substring(9), mobile);
        tapTile(main, R.string.my_question);
        click(waitForContent(main, MyQuestion.class), R.id.btnQuestion);
        Question question = waitForContent(main, Question.class);
        Spinner animals = question.getView().findViewById(R.id.spAnimal);
        // The animal spinner gets its listener once the animals have loaded; choosing one earlier
        // would not stick.
        waitFor("the animals", () -> animals.getOnItemSelectedListener() != null);
        AppHarness.chooseAnimal(question, "Cow");
        type(question, R.id.autoProblemName, title);
        type(question, R.id.etDetailsNote, "Since yesterday, with a dry nose.");
        click(question, R.id.btnSendQuestion);
        // Returning to MyQuestion signals that the question was sent and accepted.
        waitFor("the question sent", () -> AppHarness.content(main) instanceof MyQuestion);
        return main;
    }

    /** The forward button -> QuestionForward, once its superiors are listed. */
    private static QuestionForward openForward(MainActivity main, QwAnswerDetails details) {
        click(details, R.id.btnForward);
        QuestionForward forward = waitForContent(main, QuestionForward.class);
        RecyclerView superiors = forward.getView().findViewById(R.id.rcvForward);
        // The adapter is only set once the superiors have been fetched, so rows can be tapped
        // after this.
        waitFor("the superiors", () -> superiors.getAdapter() != null);
        return forward;
    }

    /** The notifications tile -> AllNotification; the row naming the question. */
    private static View notification(MainActivity main, String title) {
        tapTile(main, R.string.title_notification);
        RecyclerView rv = waitForContent(main, AllNotification.class).getView().findViewById(R.id.rcvAllVideoType);
        View note = row(rv, R.id.tvNotificationTitle, title);
        // Fails with the title when no row shows it, instead of a later NullPointerException.
        assertNotNull("no notification of " + title, note);
        return note;
    }

    /**
     * Opens the question list tile, searches for the title and opens the one row left.
     */
    private static QwAnswerDetails openQuestion(MainActivity main, String title) {
        tapTile(main, R.string.question_list);
        waitForContent(main, QuestionList.class);
        return searchAndOpen(main, title);
    }

    /** Filters the shown QuestionList with its toolbar search and opens the one row left. */
    private static QwAnswerDetails searchAndOpen(MainActivity main, String title) {
        // Row 0 is the header, so the single match is row 1; its title is checked before opening
        // it.
        View v = row(searchForOne(AppHarness.content(main), title), 1);
        assertEquals(title, text(v, R.id.tvQuestionTitle));
        v.performClick();
        return waitForContent(main, QwAnswerDetails.class);
    }

    /** Types the query into the list's toolbar search; one row (after the header) must be left. */
    private static RecyclerView searchForOne(Fragment list, String query) {
        RecyclerView rv = list.getView().findViewById(R.id.rcvAllVideoType);
        waitFor("the questions", () -> rv.getAdapter() != null);
        AppHarness.search(list, query);
        // Two items means the header plus exactly one match; fewer or more keeps waiting until
        // waitFor gives up.
        waitFor("the search for " + query, () -> rv.getAdapter().getItemCount() == 2);
        return rv;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), R.id.tvQuestionTitle));
        }
        return out;
    }

    /** Asks a question as the farmer's app would send it (setup only). */
    private static void post(String token, String title) throws Exception {
        // Fixed description and animal_id 1; only the title varies between calls.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", title)
                .addFormDataPart("description", "Since last week.").addFormDataPart("animal_id", "1").build();
        // Checks the raw reply text for the success flag, so a refused post fails the test setup
        // at once.
        assertTrue(AppHarness.callServer("api/problems", "token", token, body).contains("\"success\":true"));
    }

    /** What the server holds as the officer's first page of questions. */
    private static String officerQuestions(MainActivity main) throws Exception {
        // Uses the ACCESS_TOKEN the app stored at login as the Authorization header; only page 1
        // is read, so later questions are not seen here.
        return AppHarness.callServer("api/admin/problems?page=1", "Authorization",
                AppHarness.stored(main, "ACCESS_TOKEN"), null);
    }
}
