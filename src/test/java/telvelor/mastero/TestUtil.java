package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;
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

    /** The modules the back end's stand-in serves (GetAllModulesV4), read with the app's own model. */
    public static ArrayList<Module> modules() {
        return new ArrayList<>(new Gson().fromJson(new InputStreamReader(
                TestUtil.class.getResourceAsStream("/stubdata/GetAllModulesV4.json"), StandardCharsets.UTF_8),
                Modules.class).getModules());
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

    /** A file of the stand-in's data (stubs/server/data) read with Gson into the app's model, as
     *  Retrofit's Gson converter reads the stand-in's reply: "{server}" becomes stub's URL. */
    public static <T> T stubData(String file, Class<T> type, BackendStub stub) {
        String text = new Scanner(TestUtil.class.getResourceAsStream("/stubdata/" + file), "UTF-8").useDelimiter("\\A").next();
        return new Gson().fromJson(text.replace("{server}", stub.url()), type);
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
