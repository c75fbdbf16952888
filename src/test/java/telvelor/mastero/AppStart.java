/*
 * Drives the app from its launcher screen under Robolectric, with native graphics at a fixed
 * phone-sized configuration. It prints each screen reached and writes a PNG of it. start() builds
 * SplashScreenActivity from a launcher intent, then alternates show() and next() until no further
 * activity is asked for or eight screens have been shown. next() advances the main looper in small
 * slices and turns the first started-activity intent that names a component into a fully set-up
 * activity. show() records the visible texts of the decor view and draws it to a file. The
 * BackendStub is shut down in the finally block, so a screen that throws does not leave it
 * running.
 */
package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.BackendStub;

/**
 * The start: `mvn -B test -Dtest=AppStart`. Plays the host's part only: with the back end's stand-in
 * running and the server setting pointed at it, it launches the launcher screen as the system does,
 * lets the app's own timers run, starts each activity the app asks for, and prints every screen it
 * reaches (activity and visible texts) with a PNG under target/start/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is started before the first activity is built, so any request the app makes
        // during setup can find it.
        BackendStub server = new BackendStub();
        server.start();
        try {
            Application app = ApplicationProvider.getApplicationContext();
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent a home screen sends, so code
            // that inspects its starting intent sees the same action and category.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, SplashScreenActivity.class);
            Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            // The loop stops either when next() returns null or after the eighth screen, so
            // screens that keep starting one another cannot loop forever. For example, three
            // screens followed by a silent fourth print screens 1 to 3.
            for (int shown = 1; screen != null && shown <= 8; shown++) {
                show(shown, screen);
                screen = next(app);
            }
        } finally {
            server.shutdown();
        }
    }

    /** Runs the app's timers for up to 10 s of its clock; starts the first activity it asks for. */
    @SuppressWarnings("unchecked")
    private static Activity next(Application app) throws Exception {
        // 200 steps of 50 ms give 10 s of looper time. The 20 ms sleep gives other threads real
        // time to post their results back before each idle.
        for (int step = 0; step < 200; step++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each request is acted on
            // once.
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Only an intent that names a class can be built here. Others, such as an implicit
            // view intent, are printed, and the loop keeps waiting for a later one.
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() takes the activity through create, start, resume and visible, so its
                // window has been laid out by the time show() draws it.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
            if (intent != null) {
                System.out.println("[start] the app asks the system for " + intent);
            }
        }
        return null;
    }

    private static void show(int shown, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] screen " + shown + ": " + screen.getClass().getSimpleName() + " " + texts);
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero width or
        // height, as in a window that was never measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screen number leads the name, so the files sort in the order the screens were
        // reached, and an activity reached twice gets two files.
        File out = new File("target/start/" + shown + "-" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so returning here drops
        // the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            // A WebView's page is neither a TextView nor read here, so the last URL it loaded is
            // recorded in its place.
            texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
