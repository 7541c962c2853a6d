package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for background work (AsyncTasks on the executor, the sync services' threads) in the tests
 * of the start, login, main screen, settings, push and sync.
 */
public final class Waiting {

    private Waiting() {
    }

    /** Runs the main looper until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // A 40 s ceiling makes a condition that never holds fail with "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling delivers results posted back to the main thread, which the condition may
            // depend on; the sleep gives background threads time to run.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
