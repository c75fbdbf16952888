/*
 * Shared test helpers fall into three groups. Clock control on the main looper: idle, runFrames
 * and waitOnMainLooper. Data and state setup: stubData, which reads JSON resources into the app's
 * models, plus modules, documents, signIn, offline and the sensors. Flow helpers open title
 * screens, tutorials and games with the extras the app passes, then assert what games post to a
 * BackendStub and which win/lose screen they start. Most helpers take the next started activity
 * from a shadow, which removes it from the queue, so their order of calls matters.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
import telvelor.mastero.challenges.ChallengeWinLoseActivity;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.models.modules.Challenge;
import telvelor.mastero.models.modules.Level;
import telvelor.mastero.models.modules.Module;
import telvelor.mastero.models.modules.Modules;

/** Helpers shared by the tests. */
public final class TestUtil {
    private TestUtil() {}

    /** Runs the main looper on Robolectric's clock in 10 ms steps until done holds: for work on
     *  background threads (OkHttp, Picasso) that reports back through the main looper. */
    public static void waitOnMainLooper(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The timeout is measured in wall time while each pass also moves Robolectric's clock by
        // 10 ms, so a 10000 ms timeout allows at most about 1000 passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The real sleep gives background threads time to post their results before the looper
            // is idled.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Moves the main looper's clock on by ms, running what falls due (the app's timers). */
    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The modules the back end's stand-in serves (GetAllModulesV4), read with the app's own model. */
    public static ArrayList<Module> modules() {
        // Copied into a new ArrayList so each caller gets a list of its own.
        return new ArrayList<>(stubData("GetAllModulesV4.json", Modules.class).getModules());
    }

    /** The documents the stand-in serves (contentrepository), read with the app's own model: store them
     *  with FilesProvider.storeFiles as the dashboard's fetch does. */
    public static Folders documents() {
        return stubData("contentrepository.json", Folders.class);
    }

    /** The user preferences that the web dashboard's sign-in leaves (WebChallengeAllGamesActivity's
     *  messageToNative with a userStore), for the stand-in's user. */
    public static void signIn(Context context) {
        JsonObject user = BackendStub.user();
        // commit rather than apply, so the values are written before the caller builds the next
        // activity.
        context.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("user_id", user.get("userID").getAsString())
                .putString("first_name", user.get("first_Name").getAsString())
                .putString("email", user.get("email").getAsString())
                .putString("comp_id", user.get("compid").getAsString())
                .putString("session_time_out_from_server", user.get("sessiontimeout").getAsString())
                .commit();
    }

    /** The text of the last toast shown: a Toast.makeText one, or one with the app's custom_toast
     *  view (R.id.text); null if none was shown. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A view without R.id.text, such as a framework text toast's, falls back to the text
        // ShadowToast recorded.
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Takes the device off the network: no active network, as Commons.isNetworkAvailable reads it. */
    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the title screen of the stand-in's challenge challengeId as a challenge-list row does
     *  (Commons.initializeTitleScreen), waits until its data has loaded, taps buttonId
     *  (R.id.start_game_tv or R.id.how_to_play_tv) and returns the Intent of the screen it starts.
     *  Needs the stand-in running and signIn. */
    public static Intent fromTitleScreen(int challengeId, int buttonId) throws InterruptedException {
        // Searches every module and level for the challenge id; each match opens a title screen,
        // and the last one is kept.
        Activity title = null;
        for (Module module : modules()) {
            for (Level level : module.getLevels()) {
                for (Challenge challenge : level.getChallenges()) {
                    if (challenge.getId() == challengeId) {
                        title = titleScreen(module, level.getId(), challenge);
                    }
                }
            }
        }
        TextView start = title.findViewById(R.id.start_game_tv);
        // The start button reads START GAME only once the title screen's data has loaded, so this
        // polls for up to 10 s.
        waitOnMainLooper(() -> "START GAME".contentEquals(start.getText()), 10000);
        title.findViewById(buttonId).performClick();
        // Read from the title activity's shadow, which records what that activity starts.
        return shadowOf(title).getNextStartedActivity();
    }

    /** Opens the title screen of challenge as a challenge-list row does (Commons.initializeTitleScreen). */
    public static Activity titleScreen(Module module, int levelId, Challenge challenge) {
        Application app = ApplicationProvider.getApplicationContext();
        // initializeTitleScreen starts the title screen from the application context; its Intent
        // is taken from the application's queue and built into the activity.
        Commons.initializeTitleScreen(app, module, levelId, challenge);
        return Robolectric.buildActivity(ChallengeTitleScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Opens tutorial as the HOW TO PLAY of the stand-in's challenge challengeId's title screen does
     *  (fromTitleScreen); needs the stand-in running and signIn. */
    public static <T extends Activity> T openTutorial(int challengeId, Class<T> tutorial) throws InterruptedException {
        Intent intent = fromTitleScreen(challengeId, R.id.how_to_play_tv);
        // Fails at once if HOW TO PLAY opens a different screen than the caller expects.
        assertEquals(tutorial.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tutorial, intent).setup().get();
    }

    /** Taps the views ids of screen in turn, then asserts that screen has started game with its own game
     *  extras (challenge_data, challenge, mModule, levelID, challengeID) and finishes. */
    public static void assertStartsGame(Activity screen, Class<?> game, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
        Intent from = screen.getIntent();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(game.getName(), next.getComponent().getClassName());
        for (String key : new String[] {"challenge_data", "challenge", "mModule"}) {
            // assertSame requires the very objects read from the screen's own Intent, so the
            // screen must forward them rather than rebuild them.
            assertSame(key, from.getSerializableExtra(key), next.getSerializableExtra(key));
        }
        for (String key : new String[] {"levelID", "challengeID"}) {
            // Compared as plain objects through getExtras, so int and string extras both work.
            assertEquals(key, from.getExtras().get(key), next.getExtras().get(key));
        }
        assertTrue(screen.isFinishing());
    }

    /** Asserts that next opens screen for the stand-in's challenge challengeId of module moduleId's level
     *  levelId, with the extras Commons.initializeTitleScreen puts: challenge, mModule, levelID, challengeID. */
    public static void assertOpensChallenge(Intent next, Class<?> screen, int moduleId, int levelId, int challengeId) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Unboxed with (int) so assertEquals compares numbers rather than an Integer against a
        // boxed int.
        assertEquals(challengeId, (int) ((Challenge) next.getSerializableExtra("challenge")).getId());
        assertEquals(moduleId, (int) ((Module) next.getSerializableExtra("mModule")).getModuleId());
        // With 0 as the default, a missing extra fails unless the expected id is 0.
        assertEquals(levelId, next.getIntExtra("levelID", 0));
        assertEquals(challengeId, next.getIntExtra("challengeID", 0));
    }

    /** Touches source, whose touch listener starts the drag, then hands target the drag events
     *  (DragEvent actions) as the system would for a drag over it. */
    public static void drag(View source, View target, int... actions) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) reaches a listener that starts the drag on touch down; no
        // move or up follows.
        source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int action : actions) {
            // Each action is dispatched at (1,1) over target in the order passed, e.g.
            // ACTION_DRAG_STARTED then ACTION_DROP.
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(1).setY(1).build());
        }
    }

    /** Gives the device an accelerometer; call it before the screen that listens to it is created. */
    public static void addAccelerometer() {
        SensorManager sensors = ApplicationProvider.getApplicationContext().getSystemService(SensorManager.class);
        // Added to the shadow SensorManager, so getDefaultSensor returns it from then on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Hands the registered listeners one accelerometer reading with x as its sideways tilt. */
    public static void tilt(float x) {
        SensorManager sensors = ApplicationProvider.getApplicationContext().getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** A file of the stand-in's data (stubs/server/data) as text. */
    public static String stubText(String file) {
        // The \A delimiter makes next() return the whole stream as one token; if the resource is
        // missing, getResourceAsStream gives null and the Scanner constructor throws.
        return new Scanner(TestUtil.class.getResourceAsStream("/stubdata/" + file), "UTF-8").useDelimiter("\\A").next();
    }

    /** A file of the stand-in's data read into the app's model, as Retrofit's Gson converter reads it. */
    public static <T> T stubData(String file, Class<T> type) {
        return new Gson().fromJson(stubText(file), type);
    }

    /** stubData with "{server}" made stub's URL, as the stand-in serves the file. */
    public static <T> T stubData(String file, Class<T> type, BackendStub stub) {
        // Every {server} placeholder is replaced before parsing, so URLs in the data point at this
        // stub's running address.
        return new Gson().fromJson(stubText(file).replace("{server}", stub.url()), type);
    }

    /** signIn plus the password that the native sign-in stores (LoginActivity) and that the analytics
     *  token grant (OAuthAnalyticsManager, e.g. for a game's challenge-answers/) sends. */
    public static void signInWithPassword(Context context) {
        signIn(context);
        context.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("password", BackendStub.user().get("password").getAsString()).commit();
    }

    /** The JSON body of the last request to pathStart (see BackendStub.last). */
    public static JsonObject lastJson(BackendStub stub, String pathStart) {
        // Expects a recorded request: when last gives null, reading its body throws.
        return JsonParser.parseString(stub.last(pathStart).body).getAsJsonObject();
    }

    /** The JSON body of the last request to pathStart, waiting up to 20 s for one. */
    public static JsonObject posted(BackendStub stub, String pathStart) throws InterruptedException {
        waitOnMainLooper(() -> stub.last(pathStart) != null, 20000);
        return lastJson(stub, pathStart);
    }

    /** Checks what a won game of module 1 posts (waiting up to 20 s): the score (score, challengeId,
     *  level), the answers ("success", right of questions) and the time (complete); then, 2 s on, the
     *  win screen it has started, with the score and nothing exhausted, and game finishing. Returns
     *  that screen's Intent. */
    public static Intent assertWon(BackendStub stub, Activity game, int challengeId, int level, int score,
            int questions, int right) throws InterruptedException {
        // All three requests must have arrived before any body is read, since they come from
        // separate background calls.
        waitOnMainLooper(() -> stub.last("Saveuserscorenew/") != null
                && stub.last("challenge-answers/") != null && stub.last("Savetimespentnew/") != null, 20000);
        JsonObject posted = lastJson(stub, "Saveuserscorenew/");
        // The posted fields are strings, so numbers are compared as their string forms, e.g. score
        // 40 as "40".
        assertEquals(String.valueOf(score), posted.get("score").getAsString());
        assertEquals(String.valueOf(challengeId), posted.get("Chalenge_id").getAsString());
        assertEquals(String.valueOf(level), posted.get("level_id").getAsString());
        assertEquals("1", posted.get("module_id").getAsString());
        JsonObject answers = lastJson(stub, "challenge-answers/");
        assertEquals("success", answers.get("completion").getAsString());
        assertEquals(questions, answers.getAsJsonArray("questions").size());
        assertEquals(right, rightAnswers(answers));
        assertEquals("1", lastJson(stub, "Savetimespentnew/").get("Complete_status").getAsString());

        // The game starts the win screen 2 s after its posts; idling that long lets the start
        // happen.
        idle(2000);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(score, next.getIntExtra("challengeScore", -1));
        // Defaults of true make a missing lifeExhaust or timerExhaust extra fail the check.
        assertFalse(next.getBooleanExtra("lifeExhaust", true));
        assertFalse(next.getBooleanExtra("timerExhaust", true));
        assertTrue(game.isFinishing());
        return next;
    }

    /** Waits up to 20 s for the answers a game lost on lives posts, checks that none is right and, 2 s on,
     *  the lose screen game has started as assertLost(stub, next) does. Returns the answers. */
    public static JsonObject assertLost(BackendStub stub, Activity game) throws InterruptedException {
        JsonObject answers = posted(stub, "challenge-answers/");
        // Every answer on a lost game must be 0, so the sum from rightAnswers must be 0.
        assertEquals(0, rightAnswers(answers));
        idle(2000);
        // The overload's posted() call on the same path returns at once, because the request is
        // already recorded.
        assertLost(stub, shadowOf(game).getNextStartedActivity());
        return answers;
    }

    /** Checks a game lost on lives: next is the lose screen (lives exhausted, score 0), its answers are
     *  posted as "lifelose" (waiting up to 20 s), and no score was posted. */
    public static void assertLost(BackendStub stub, Intent next) throws InterruptedException {
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        // Default false, so a missing lifeExhaust extra fails.
        assertTrue(next.getBooleanExtra("lifeExhaust", false));
        assertEquals(0, next.getIntExtra("challengeScore", -1));
        assertEquals("lifelose", posted(stub, "challenge-answers/").get("completion").getAsString());
        // A game lost on lives must not have posted a score at all.
        assertNull(stub.last("Saveuserscorenew/"));
    }

    /** The win/lose screen that game has started, for level of module 1, with game finishing. */
    public static Intent winLoseScreen(Activity game, String level) {
        // getNextStartedActivity removes the Intent from the game's queue, so a second call would
        // see a later start.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChallengeWinLoseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(level, next.getStringExtra("level_id"));
        assertEquals("1", next.getStringExtra("module_id"));
        assertTrue(game.isFinishing());
        return next;
    }

    /** How many of the answers a game posted to challenge-answers/ are right ("answer": "1"). */
    public static int rightAnswers(JsonObject challengeAnswers) {
        int right = 0;
        for (JsonElement question : challengeAnswers.getAsJsonArray("questions")) {
            for (JsonElement answer : question.getAsJsonObject().getAsJsonArray("answers")) {
                // Sums every answer value across all questions, e.g. answers 1, 0 and 1 give 2.
                right += answer.getAsJsonObject().get("answer").getAsInt();
            }
        }
        return right;
    }

    /** Starts game as the title screen does (ChallengeTitleScreenActivity getIntentForLaunch): the
     *  payload under challenge_data, and the stand-in's challenge of that id with its module and level. */
    public static <T extends Activity> ActivityController<T> startGame(Class<T> game, int challengeId, Serializable data) {
        for (Module module : modules()) {
            for (Level level : module.getLevels()) {
                for (Challenge challenge : level.getChallenges()) {
                    if (challenge.getId() == challengeId) {
                        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), game);
                        intent.putExtra("challenge_data", data);
                        intent.putExtra("challenge", challenge);
                        intent.putExtra("mModule", module);
                        intent.putExtra("levelID", level.getId());
                        intent.putExtra("challengeID", challenge.getId());
                        // A start built on the application context rather than an activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // setup() takes the activity through create, start, resume and visible;
                        // the controller is returned for later lifecycle steps.
                        return Robolectric.buildActivity(game, intent).setup();
                    }
                }
            }
        }
        // Reached only when no module holds a challenge with that id.
        throw new IllegalArgumentException("no challenge " + challengeId);
    }

    /** Moves the main looper's clock in 16 ms frames for up to ms, or until done holds. One
     *  idleFor(ms) moves the clock first and runs each due task once, so a timer that posts itself
     *  again (CountDownTimer, a postDelayed chain) would tick once instead of once per period. */
    public static boolean runFrames(long ms, BooleanSupplier done) {
        return runFrames(ms, 16, done);
    }

    /** runFrames with frames of frameMs: with ShadowChoreographer.setPaused(true) an animator gets
     *  one frame per step. */
    public static boolean runFrames(long ms, long frameMs, BooleanSupplier done) {
        // done is checked before each frame, so a condition that already holds costs no time; e.g.
        // ms 100 with 16 ms frames runs at most 7 frames, at t = 0, 16 … 96.
        for (long t = 0; t < ms; t += frameMs) {
            if (done.getAsBoolean()) return true;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(frameMs));
        }
        // A last check after the final frame, so a condition met on that frame still counts.
        return done.getAsBoolean();
    }
}
