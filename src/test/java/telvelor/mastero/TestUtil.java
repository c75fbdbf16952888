package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;
import telvelor.mastero.models.documents.Folders;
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

    /** The documents the stand-in serves (contentrepository), read with the app's own model: store them
     *  with FilesProvider.storeFiles as the dashboard's fetch does. */
    public static Folders documents() {
        return new Gson().fromJson(new InputStreamReader(
                TestUtil.class.getResourceAsStream("/stubdata/contentrepository.json"), StandardCharsets.UTF_8),
                Folders.class);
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
}
