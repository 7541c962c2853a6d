/*
 * Shows one agenda as a list of its items under a header with date, time, location and chairman,
 * and sets the action bar title from the agenda type and date. The agenda comes back from saved
 * state or is loaded by id in the background. After that, showAgenda builds a fresh AgendaAdapter
 * and attaches it. The fragment registers itself with the adapter as DocumentCallback, so
 * onDocumentChanged launches AgendaDocumentActivity with the agenda and document. It also hands
 * the adapter an AgendaItemNoteDialogListener, so item notes can be edited and saved in the
 * background. The options menu can mail the agenda notes when client settings allow it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;

import java.text.DateFormat;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;

public class AgendaFragment extends ListFragment implements DocumentCallback {

    /**
     * The id and query are kept in fields so onSaveInstanceState can store them and the adapter
     * and loader can receive them.
     */
    private String agendaId;
    private String searchQuery;

    private View headerView;

    /**
     * Owned by this fragment: showAgenda replaces it and onDestroy unregisters it. It stays null
     * until the first showAgenda call.
     */
    AgendaAdapter agendaItemsAdapter = null;
    /**
     * Stays null until it is restored or loaded. Once set, onActivityCreated shows it directly
     * instead of loading it again.
     */
    Agenda agenda;

    /**
     * Stores the id and query as arguments, so onCreate can read them even when the system
     * recreates the fragment.
     */
    public static AgendaFragment newInstance(final String agendaId, final String searchQuery) {
        final AgendaFragment fragment = new AgendaFragment();
        final Bundle args = new Bundle();
        args.putString("agendaId", agendaId);
        args.putString("searchQuery", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Retaining the instance keeps agenda and the adapter across configuration changes instead
        // of rebuilding them.
        setRetainInstance(true);

        // Saved state takes priority over the arguments because it also carries the loaded agenda.
        // With neither, agendaId stays null and nothing is loaded later.
        if (savedInstanceState != null) {
            this.agendaId = savedInstanceState.getString("agendaId");
            this.agenda = (Agenda) savedInstanceState.getSerializable("agenda");
            this.searchQuery = savedInstanceState.getString("searchQuery");
        }
        else if (getArguments().containsKey("agendaId")) {
            this.agendaId = getArguments().getString("agendaId");
            this.searchQuery = getArguments().getString("searchQuery");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The agenda is stored as Serializable, so a restored fragment can redraw without loading
        // it again.
        outState.putSerializable("agenda", this.agenda);
        outState.putString("agendaId", this.agendaId);
        outState.putString("searchQuery", searchQuery);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {

        Timber.v("Resuming agenda view fragment with id %d", getId());

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the LayoutInflater
        LayoutInflater li = getActivity().getLayoutInflater();

        // The header must be inflated here before showAgenda runs, because showAgenda looks up its
        // text views in headerView.
        ListView listView = getListView();

        // Set the header
        headerView = (View) li.inflate(R.layout.agenda_header, null);

        listView.addHeaderView(headerView);

        listView.setBackgroundColor(getResources().getColor(R.color.background));

        listView.setDivider(null);

        // Update view with an agenda
        if (agenda != null) {
            this.showAgenda(agenda);
        }
        else {
            // loadAgendaById does nothing when agendaId is null.
            loadAgendaById(agendaId, searchQuery);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removes this fragment as listener and unregisters the adapter, undoing the registration
        // made in showAgenda.
        if (agendaItemsAdapter != null) {
            agendaItemsAdapter.removeListener(this);
            agendaItemsAdapter.unregister();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empty the adapter
        setListAdapter(null);
    }

    public void loadAgendaById(String agendaId, String searchQuery) {
        // A null id is ignored. Otherwise the fields are updated so a later save and restore use
        // the new id and query, and then LoadAgendaTask runs on the shared executor.
        if (agendaId != null) {
            this.agendaId = agendaId;
            this.searchQuery = searchQuery;

            AsyncTask<String, Void, Agenda> loadAgendaTask = new LoadAgendaTask(this);

            loadAgendaTask.executeOnExecutor(ExecutorProvider.getExecutor(), agendaId);
        }
    }

    final void showAgenda(Agenda agenda) {
        // The old adapter is detached and unregistered before it is replaced, so only one adapter
        // is registered at a time.
        if (agendaItemsAdapter != null) {
            setListAdapter(null);
            agendaItemsAdapter.unregister();
            agendaItemsAdapter = null;
        }

        this.agenda = agenda;

        // The adapter is built even for a null agenda; in that case only the header and title
        // updates are skipped.
        this.agendaItemsAdapter = new AgendaAdapter(getActivity(), this.agenda, searchQuery);
        this.agendaItemsAdapter.addListener(this);

        this.agendaItemsAdapter.setListener(new AgendaItemNoteDialogListener(this));

        if (this.agenda != null) {

            updateAgendaHeader(agenda);

            DateFormat dateFormatter = DateFormat.getDateInstance();

            // Build time string
            String time = "";
            // Time text: a start and an end give "start - end", e.g. "10:00 - 11:30". A start
            // alone gives "10:00". An end without a start is dropped and time stays empty.
            if (agenda.getStartTime().length() > 0 && agenda.getEndTime().length() > 0) {
                time = String.format("%s - %s", agenda.getStartTime(), agenda.getEndTime());
            }
            else if (agenda.getStartTime().length() > 0) {
                time = agenda.getStartTime();
            }

            // trim removes the trailing space left when time is empty, so the label then holds
            // just the formatted date.
            final String date = String.format("%s %s", dateFormatter.format(agenda.getDate()), time).trim();

            TextView dateTextView = ((TextView) headerView.findViewById(R.id.label_date_value));
            dateTextView.setText(date);

            TextView locationTextView = ((TextView) headerView.findViewById(R.id.label_location_value));
            locationTextView.setText(this.agenda.getLocation());

            TextView chairmanTextView = ((TextView) headerView.findViewById(R.id.label_chairman_value));
            chairmanTextView.setText(this.agenda.getChairman());

            // Sets the same title as updateAgendaHeader: the agenda type description followed by
            // the formatted date.
            ActionBarHelper.setActionBarTitle(this,
                    String.format("%1s %2s", agenda.getAgendatype().getDescription(), dateFormatter.format(agenda.getDate())));
        }

        setListAdapter(agendaItemsAdapter);
    }

    private void updateAgendaHeader(Agenda agenda) {
        DateFormat dateFormatter = DateFormat.getDateInstance();
        ActionBarHelper.setActionBarTitle(this, String.format("%1s %2s", agenda.getAgendatype().getDescription(), dateFormatter.format(agenda
                .getDate())));
    }

    /**
     * Runs SaveAnnotationTask on the shared executor. NoteSaveClickListener calls this when the
     * note dialog is confirmed.
     */
    void saveAgendaItemNote(AgendaItem item, String note) {
        Timber.d(note);
        AsyncTask<Void, Void, Void> annotationTask = new SaveAnnotationTask(this, item, note);
        annotationTask.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Opens the selected document.
     */
    @Override
    public void onDocumentChanged(Document iInDocument, String iInFilePath) {
        final Activity activity = getActivity();
        assert activity != null;
        // Carries the current agenda and the chosen document under the ibabs extra keys, and is
        // started through LockSmithWrapper with request code 619.
        Intent i = new FPIntent(activity, AgendaDocumentActivity.class);

        i.putExtra("nl.telvevel.ibabs.agenda", agenda);
        i.putExtra("nl.telvevel.ibabs.document", iInDocument);

            LockSmithWrapper.startActivityForResultWrapped(activity, i, 619);
    }

    /**
     * Menu for share agenda
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from earlier inflations don't pile up. The first item
        // of agenda_menu is always hidden.
        menu.clear();
        inflater.inflate(R.menu.agenda_menu, menu);

        menu.getItem(0).setVisible(false);

        // The mail notes item stays visible only when the session's client settings enable mailing
        // notes. findItem is null-checked in case the menu lacks the item.
        if ( !(App.getSession().getClientSettings().isMailNotesEnabled())) {
            final MenuItem mailNote = menu.findItem(R.id.mail_notes);
            if (mailNote != null) {
                mailNote.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        // mail_notes is handled here. Unknown items go to the superclass, and its result is
        // returned.
        switch (item.getItemId()) {
            case R.id.share_notes:
                break;

            case R.id.mail_notes:

                mailNotes();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * E-mails the user notes.
     */
    private void mailNotes() {
        // Passes the activity and the whole current agenda to the app's document sharer.
        App.getAppComponent().getDocumentSharer().shareAgendaNotes(getActivity(), agenda);
    }

}
