package com.valmelix.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsLoggedWithItsStackAndEndsTheProcess() {
        new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));

        // Exactly one entry under this tag: the message, a newline, then the stack trace.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExceptionHandler");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg.startsWith("broken\njava.lang.IllegalStateException: broken"));
        // Robolectric records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
