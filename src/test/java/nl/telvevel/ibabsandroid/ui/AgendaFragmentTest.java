package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue "Agendas", job 3: the agenda view and the notes on its items. */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The site allows mail (the host's managed configuration), so the agenda offers "Mail notes".
        BehindKeyCheck.hostConfig("allowMailDocument", "true", "allowSavePassword", "true");
        // The managed settings are set before the session begins, so they are in place when the
        // app next starts and reads them.
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    /**
     * The view with that id must be a TextView, or this throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHeaderItemsAndDocumentsWithTheSearchTextMarked() throws Exception {
        // "begroting" is the search text, to be marked in the rows.
        AgendaFragment fragment = AgendaScreens.showAgenda(main, "a1", "begroting");
        ListView list = fragment.getListView();

        View header = list.getAdapter().getView(0, null, list);
        // Only the time range is checked, so the date part's format does not matter. On failure
        // the message shows the full text.
        assertTrue(text(header, R.id.label_date_value), text(header, R.id.label_date_value).endsWith("19:30 - 22:00"));
        assertEquals("Raadzaal", text(header, R.id.label_location_value));
        assertEquals("De burgemeester", text(header, R.id.label_chairman_value));

        // Rows: the description with the agenda's documents, then the two items.
        assertEquals(3, fragment.agendaItemsAdapter.getCount());
        // Row 0 is the description with the agenda's documents, so row 2 is the second item.
        View item = fragment.agendaItemsAdapter.getView(2, null, list);
        assertEquals("2", text(item, R.id.agendaitem_index));
        assertEquals("Aangenomen", text(item, R.id.agendaitem_description));
        assertEquals(View.GONE, item.findViewById(R.id.agendaitem_locked).getVisibility());
        Spanned subject = (Spanned) ((TextView) item.findViewById(R.id.agendaitem_subject)).getText();
        // Exactly one mark, starting at position 0 of the subject.
        BackgroundColorSpan[] marks = subject.getSpans(0, subject.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0, subject.getSpanStart(marks[0]));
        LinearLayout documents = (LinearLayout) item.findViewById(R.id.agendaitem_document_list);
        assertEquals(1, documents.getChildCount());
        assertEquals("Raadsvoorstel begroting", text(documents.getChildAt(0), R.id.document_title));
    }

    @Test
    public void aNoteWrittenOnAnItemIsSavedToTheServerAndShown() throws Exception {
        final AgendaFragment fragment = AgendaScreens.showAgenda(main, "a1", null);
        final AgendaItem item = (AgendaItem) fragment.agendaItemsAdapter.getItem(2);
        View row = fragment.agendaItemsAdapter.getView(2, null, fragment.getListView());

        row.findViewById(R.id.agendaitem_noteimage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.agendaitemnote_text)).setText("Eerst de cijfers lezen");
        // Saving the dialog changes the item at once, but it reaches the server only when the
        // journal runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Waiting.until(() -> "Eerst de cijfers lezen".equals(item.getUserAnnotation()));
        // The journal runs here by hand, so the note is sent exactly once before it is counted.
        ServerSession.runJournalService();
        assertEquals(1, ServerSession.server.count("saveagendapuntnotitie"));

        // The agenda opened again, after the journal sent the note, still shows it.
        final Agenda sent = fragment.agenda;
        // Reopening replaces fragment.agenda, so the wait ends once the new object has arrived.
        App.getInstance().showAgenda(main, "a1");
        Waiting.until(() -> fragment.agenda != sent && fragment.agendaItemsAdapter != null);
        assertEquals("Eerst de cijfers lezen", ((AgendaItem) fragment.agendaItemsAdapter.getItem(2)).getUserAnnotation());
        View redrawn = fragment.agendaItemsAdapter.getView(2, null, fragment.getListView());
        ImageView noteIcon = (ImageView) redrawn.findViewById(R.id.agendaitem_noteimage);
        // An item with a note shows the active note icon.
        assertEquals(R.drawable.new_comment_icon_active, shadowOf(noteIcon.getDrawable()).getCreatedFromResId());

        // "Mail notes", where the site allows it, hands the notes to a mail app.
        RoboMenu menu = new RoboMenu(main);
        // The options menu is built by hand. "Mail notes" is visible only because setUp allowed
        // mail in the managed settings.
        fragment.onCreateOptionsMenu(menu, main.getMenuInflater());
        assertTrue(menu.findItem(R.id.mail_notes).isVisible());
        // A mail app must be installed for the chooser to have a target.
        AgendaScreens.installMailApp(main);
        shadowOf(main).clickMenuItem(R.id.mail_notes);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT, and its text holds the note.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Eerst de cijfers lezen"));
    }
}
