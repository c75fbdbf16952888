package telvelor.mastero;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
}
