package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue "Meeting documents", job 4: sharing the own annotations with users and groups. */
@RunWith(RobolectricTestRunner.class)
public class SelectUsersAndGroupsDialogTest {

    private ActivityController<AgendaDocumentActivity> screen;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        // Each test opens d2 of agenda a1 as the default login.
        screen = AgendaScreens.openDocument("a1", AgendaScreens.document("a1", "d2"));
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        ServerSession.end();
    }

    @Test
    public void theChosenColleaguesAndGroupsReachTheServer() throws Exception {
        final DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        shadowOf(screen.get()).clickMenuItem(R.id.action_share_annotations);
        // The menu item shows the dialog asynchronously, hence the wait for its tag.
        Waiting.until(() -> pdf.getFragmentManager().findFragmentByTag("selectUsersAndGroupsDialog") != null);
        SelectUsersAndGroupsDialog dialog = (SelectUsersAndGroupsDialog)
                pdf.getFragmentManager().findFragmentByTag("selectUsersAndGroupsDialog");
        AlertDialog shown = (AlertDialog) dialog.getDialog();

        // Users: everyone but Anna herself, that is Bram; groups: the council.
        ListView users = (ListView) shown.findViewById(R.id.listview_users);
        ListView groups = (ListView) shown.findViewById(R.id.listview_groups);
        assertEquals(1, users.getAdapter().getCount());
        users.setItemChecked(0, true);
        groups.setItemChecked(0, true);
        // The positive button sends the checked user and group.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Exactly one share request must reach the server.
        Waiting.until(() -> ServerSession.server.count("sharefileannotations") == 1);
        assertEquals(Arrays.asList("u2"), pdf.documentAnnotations.getSharedWithUserIds());
        assertEquals(Collections.singletonList("g1"), pdf.documentAnnotations.getSharedWithGroupIds());

        // Confirmed, it stays closed after a pause and resume.
        screen.pause().resume();
        AgendaScreens.idle();
        // Not added after the resume: the confirmed dialog is not shown again.
        assertFalse(dialog.isAdded());

        // Cancelled with back, it stays closed too.
        shadowOf(screen.get()).clickMenuItem(R.id.action_share_annotations);
        Waiting.until(() -> pdf.getFragmentManager().findFragmentByTag("selectUsersAndGroupsDialog") != null);
        SelectUsersAndGroupsDialog again = (SelectUsersAndGroupsDialog)
                pdf.getFragmentManager().findFragmentByTag("selectUsersAndGroupsDialog");
        // Back cancels the dialog without sharing.
        again.getDialog().onBackPressed();
        AgendaScreens.idle();
        // A second pause and resume checks that the lifecycle does not bring the cancelled dialog
        // back.
        screen.pause().resume();
        AgendaScreens.idle();
        assertFalse(again.isAdded());
    }
}
