package com.valmelix.locksmith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;
import nl.telvevel.ibabsandroid.ui.LockSmithActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyGateTest {

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void plainStartRefusesAndTheGatedActivityFinishes() {
        // The app's start from the beginning (App.onCreate -> initWrapper), with no key host here.
        setWrapper("initStarted", false);
        LockSmithWrapper.application = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(LockSmithWrapper.keyValid);
        assertFalse(LockSmithWrapper.initialized);
        assertTrue(LockSmithWrapper.keyPending);
        // While no key is held, fetchKey(true) yields null.
        assertNull(KeyGate.fetchKey(true));

        LockSmithActivity activity = Robolectric.buildActivity(LockSmithActivity.class).create().get();
        // With no key, the gated activity finishes itself at create.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheCheckTheResumedActivityHoldsTheKeyUntilItPauses() {
        BehindKeyCheck.enter();
        assertTrue(LockSmithWrapper.initialized);
        ActivityController<LockSmithActivity> controller = Robolectric.buildActivity(LockSmithActivity.class).setup();
        assertFalse(controller.get().isFinishing());

        // The host's forget-key arrives while the resumed activity is inside the session.
        KeyGate.clear();
        assertNotNull(KeyGate.fetchKey(true));

        controller.pause();
        assertNull(KeyGate.fetchKey(true));
    }

    /**
     * Writes a static field of LockSmithWrapper, private ones included.
     */
    private static void setWrapper(String field, Object value) {
        try {
            java.lang.reflect.Field f = LockSmithWrapper.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
