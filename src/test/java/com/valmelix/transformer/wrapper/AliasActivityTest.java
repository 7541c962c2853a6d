package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher alias: AliasActivity starts the activity its alias names, not itself again. */
@RunWith(RobolectricTestRunner.class)
public class AliasActivityTest {

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void launcherAliasStartsItsTargetWithTheWrappersMainAction() {
        Context context = RuntimeEnvironment.getApplication();
        // The component is the alias name, as the launcher sends it; AliasActivity must resolve it
        // to its target.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context.getPackageName(),
                        "nl.telvevel.ibabsandroid.ui.MainActivityFPAlias"));

        AliasActivity alias = Robolectric.buildActivity(AliasActivity.class, launch).setup().get();

        // The started intent must name the target, not AliasActivity again.
        Intent started = shadowOf(alias).getNextStartedActivity();
        assertEquals("nl.telvevel.ibabsandroid.ui.MainActivity", started.getComponent().getClassName());
        // The action is the wrapper's ACTION_MAIN, not Intent.ACTION_MAIN.
        assertEquals(AliasActivity.ACTION_MAIN, started.getAction());
    }
}
