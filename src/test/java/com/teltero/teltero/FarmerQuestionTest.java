/*
 * Runs a farmer's question flow in Robolectric against the server the harness prepares: asking
 * with image, audio and video, then finding, reading, editing and seeing an officer's answer, plus
 * the failure paths of recording, sending and audio playback. Each test begins with
 * loggedInFarmer, which sets up the device pieces (a MediaStore provider, a camera activity, media
 * info for the click sound) before logging in with that test's own mobile number. Picker results
 * go through answer(), which stores a row in MediaStoreStandIn and serves the file's bytes for its
 * Uri. The recorder's file path reaches the test through the static MediaStoreStandIn.lastAudio.
 */
package com.teltero.teltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltero.teltero.AppHarness.text;
import static com.teltero.teltero.AppHarness.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.*;
import com.teltero.teltero.fragment.*;
import com.teltero.teltero.utils.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Job 12: a farmer asks with media, finds, reads and edits his question. */
@RunWith(RobolectricTestRunner.class)
public class FarmerQuestionTest {
    /**
     * All three tests share these values: ask() reuses DESC, and later checks match the list rows
     * and details against TITLE.
     */
    private static final String TITLE = "Cow coughs at night", DESC = "A dry cough for three days.";

    /** Refused without animal or title, then asked with image, audio and video; found, opened, edited, answered. */
    @Test
    public void farmerAsksWithMediaEditsAndReadsAnswer() throws Exception {
        MainActivity main = loggedInFarmer("01755000011");
        Menu drawer = ((NavigationView) main.findViewById(R.id.nvView)).getMenu();
        // The own-questions drawer entry must be visible for a logged-in farmer;
        // performIdentifierAction then acts on it as a tap would.
        assertTrue(drawer.findItem(R.id.nav_left_my).isVisible());
        drawer.performIdentifierAction(R.id.nav_left_my, 0);
        MyQuestion my = AppHarness.waitForContent(main, MyQuestion.class);
        AppHarness.click(my, R.id.btnQuestion);
        // form() returns only after the animal spinner has an adapter, so chooseAnimal below finds
        // its entries.
        Question q = form(main);
        // refused: no animal (a dialog), then no title (the field's error)
        type(q, R.id.autoProblemName, TITLE);
        type(q, R.id.etDetailsNote, DESC);
        AppHarness.click(q, R.id.btnSendQuestion);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.select_animal), ((TextView) alert.findViewById(R.id.alertDesc)).getText().toString());
        alert.findViewById(R.id.btnOk).performClick();
        AppHarness.chooseAnimal(q, "Cow");
        // A title of spaces alone must count as empty, and this refusal shows as an error on the
        // field rather than as a dialog.
        type(q, R.id.autoProblemName, "  ");
        AppHarness.click(q, R.id.btnSendQuestion);
        assertEquals(main.getString(R.string.problem_title), ((EditText) q.getView().findViewById(R.id.autoProblemName)).getError().toString());
        type(q, R.id.autoProblemName, TITLE);
        // image: "Choose from Library", the gallery hands back a picture of the device
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/cow.png");
        picture.getParentFile().mkdirs();
        // ImageIO writes a genuine 40x30 PNG, so the uploaded image can be checked below by its
        // leading bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        q.getView().findViewById(R.id.btnImage).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the chooser's list is the library entry; performItemClick needs a row
        // view, which is built from the list's own adapter.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // answer() takes the next intent started for a result, which here is the gallery request
        // the click just launched.
        answer(main, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        // audio: held down while the microphone fills the recorder's file
        View mic = q.getView().findViewById(R.id.btnAudio);
        // Pressing the mic starts a recording, whose insert into the audio table sets lastAudio;
        // the test then writes the bytes the microphone would into that file before the lift ends
        // it.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Files.write(new File(MediaStoreStandIn.lastAudio).toPath(), "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 1, 1, 0));
        // video: the camera app hands back a clip
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/cough.3gp");
        // These leading bytes are what the server check below expects back for the video.
        Files.write(clip.toPath(), "\0\0\0\u0018ftyp3gp4 clip".getBytes(StandardCharsets.ISO_8859_1));
        // The video placeholder asks for a capture, which can resolve only because loggedInFarmer
        // registered a camera activity.
        q.getView().findViewById(R.id.videoPlaceHolderShow).performClick();
        answer(main, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);

        AppHarness.click(q, R.id.btnSendQuestion);
        AppHarness.waitForContent(main, MyQuestion.class);
        assertEquals("Your question has been sent to an officer.", ShadowToast.getTextOfLatestToast());
        JsonObject held = serverQuestion(main);
        assertEquals(TITLE, held.get("title").getAsString());
        assertEquals("Cow", held.getAsJsonObject("animal").get("name").getAsString());
        // Pairs each upload field of the server's question with the bytes its stored file must
        // start with.
        String[][] media = {{"audio", "#!AMR"}, {"video", "\0\0\0\u0018ftyp3gp4"}, {"image", "\u0089PNG"}};
        for (String[] m : media) {
            // Each file is fetched back from the server and must begin with the bytes written for
            // it, which shows the upload reached the server.
            assertTrue(new String(AppHarness.fetchFromServer(held.get(m[0]).getAsString(), null, null, null), StandardCharsets.ISO_8859_1)
                    .startsWith(m[1]));
        }
        // the host plays the audio the server serves (5 s)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConstant.URL + held.get("audio").getAsString()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        RecyclerView rv = my.getView().findViewById(R.id.rcvAllQuestion);
        // Only this question exists, so it is row 0, and its row shows both title and description.
        assertEquals(TITLE, text(AppHarness.waitForRow(rv, 0), R.id.tvTitle));
        assertEquals(DESC, text(AppHarness.waitForRow(rv, 0), R.id.tvQQDesc));
        AppHarness.search(my, "goat");
        // A term found in neither the title nor the description must empty the list.
        AppHarness.waitFor("no goat question", () -> rv.getAdapter().getItemCount() == 0);
        AppHarness.search(my, "cough");
        AppHarness.waitForRow(rv, 0).performClick();

        QuestionDetails details = AppHarness.waitForContent(main, QuestionDetails.class);
        // The details fill in after a load, so the test waits for the title before reading the
        // other fields.
        AppHarness.waitFor("the question", () -> text(details, R.id.tvQQ).contains(TITLE));
        View d = details.getView();
        assertTrue(text(d, R.id.tvDesc).contains(DESC));
        assertEquals("Cow", text(d, R.id.tvAnimalName));
        d.findViewById(R.id.button_start).performClick();
        // The maximum time comes from the 5000 ms media info registered above, shown as minutes
        // and seconds: 5000 ms gives "0:5".
        assertEquals("0:5", text(d, R.id.textView_maxTime));
        d.findViewById(R.id.vPlayBtn).performClick();
        Fragment[] dialog = new Fragment[1];
        // The one-element array carries the fragment out of the lambda, since a lambda can only
        // capture effectively final locals.
        AppHarness.waitFor("the video viewer", () -> (dialog[0] = details.getChildFragmentManager().findFragmentByTag("FaqViewDialog")) != null && dialog[0].getView() != null);
        View viewer = dialog[0].getView();
        // The test expects the player view's first child to be a TextView holding the video's
        // source URL, and compares it with the server's path under AppConstant.URL.
        assertEquals(AppConstant.URL + held.get("video").getAsString(),
                ((TextView) ((ViewGroup) viewer.findViewById(R.id.playerView)).getChildAt(0)).getText().toString());
        viewer.findViewById(R.id.btnBack).performClick();

        // edit from the details' button: the form comes filled, the new title reaches the server, media stay
        MediaPlayer player = field(details, "mediaPlayer");
        d.findViewById(R.id.btnEQuestion).performClick();
        Question edit = form(main);
        AppHarness.waitFor("the form filled", () -> TITLE.equals(text(edit, R.id.autoProblemName)));
        assertEquals(DESC, text(edit, R.id.etDetailsNote));
        type(edit, R.id.autoProblemName, "Cow coughs day and night");
        AppHarness.click(edit, R.id.btnSendQuestion);
        AppHarness.waitForContent(main, QuestionDetails.class);
        assertEquals("Your question has been updated.", ShadowToast.getTextOfLatestToast());
        AppHarness.waitFor("the new title", () -> text(details, R.id.tvQQ).contains("Cow coughs day and night"));
        assertEquals("the player from before the edit", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        JsonObject edited = serverQuestion(main);
        assertEquals("Cow coughs day and night", edited.get("title").getAsString());
        // Every media field must be the same after the edit, so editing the title neither
        // re-uploads nor clears the media.
        for (String[] m : media) assertEquals(held.get(m[0]), edited.get(m[0]));

        // once an officer has answered, the details show the answer and offer no edit
        AppHarness.callServer("api/admin/problems/answer", "Authorization", AppHarness.officerToken("admin@teltero.test", "admin1234"),
                AppHarness.json("question_id", held.get("id"), "answer", "Give her warm water.", "disease_id", 1));
        // Going back and reopening the row makes the details load again and show the answer.
        main.onBackPressed();
        AppHarness.waitForRow(AppHarness.waitForContent(main, MyQuestion.class).getView().findViewById(R.id.rcvAllQuestion), 0).performClick();
        QuestionDetails read = AppHarness.waitForContent(main, QuestionDetails.class);
        AppHarness.waitFor("the answer", () -> text(read, R.id.ans_to_question).contains("Give her warm water."));
        assertEquals(View.GONE, read.getView().findViewById(R.id.btnEQuestion).getVisibility());
    }

    /** Storage that refuses the recording's file, a hold the parent takes away, a send the server refuses, and one the farmer leaves. */
    @Test
    public void recordingCutShortSendRefusedAndSendLeft() throws Exception {
        MainActivity main = loggedInFarmer("01755000012");
        String token = AppHarness.stored(main, "TOKEN");
        AppHarness.tapTile(main, R.string.my_question);
        AppHarness.click(AppHarness.waitForContent(main, MyQuestion.class), R.id.btnQuestion);
        Question q = form(main);
        TextView mic = q.getView().findViewById(R.id.btnAudio);
        // the storage refuses the file: no recording, no crash
        File folder = new File(Environment.getExternalStorageDirectory(), "liveStock");
        // An empty file written where the app's folder should be stops the folder being made, so
        // the recording cannot start and the visualizer stays invisible; deleting it lets the next
        // press record.
        Files.write(folder.toPath(), new byte[0]);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, q.getView().findViewById(R.id.visualizer).getVisibility());
        folder.delete();
        // a hold the scrolling parent takes away ends the recording as a lift does
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Index 2 of the compound drawables is the end drawable; after the cancel it must again be
        // the idle mic icon, as after a lift.
        assertEquals(R.drawable.audio_add, shadowOf(mic.getCompoundDrawables()[2]).getCreatedFromResId());
        // the session has expired: the server refuses the question with field errors
        AppHarness.chooseAnimal(q, "Cow");
        type(q, R.id.autoProblemName, TITLE);
        type(q, R.id.etDetailsNote, DESC);
        // commit writes at once, so the send below already reads the rejected token from MyPref.
        main.getSharedPreferences("MyPref", 0).edit().putString("TOKEN", "expired-session").commit();
        AppHarness.click(q, R.id.btnSendQuestion);
        // The refusal comes back asynchronously, so the test waits for its toast and then checks
        // that the form is still shown.
        AppHarness.waitFor("the refusal", () -> "Please log in as a farmer.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHarness.content(main) instanceof Question);
        // logged in again, the farmer goes back while the question is on its way
        main.getSharedPreferences("MyPref", 0).edit().putString("TOKEN", token).commit();
        // The back press follows the send at once; after 1.5 s the list must be shown and the
        // server must still hold the question.
        q.getView().findViewById(R.id.btnSendQuestion).performClick();
        main.onBackPressed();
        AppHarness.idleFor(1500);
        assertTrue(AppHarness.content(main) instanceof MyQuestion);
        assertTrue(AppHarness.callServer("api/problems", "token", token, null).contains(TITLE));
    }

    /** A clip on a slow network keeps start off until it can play and is released on leaving; one that cannot be opened keeps it off. */
    @Test
    public void questionAudioPreparesAsyncAndIsReleased() throws Exception {
        MainActivity main = loggedInFarmer("01755000013");
        String token = AppHarness.stored(main, "TOKEN");
        // Both questions are made straight on the server, each carrying an audio clip, so the
        // details screen has a clip URL to play.
        ask(token, "Cow moos all night");
        ask(token, "Cow lost her voice");
        String slow = null, broken = null;
        for (JsonElement e : JsonParser.parseString(AppHarness.callServer("api/problems", "token", token, null)).getAsJsonObject().getAsJsonArray("original")) {
            String url = AppConstant.URL + e.getAsJsonObject().get("audio").getAsString();
            // With exactly two questions, the one whose title contains "moos" becomes the slow
            // clip and the other the broken one.
            if (e.getAsJsonObject().get("title").getAsString().contains("moos")) slow = url; else broken = url;
        }
        // MediaInfo(5000, 2000) is a 5 s clip whose preparation takes 2000 ms, so start stays off
        // for that time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(5000, 2000));
        // Setting this source on the shadow player now throws the IOException, so that clip never
        // prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("cannot be opened"));

        QuestionDetails details = openDetails(main, "moos");
        View start = details.getView().findViewById(R.id.button_start);
        assertFalse("start while the clip prepares", start.isEnabled());
        AppHarness.waitFor("the clip prepared", start::isEnabled);
        start.performClick();
        assertEquals("0:5", text(details, R.id.textView_maxTime));
        MediaPlayer player = field(details, "mediaPlayer");
        Handler loop = field(details, "threadHandler");
        // While the clip plays, the seek-bar loop keeps a message with what 0 queued on
        // threadHandler.
        assertTrue(loop.hasMessages(0));
        AppHarness.tapNavigationButton(details.getView().findViewById(R.id.toolbar));
        AppHarness.waitForContent(main, MyQuestion.class);
        // Leaving the details must release the player (END) and drop the loop's pending message.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse("the seek bar loop left running", loop.hasMessages(0));

        details = openDetails(main, "voice");
        // Half a second is enough for any preparation to end, yet start must stay off for the clip
        // that failed.
        AppHarness.idleFor(500);
        assertFalse("start with a clip that cannot be opened", details.getView().findViewById(R.id.button_start).isEnabled());
    }

    /** MyQuestion (shown, or from the tile) -> search -> the question's details, once shown. */
    private static QuestionDetails openDetails(MainActivity main, String query) {
        if (!(AppHarness.content(main) instanceof MyQuestion)) AppHarness.tapTile(main, R.string.my_question);
        MyQuestion my = AppHarness.waitForContent(main, MyQuestion.class);
        RecyclerView rv = my.getView().findViewById(R.id.rcvAllQuestion);
        // Exactly two questions are expected: the ones this test asked through ask().
        AppHarness.waitFor("the questions", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        AppHarness.search(my, query);
        // The query must match exactly one question, and row 0 is that one.
        AppHarness.waitFor("the search", () -> rv.getAdapter().getItemCount() == 1);
        AppHarness.waitForRow(rv, 0).performClick();
        QuestionDetails details = AppHarness.waitForContent(main, QuestionDetails.class);
        // Waiting for the query in the title also confirms the details of the chosen question were
        // loaded.
        AppHarness.waitFor("the question", () -> text(details, R.id.tvQQ).contains(query));
        return details;
    }

    /** Asks a question with an audio clip as the farmer's app would send it (setup only). */
    private static void ask(String token, String title) throws Exception {
        // Builds the multipart form with the fields the app sends: title, description, animal 1
        // and an audio part.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("title", title)
                .addFormDataPart("description", DESC).addFormDataPart("animal_id", "1")
                .addFormDataPart("audio", "sound1.mp3", okhttp3.RequestBody.create(okhttp3.MediaType.parse("audio/3gpp"), "#!AMR\n voice")).build();
        // Success is judged by a substring of the server's JSON reply.
        assertTrue(AppHarness.callServer("api/problems", "token", token, body).contains("\"success\":true"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared on a
        // superclass throws NoSuchFieldException; a wrong type fails with ClassCastException at
        // the caller.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The host's part (MediaStore, a camera app, the click sound), then the login. */
    private static MainActivity loggedInFarmer(String mobile) throws Exception {
        AppHarness.prepare();
        // Registered under MediaStore's authority, so the app's content resolver calls for media
        // reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = camera.activityInfo.packageName = "com.android.camera";
        // Makes the package manager report an activity for ACTION_VIDEO_CAPTURE, so the app's
        // video capture request can be started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // The click sound is a raw resource; without registered media info the shadow player has
        // no media for its Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.mouse_click), new ShadowMediaPlayer.MediaInfo(100, 0));
        return AppHarness.loginNewFarmer("Question Farmer", mobile);
    }

    private static Question form(MainActivity main) {
        Question q = AppHarness.waitForContent(main, Question.class);
        // A non-null spinner adapter means the animal list has loaded.
        AppHarness.waitFor("the animals", () -> ((Spinner) q.getView().findViewById(R.id.spAnimal)).getAdapter() != null);
        return q;
    }

    /** The picker the app started answers with a MediaStore Uri of the file. */
    private static void answer(Activity main, Uri table, File file) throws IOException {
        // Only the most recent intent started for a result is taken, so this must run right after
        // the picker is launched.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // query() returns only the columns it is asked for, taken from this row, so both the path
        // and the orientation are stored.
        row.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        Uri uri = main.getContentResolver().insert(table, row);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The bytes are read up front, and each stream opened on the Uri returns a fresh copy of
        // them.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // RESULT_OK with the row's Uri as data is delivered back to the request that started the
        // picker.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** What the server holds: the farmer's one question, read with the app's token. */
    private static JsonObject serverQuestion(Activity main) throws Exception {
        String token = AppHarness.stored(main, "TOKEN");
        JsonArray all = JsonParser.parseString(AppHarness.callServer("api/problems", "token", token, null)).getAsJsonObject()
                .getAsJsonArray("original");
        // The farmer must hold exactly one question, otherwise the comparisons below would pick an
        // arbitrary one.
        assertEquals(1, all.size());
        return all.get(0).getAsJsonObject();
    }

    /** The device's MediaStore as the app uses it: rows of columns (_data: the file). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows are kept across all tables in one static map keyed by their full Uri.
         */
        private static final Map<Uri, ContentValues> ROWS = new HashMap<>();
        /**
         * Set only by inserts into the audio table; the test writes the recording's bytes to this
         * path.
         */
        static String lastAudio;

        @Override
        public Uri insert(Uri table, ContentValues values) {
            // Ids count up across all tables: a first insert into images gets id 1, a following
            // video insert gets 2.
            Uri row = ContentUris.withAppendedId(table, ROWS.size() + 1);
            ROWS.put(row, values);
            if (table.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) lastAudio = values.getAsString(MediaStore.MediaColumns.DATA);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An unknown Uri gives an empty cursor; for a known one, each requested column takes
            // the stored value, or null if it was never put.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (ROWS.containsKey(uri)) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) row.add(ROWS.get(uri).get(column));
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Nothing is ever deleted or updated; both calls just report zero rows changed.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
