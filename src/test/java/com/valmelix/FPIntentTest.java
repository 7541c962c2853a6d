package com.valmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valmelix.locksmith.LockSmithWrapper;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.preferences.SettingsActivity;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FPIntentTest {

    private static final String ACTION = "nl.telvevel.ibabs.document_broadcast";

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void theDocumentBroadcastReachesTheAppsReceiverUnderThePrefixedAction() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<Intent>();
        // Registered with the plain action, yet the receiver gets the prefixed one.
        FPIntent.registerTransformedReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new FPIntentFilter(ACTION));

        Document document = new Document();
        document.setId("7");
        App.broadcastDocument(document);
        // Delivers the queued broadcast before asserting.
        shadowOf(app.getMainLooper()).idle();

        assertEquals(1, received.size());
        Intent intent = received.get(0);
        // The delivered action is "valmelix." plus ACTION, and getRealAction strips the prefix
        // back off.
        assertEquals("valmelix." + ACTION, intent.getAction());
        assertEquals(ACTION, FPIntent.getRealAction(intent));
        assertEquals("7", ((Document) intent.getSerializableExtra("document")).getId());
    }

    @Test
    public void anExplicitStartOfTheAppsOwnActivityReachesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit component in the app's own package is started as named, not redirected.
        LockSmithWrapper.startActivityWrapped(app, new Intent(app, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
    }

    @Test
    public void aContentViewPassesUntransformedOnlyForTheSupportedSecureProvider() {
        // A static flag, reset in finally so later tests in the same run see false again.
        AliasRegistry.contactsProviderSupported = true;
        try {
            assertTrue(FPIntent.isContentOrViewIntent(
                    new FPIntent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/1"))));
            // Only the contacts provider passes; ACTION_VIEW on another content URI is still
            // transformed.
            assertFalse(FPIntent.isContentOrViewIntent(
                    new FPIntent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/events/1"))));
        } finally {
            AliasRegistry.contactsProviderSupported = false;
        }
    }
}
