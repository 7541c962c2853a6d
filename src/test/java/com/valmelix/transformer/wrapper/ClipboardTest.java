package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.data.list.ClipboardDataText;

import com.valmelix.locksmith.LockSmithWrapper;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapper's clipboard: what the app copies stays with the wrapper and its Samsung clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    private Context context;

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The holder is static; resetting it keeps a clip from leaking into later tests.
        ClipDataHolder.reset();
        BehindKeyCheck.leave();
    }

    @Test
    public void clipSetThroughTheWrappedServiceIsReadBackAndKeptFromTheSystemClipboard() {
        ClipboardManager clipboard =
                (ClipboardManager) LockSmithWrapper.getSystemServiceWrapped(context, Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "vote on item 5"));

        assertEquals("vote on item 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The platform clipboard service never received the clip.
        assertFalse(((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        SamsungClipboardWrapper samsung = SamsungClipboardWrapper.wrap(
                new ClipboardExManager(context, new Handler(Looper.getMainLooper())));
        // The same clip is visible through the other clipboard wrapper as text data under type 2.
        assertTrue(samsung.hasDataOf(2));
        assertEquals("vote on item 5", ((ClipboardDataText) samsung.getData(2)).GetText().toString());

        // a configuration update of the wrapper forgets the clip
        ClipDataHolder.reset();
        // After a reset the wrapped service returns null, not an empty clip.
        assertNull(clipboard.getPrimaryClip());
    }
}
