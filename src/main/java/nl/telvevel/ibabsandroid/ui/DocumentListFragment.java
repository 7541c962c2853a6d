/*
 * Shows a list of documents in a master or a detail role and opens or shares the one the user
 * clicks. It also runs an edit mode in which rows are checked and then moved, deleted, converted
 * or renamed. Setup happens in onActivityCreated from a serialized parameters object, and saved
 * instance state overrides it when present. Each edit action first calls finishEditing, which
 * copies the adapter's checked positions into checkedDocuments and leaves edit mode; the action
 * then works from that copy.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.folder.FolderItem;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;
import nl.telvevel.ibabsandroid.ui.model.DeleteDocumentsEvent;

public class DocumentListFragment extends ListFragment implements Refreshable, Toolbar.OnMenuItemClickListener {


    public static int counter = 0;

    PersonalDocumentsActivity activity;

    private boolean isDetail = false;
    private boolean isEditing = false;

    /**
     * finishEditing fills this list. The action methods read it after the adapter's own checked
     * set has already been cleared.
     */
    public ArrayList<Document> checkedDocuments = new ArrayList<>();
    /**
     * The adapter is built on this same list, and ArrayAdapter keeps the list it is given.
     * setDocuments therefore edits it in place so that the adapter sees the change.
     */
    private ArrayList<Document> documents;
    public DocumentListAdapter adapter;
    public ProgressDialog progressDialog;


    public static DocumentListFragment newInstance(boolean isDetail) {
        return newInstanceWithDocuments(isDetail, new ArrayList<Document>(), null);
    }

    /**
     * All arguments travel as one serializable parameters object under the key "parameters", so
     * the documents list must be serializable.
     */
    public static DocumentListFragment newInstanceWithDocuments(boolean isDetail, ArrayList<Document> documents, String selectedDocumentId) {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle bundle = new Bundle();

        DocumentListFragmentParameters params = new DocumentListFragmentParameters();

        params.documents = documents;
        params.isDetailFragment = isDetail;
        params.currentDocumentId = selectedDocumentId;

        bundle.putSerializable("parameters", params);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hosting this fragment in any other activity fails here with a ClassCastException.
        activity = (PersonalDocumentsActivity) getActivity();


        Bundle args = getArguments();
        DocumentListFragmentParameters params = (DocumentListFragmentParameters) args.getSerializable("parameters");


        this.documents = params.documents;
        this.isDetail = params.isDetailFragment;
        String currentDocumentId = params.currentDocumentId;

        Object[] savedAdapterSelectedDocs = null;
        // Saved state is used only when it carries a currentDocumentId. Otherwise the arguments
        // stand, and the saved checked lists and edit flag are not read.
        if (savedInstanceState != null && savedInstanceState.getString("currentDocumentId") != null) {
            currentDocumentId = savedInstanceState.getString("currentDocumentId");
            checkedDocuments = (ArrayList<Document>) savedInstanceState.getSerializable("fragmentCheckedDocs");
            documents = (ArrayList<Document>) savedInstanceState.getSerializable("documentList");
            savedAdapterSelectedDocs = (Object[]) savedInstanceState.getSerializable("adapterCheckedDocs");
            isEditing = savedInstanceState.getBoolean("isEditing");
        }
        // An existing adapter is kept, so running this again does not register a second broadcast
        // receiver.
        if (adapter == null) {
            adapter = new DocumentListAdapter(
                getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                documents
            );
        }
        // Checked positions are restored before startEditing below, so rows show as checked when
        // edit mode resumes.
        adapter.restoreChecked(savedAdapterSelectedDocs);
        adapter.setListener(this);
        adapter.setSelectedDocumentId(currentDocumentId);
        setListAdapter(adapter);

        getListView().setDivider(null);
        if (isEditing) {
            startEditing();
        }

        // Only the detail fragment handles the edit toolbar's menu clicks.
        if (isDetail) {
            activity.getEditToolBar().setOnMenuItemClickListener(this);
        }

        // select the rows of the list view
        final int currentDocPosition = adapter.findSelectedPosition();
        ListViewHelper.scrollListToPosition(this, getListView(), currentDocPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // The restore path needs a non-null currentDocumentId. With no document selected, none of
        // the values saved here are read back.
        if (adapter != null) {
            state.putString("currentDocumentId", adapter.getSelectedDocumentId());
            // Stored as an Object[] because restoreChecked takes that form and casts each item
            // back to Integer.
            state.putSerializable("adapterCheckedDocs", adapter.getCheckedPositions().toArray());
            state.putSerializable("fragmentCheckedDocs", checkedDocuments);
            state.putBoolean("isEditing", isEditing);
            state.putSerializable("documentList", documents);
        }
        super.onSaveInstanceState(state);
    }


    /**
     * Leaving edit mode first maps the checked positions onto the old list before it is cleared;
     * doing it later could index the new list or run past its end.
     */
    public void setDocuments(List<Document> documents) {
        this.finishEditing();
        this.documents.clear();
        this.documents.addAll(documents);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        super.onListItemClick(l, view, position, id);
        // If in edit mode then don't select the item, check the checkbox
        if (isEditing) {
            CheckBox box = (CheckBox) view.findViewById(R.id.edit_check_box);
            box.toggle();
            return;
        }
        Document doc = adapter.getItem(position);
        String filename = doc.getFilename();
        filename = filename.toLowerCase();
        AppLogger.debug("Document clicked. Found " + filename + " extension.");
        // The filename was lower-cased above, so ".PDF" matches too. Only PDFs become selected and
        // shown in the app; any other file goes to the document sharer and leaves the selection
        // unchanged.
        if (filename.endsWith(".pdf")) {
            AppLogger.debug("Opening PDF");
            adapter.setSelectedDocumentId(doc.getId());
            adapter.notifyDataSetChanged();
            showDocument(doc);
        } else {
            AppLogger.debug("Transfer File");
            App.getAppComponent().getDocumentSharer().shareDocument(getActivity(), doc);
        }
        // In the master role, any click outside edit mode also closes the drawer.
        if (!this.isDetail) {
            App.getInstance().closeDrawer(getActivity());
        }
    }

    /**
     * In the detail role, it adds a master list (with the current documents and the chosen id) to
     * the menu container when none carries the master tag yet, then asks App to show the document.
     * In the master role, it passes the document to the PDF fragment found by its tag.
     */
    private void showDocument(Document doc) {
        FragmentManager fragmentManager = getFragmentManager();
        if (isDetail) {
            // If it is detail create master.
            String tag = App.getResourceString(R.string.fragment_documentlist_master);
            if (fragmentManager.findFragmentByTag(tag) == null) {
                DocumentListFragment fragment = newInstanceWithDocuments(false, this.documents, doc.getId());
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(tag);
                transaction.replace(R.id.menu_container, fragment, tag);
                transaction.commit();
            }
            App.getInstance().showDocument(getActivity(), doc);
        } else {
            DocumentPdfFragment pdfFragment = (DocumentPdfFragment) fragmentManager.findFragmentByTag(App.getResourceString(R.string.fragment_pdfView));
            assert pdfFragment != null;
            pdfFragment.setDocument(doc);
        }
    }


    public void startEditing() {
        activity.getEditToolBar().setVisibility(View.VISIBLE);

        isEditing = true;
        adapter.startEditing();
    }

    /**
     * The checked positions are copied before adapter.stopEditing clears them. For example, with
     * positions 0 and 2 checked, checkedDocuments ends as documents[0] and documents[2], in the
     * HashSet's order. An exception, such as a position past the list end, is logged and skips the
     * remaining steps, including stopEditing.
     */
    public void finishEditing() {
        try {
            isEditing = false;
            activity.getEditToolBar().setVisibility(View.GONE);
            checkedDocuments.clear();
            for (Integer position : adapter.getCheckedPositions()) {
                checkedDocuments.add(documents.get(position));
            }

            adapter.stopEditing();
        } catch (Exception e) {
            AppLogger.error(e, e.getMessage());
        }
    }

    /**
     * The dialog's item indexes equal indexes into the folder list; FolderPickListener relies on
     * this to map a choice back to a folder.
     */
    public void showFolderPicker() {
        // Create a list of folder names from our local list of folders.
        String[] folderNames = new String[activity.getFolderListFragment().getFolders().size()];
        for (int i = 0; i < activity.getFolderListFragment().getFolders().size(); i++) {
            folderNames[i] = ((FolderItem) activity.getFolderListFragment().getFolders().get(i)).getFolder().getName();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setItems(folderNames, new FolderPickListener(this));
        alertDialog.show();
    }

    public void showDeleteDialog() {
        // Reads the adapter's live set, because edit mode is still on here. The dialog receives
        // only the count.
        if (adapter.getCheckedPositions().isEmpty()) {
            Toast.makeText(getActivity(), R.string.document__no_selected_documents, Toast.LENGTH_SHORT).show();
        } else {
            DeleteDocumentsDialogFragment newFragment = DeleteDocumentsDialogFragment.newInstance(adapter.getCheckedPositions().size());
            newFragment.show(this.getFragmentManager(), "delete_document_dialog");
        }
    }

    /**
     * Runs when a DeleteDocumentsEvent is posted while this fragment is registered, between
     * onResume and onPause. It captures the checked documents, shows a cancelable progress dialog
     * and sends their ids with the session credentials.
     */
    @Subscribe
    public void deleteFiles(DeleteDocumentsEvent event) {

        finishEditing();
        progressDialog = ProgressDialog.show(this.getActivity(), "", "", true, true);
        ArrayList<String> ids = new ArrayList<>();
        for (Document document : checkedDocuments) {
            ids.add(document.getId());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "deleteDocuments");
        params.put("documentIds", ids);
        RestSession.getInstance().mergeCredentials(params);
        new RequestTask(this, "deleteDocuments", params, new DeleteResponseHandler(this)).execute();
    }

    /**
     * Uses the same capture step as delete, but the ids go to ConvertDocumentsTask on the shared
     * executor.
     */
    public void convertDocuments() {
        finishEditing();
        progressDialog = ProgressDialog.show(this.getActivity(), "", "", true, true);
        ArrayList<String> ids = new ArrayList<>();
        for (Document document : checkedDocuments) {
            ids.add(document.getId());
        }
        new ConvertDocumentsTask(this, ids).executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Only the first checked document is renamed, and nothing happens when none were checked.
     * refresh hides this action once two or more rows are checked.
     */
    public void showRenameDialog() {
        finishEditing();
        if (checkedDocuments == null || checkedDocuments.isEmpty()) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.edit_document__change_name);
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        alertDialog.setView(input);
        alertDialog.setCancelable(true);
        Document firstDoc = checkedDocuments.get(0);

        input.setText(firstDoc.getTitle());
        alertDialog.setPositiveButton(R.string.ok,
            new RenameClickListener(this, input, firstDoc)
        );
        alertDialog.setNegativeButton(getActivity().getString(R.string.cancel),
            new RetryRenameClickListener(this)
        );

        alertDialog.show();
    }

    /**
     * FolderPickListener calls this with the chosen folder's id. MoveDocumentsResponseHandler
     * handles the reply.
     */
    public void moveDocuments(String folderId) {
        finishEditing();
        progressDialog = ProgressDialog.show(this.getActivity(), "", "", true, true);
        ArrayList<String> ids = new ArrayList<>();
        for (Document document : checkedDocuments) {
            ids.add(document.getId());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "moveDocuments");
        params.put("documentIds", ids);
        params.put("destinationFolderId", folderId);

        RestSession.getInstance().mergeCredentials(params);
        new RequestTask(this, "moveDocuments", params, new MoveDocumentsResponseHandler(this)).execute();
    }

    public boolean isEditing() {
        return isEditing;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.move_doc:
                showFolderPicker();
                return true;

            case R.id.delete_doc:
                showDeleteDialog();
                return true;

            case R.id.convert_doc:
                convertDocuments();
                return true;

            case R.id.rename_doc:
                showRenameDialog();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void refresh() {
        // Called when the selected list checked box changed.
        getActivity().invalidateOptionsMenu();
        Menu menu = activity.getEditToolBar().getMenu();
        boolean enableRename = adapter.getCheckedPositions().size() <= 1;
        menu.findItem(R.id.rename_doc).setVisible(enableRename);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing only while resumed means deleteFiles reacts only to events posted while this
        // fragment is in the foreground.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onPause() {
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in the adapter's constructor. The adapter is null
        // if onActivityCreated never ran.
        if (adapter != null) {
            adapter.unregister();
        }
    }
}
