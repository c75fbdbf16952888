package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;
import telvelor.mastero.challenges.ChallengeTitleScreenActivity;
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
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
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
        Application app = ApplicationProvider.getApplicationContext();
        for (Module module : modules()) {
            for (Level level : module.getLevels()) {
                for (Challenge challenge : level.getChallenges()) {
                    if (challenge.getId() == challengeId) {
                        Commons.initializeTitleScreen(app, module, level.getId(), challenge);
                    }
                }
            }
        }
        Activity title = Robolectric.buildActivity(ChallengeTitleScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView start = title.findViewById(R.id.start_game_tv);
        waitOnMainLooper(() -> "START GAME".contentEquals(start.getText()), 10000);
        title.findViewById(buttonId).performClick();
        return shadowOf(title).getNextStartedActivity();
    }

    /** Asserts that next carries on the game extras of from: challenge_data, challenge, mModule,
     *  levelID and challengeID. */
    public static void assertCarriesOn(Intent from, Intent next) {
        for (String key : new String[] {"challenge_data", "challenge", "mModule"}) {
            assertSame(key, from.getSerializableExtra(key), next.getSerializableExtra(key));
        }
        for (String key : new String[] {"levelID", "challengeID"}) {
            assertEquals(key, from.getExtras().get(key), next.getExtras().get(key));
        }
    }

    /** Touches source, whose touch listener starts the drag, then hands target the drag events
     *  (DragEvent actions) as the system would for a drag over it. */
    public static void drag(View source, View target, int... actions) {
        long now = SystemClock.uptimeMillis();
        source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int action : actions) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(1).setY(1).build());
        }
    }

    /** Gives the device an accelerometer; call it before the screen that listens to it is created. */
    public static void addAccelerometer() {
        SensorManager sensors = ApplicationProvider.getApplicationContext().getSystemService(SensorManager.class);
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
        return new Scanner(TestUtil.class.getResourceAsStream("/stubdata/" + file), "UTF-8").useDelimiter("\\A").next();
    }

    /** A file of the stand-in's data read into the app's model, as Retrofit's Gson converter reads it. */
    public static <T> T stubData(String file, Class<T> type) {
        return new Gson().fromJson(stubText(file), type);
    }

    /** stubData with "{server}" made stub's URL, as the stand-in serves the file. */
    public static <T> T stubData(String file, Class<T> type, BackendStub stub) {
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
        return JsonParser.parseString(stub.last(pathStart).body).getAsJsonObject();
    }

    /** How many of the answers a game posted to challenge-answers/ are right ("answer": "1"). */
    public static int rightAnswers(JsonObject challengeAnswers) {
        int right = 0;
        for (JsonElement question : challengeAnswers.getAsJsonArray("questions")) {
            for (JsonElement answer : question.getAsJsonObject().getAsJsonArray("answers")) {
                right += answer.getAsJsonObject().get("answer").getAsInt();
            }
        }
        return right;
    }

    /** The Intent with which the title screen starts a game (ChallengeTitleScreenActivity
     *  getIntentForLaunch): the payload under challenge_data, and the stand-in's challenge of that
     *  id with its module and level. */
    public static Intent gameIntent(Context context, Class<?> game, int challengeId, Serializable data) {
        for (Module module : modules()) {
            for (Level level : module.getLevels()) {
                for (Challenge challenge : level.getChallenges()) {
                    if (challenge.getId() == challengeId) {
                        Intent intent = new Intent(context, game);
                        intent.putExtra("challenge_data", data);
                        intent.putExtra("challenge", challenge);
                        intent.putExtra("mModule", module);
                        intent.putExtra("levelID", level.getId());
                        intent.putExtra("challengeID", challenge.getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        return intent;
                    }
                }
            }
        }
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
        for (long t = 0; t < ms; t += frameMs) {
            if (done.getAsBoolean()) return true;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(frameMs));
        }
        return done.getAsBoolean();
    }
}
