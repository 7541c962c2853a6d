package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;

import nl.telvevel.ibabsandroid.application.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test builds MainActivity afresh; the two tests differ only in whether a ServerSession is
 * open.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void plainStartShowsTheKeyRefusal() {
        LockSmithWrapper.mdmDialogShown = false; // as in a fresh process: the refusal shows once per process
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without a session the activity finishes with a toast. It may start another screen, but
        // never the login screen, so a null next activity also passes.
        assertTrue(main.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void withoutSessionTheLoginScreenOpens() throws Exception {
        // begin and end are paired in try/finally so a failing assertion cannot leave the session
        // open for the other test in the process.
        ServerSession.begin();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            assertTrue(main.isFinishing());
            // No toast here separates this path from the key refusal in the test above.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ServerSession.end();
        }
    }
}
