package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import com.valmelix.FPIntent;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification's PendingIntent, made through FPIntent's trampoline, reaches its target. */
@RunWith(RobolectricTestRunner.class)
public class FPTrampolineActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // Every enter() here is paired with leave() in tearDown, so each test starts the app
        // behind the key check afresh.
        BehindKeyCheck.enter();
        context = RuntimeEnvironment.getApplication();
        // the host declares the trampoline permission
        PermissionInfo trampoline = new PermissionInfo();
        trampoline.name = "com.valmelix.locksmith.permission.TRAMPOLINE";
        trampoline.packageName = BehindKeyCheck.HOST_PACKAGE;
        shadowOf(context.getPackageManager()).addPermissionInfo(trampoline);
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void notificationTrampolineStartsItsTargetAndFinishes() {
        Intent target = new Intent().setClassName(context, "nl.telvevel.ibabsandroid.ui.AgendaPushActivity")
                .putExtra("agendaId", 17);
        // Request code 3 and FLAG_IMMUTABLE go into the PendingIntent that wraps the target.
        PendingIntent pending = FPIntent.getTransformedActivity(context, 3, target, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = FPIntent.setContentIntentTransformed(
                new Notification.Builder(context, "push"), pending).build();

        // The notification's saved intent names the trampoline, not the target; the target travels
        // inside it.
        Intent trampoline = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FPTrampolineActivity.class.getName(), trampoline.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the trampoline starts
        // its target during that run.
        FPTrampolineActivity activity = Robolectric.buildActivity(FPTrampolineActivity.class, trampoline).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("nl.telvevel.ibabsandroid.ui.AgendaPushActivity", started.getComponent().getClassName());
        // Default 0, so an extra lost on the way through the trampoline fails here instead of
        // passing.
        assertEquals(17, started.getIntExtra("agendaId", 0));
        // The trampoline must not stay on the back stack once its target is started.
        assertTrue(activity.isFinishing());
    }
}
