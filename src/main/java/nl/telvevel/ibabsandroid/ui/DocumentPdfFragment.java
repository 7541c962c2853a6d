/*
 * Displays a document in an embedded PDF viewer, lets the user annotate it with toolbar tools, and
 * hands every added, changed or removed annotation to a background task. onActivityCreated takes
 * the document from the arguments or saved state and calls setDocument, which starts
 * LoadDocumentStreamTask. loadDocument receives a stream, opens the PDF and starts
 * LoadAnnotationsTask, and showAnnotations receives a list of annotations and draws it. The viewer
 * callbacks and the sharing dialogs share annotationsByHash, whose keys are also written into each
 * PDF annot as its unique ID so an annot on the page can be matched to its model object. The
 * viewer and tool manager are created in onViewCreated, which the fragment lifecycle runs before
 * onActivityCreated, so they exist before setDocument uses them.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valmelix.FPIntent;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.StaticWrappers;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.pdf.AnnotationConverter;
import nl.telvevel.ibabsandroid.pdf.AnnotationWriter;
import nl.telvevel.ibabsandroid.ui.annotation.AnnotationAdapter;
import nl.telvevel.ibabsandroid.ui.sharing.ColoredEmployee;
import nl.telvevel.ibabsandroid.ui.model.ReactivateButtonsEvent;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import timber.log.Timber;

import soldebex.Common.PDFNetException;
import soldebex.PDF.Annot;
import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFNet;
import soldebex.PDF.PDFViewCtrl;
import soldebex.PDF.Page;
import soldebex.PDF.Tools.Pan;
import soldebex.PDF.Tools.ToolManager;
import soldebex.SDF.Obj;

/**
 * Listens to both selection dialogs, to the authorization loader and to the viewer's tool manager,
 * so each of them reports its result back to this fragment.
 */
public class DocumentPdfFragment extends Fragment implements SelectUsersAndGroupsListener, SharedAnnotationListener, AuthorizationCallback, ToolManager.AnnotationModificationListener{
	
	/**
	 * URI of the last exported temporary file, kept in saved state under "tempFileURI" so it
	 * survives recreation.
	 */
	Uri tempFileUri;
	Document document;
	private String agendaId;
	/**
	 * The user's own annotations, keyed by the hash that is also stored as the PDF annot's unique
	 * ID. showAnnotations replaces the whole map, and the add, modify and remove callbacks keep it
	 * up to date.
	 */
	private Map<String, Annotation> annotationsByHash = new HashMap<String, Annotation>();
	private LoadDocumentStreamTask loadTask;
	PDFViewCtrl pdfViewCtrl;
	private ToolManager toolManager;
	/**
	 * onAuthorization and showSharedAnnotationsDialog both do nothing while this is null, and
	 * choosing users and groups writes the chosen ids into it.
	 */
	DocumentAnnotations documentAnnotations = null;
	/**
	 * A value above 0 when loadDocument runs makes it register a DocumentLoadedListener.
	 */
	int currentPage;
	ProgressBar progressBar;
	private SelectUsersAndGroupsDialog selectUsersDialog;
    /**
     * Employees whose annotations are drawn, each with a colour. An entry whose employee id is
     * "-1" stands for the user's own annotations. setDocument clears the list for each new
     * document.
     */
    private List<ColoredEmployee> selectedSharedAnnotations = new ArrayList<ColoredEmployee>();
    LinearLayout toolbar;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// Restores the URI that onSaveInstanceState stored, so the temporary file can still be
			// found after recreation.
			tempFileUri = savedInstanceState.getParcelable("tempFileURI");
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clear the menu from the previous setup.
		menu.clear();

		inflater.inflate(R.menu.agenda_document_activity, menu);

		// The first menu item is hidden when no agenda id was supplied.
		if (agendaId == null) {
			menu.getItem(0).setVisible(false);
		}

		// Each mail-related item is looked up separately and hidden if the permission is missing;
		// findItem returns null for ids that are not in the inflated menu.
		if (!App.getSession().getPermissions().canSendMail()) {
			final MenuItem send = menu.findItem(R.id.action_mail_doc);
			if (send != null) {
				send.setVisible(false);
			}
		}

		if (!App.getSession().getPermissions().canSendMail()) {
			final MenuItem sendAn = menu.findItem(R.id.action_send_annotation);
			if (sendAn != null) {
				sendAn.setVisible(false);
			}
		}

		if (!App.getSession().getPermissions().canSendMail()) {
			final MenuItem sendAnImage = menu.findItem(R.id.action_send_mail_with_annotation);
			if (sendAnImage != null) {
				sendAnImage.setVisible(false);
			}
		}

		if (!App.getSession().getPermissions().canOpenIn()) {
			final MenuItem versionpdf = menu.findItem(R.id.action_share_openin);
			if (versionpdf != null) {
				versionpdf.setVisible(false);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Starts as true, so any known id counts as handled and only unknown ids go to the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_share_openin:
			openIn();
			break;
		case R.id.action_mail_doc:
			mailDocument();
			break;
		case R.id.action_send_annotation:
			sendAnnotations();
			break;
		case R.id.action_send_mail_with_annotation:
			sendMailWithAnnotations();
			break;
		case R.id.action_share_annotations:
			shareAnnotations();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void shareAnnotations() {
		// Sharing needs an agenda id. This fragment is passed as the AuthorizationCallback, so the
		// result arrives in onAuthorization.
		if (agendaId != null) {
			new AuthorizationLoader(this, agendaId).load();
		}
	}

	@Override
	public void onAuthorization(Authorization authorization) {
		// Nothing is shown until documentAnnotations has been loaded.
		if (documentAnnotations == null) {
			return;
		}
		// The dialog opens with the users and groups the annotations are already shared with.
		selectUsersDialog = SelectUsersAndGroupsDialog.newInstance(this, authorization, documentAnnotations.getSharedWithUserIds(),
				documentAnnotations.getSharedWithGroupIds());
		selectUsersDialog.show(getFragmentManager(), "selectUsersAndGroupsDialog");
	}

	public void openIn() {
		App.getAppComponent().getDocumentSharer().shareDocument(getActivity(), document);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A detached fragment gets no view.
		if (getActivity() == null) {
			return null;
		}
		
		try {
			// The PDF library is initialised before onViewCreated creates a viewer. A failure is
			// only logged, and the layout is still inflated.
			PDFNet.initialize(getActivity(), -1, App.getResourceString(R.string.soldebex_license_key));
		} catch (final Exception e) {
			Timber.e(e, e.getMessage());
		}

		final View view = inflater.inflate(R.layout.pdfview, container, false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The viewer is built in code and added to the layout. Its tool manager is attached here
		// and again by setDocument and onSelected.
		pdfViewCtrl = new PDFViewCtrl(getActivity(), null);
		
		
		toolManager = new ToolManager(pdfViewCtrl);
		toolManager.setAnnotationModificationListener(this);
		pdfViewCtrl.setToolManager(toolManager);
		// The toolbar is found through the activity, while the buttons below are found in this
		// fragment's own view.
		toolbar = (LinearLayout) getActivity().findViewById(R.id.pdf_view_toolbar);
		
		LinearLayout linLayout = (LinearLayout) view.findViewById(R.id.pdfview_linear_layout); 
		linLayout.addView(pdfViewCtrl);

		/**
		 * Setup progressbar for document loading
		 */
		progressBar = (ProgressBar) view.findViewById(R.id.pdfview_progress);
		
		// The annotation tools use toggle listeners, the one-shot actions use action listeners,
		// and the shared-annotations button uses a plain click listener.
		final ToggleToolTouchListener toggleToolTouchListener = new ToggleToolTouchListener(this);
		final ToolbarActionTouchListener toolbarActionTouchListener = new ToolbarActionTouchListener(this);
		final SharedAnnotationsClickListener sharedAnnotationsClickListener = new SharedAnnotationsClickListener(this);

		view.findViewById(R.id.button_pdf_highlight).setOnTouchListener(toggleToolTouchListener);
		view.findViewById(R.id.button_pdf_underline).setOnTouchListener(toggleToolTouchListener);
		view.findViewById(R.id.show_annotations).setOnTouchListener(toolbarActionTouchListener);
		view.findViewById(R.id.search_pdf).setOnTouchListener(toolbarActionTouchListener);
		view.findViewById(R.id.page_navigation).setOnTouchListener(toolbarActionTouchListener);
		view.findViewById(R.id.button_pdf_ink).setOnTouchListener(toggleToolTouchListener);
		view.findViewById(R.id.button_pdf_note).setOnTouchListener(toggleToolTouchListener);
		view.findViewById(R.id.button_pdf_freetext).setOnTouchListener(toggleToolTouchListener);
		view.findViewById(R.id.button_pdf_sharedannotations).setOnClickListener(sharedAnnotationsClickListener);
		
		// The toolbar stays disabled until loadDocument enables it.
		setToolbarEnabled(false);
		
		// Posted so that it runs after layout, when the toolbar's width is known.
		toolbar.post(new HideOverflowButtonsRunnable(this, view));

	}
	
	private void setToolbarEnabled(boolean enabled) {
		// View.NO_ID is -1, so this call skips only children that have no id.
		setToolbarEnabledExcept(enabled, -1);
	}

	void setToolbarEnabledExcept(boolean enabled, int exceptViewId) {

		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View childView = toolbar.getChildAt(i);
			if (childView.getId() != exceptViewId) {
				childView.setEnabled(enabled);
			}
			// When the toolbar is enabled again, pressed children are released so a toggled tool
			// button does not keep looking active.
			if (enabled && childView.isPressed()) {
				childView.setPressed(false);
			}
		}
	}
	
	void onToolbarAction(View v) {
		switch (v.getId()) {
		case R.id.show_annotations:
			Timber.d("Show Annotations");
			showAnnotationsDialog();
			break;
		case R.id.search_pdf:
			// Search and page navigation are offered only while the current tool is Pan; with any
			// other tool the touch does nothing.
			if (toolManager.getTool() instanceof Pan) {
				((Pan) toolManager.getTool()).showSearchBar();
			}
			break;
		case R.id.page_navigation:
			if (toolManager.getTool() instanceof Pan) {
				((Pan) toolManager.getTool()).showNavigationBar();
			}
			break;
		}
	}
	
	private void showAnnotationsDialog() {
		// With no own annotations, no dialog is shown.
		if (annotationsByHash != null && !annotationsByHash.isEmpty()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			View allAnnotationsView = getActivity().getLayoutInflater().inflate(R.layout.all_annotations_dialog, null);
			ListView list = (ListView) allAnnotationsView.findViewById(R.id.annotations_list);
			List<Annotation> annotations = new ArrayList<Annotation>();
			annotations.addAll(annotationsByHash.values());
			// Sorted by Annotation's own ordering, and the list given to the adapter is the same
			// list the click listener indexes into.
			Collections.sort(annotations);
			list.setAdapter(new AnnotationAdapter(annotations, getActivity(), getActivity().getLayoutInflater(), pdfViewCtrl.getDoc()));
			dialogBuilder.setView(allAnnotationsView);

			AlertDialog alertDialog = dialogBuilder.show();

			// The listener is attached after show() because it needs the dialog that show()
			// returns.
			list.setOnItemClickListener(new PageJumpClickListener(this, annotations, alertDialog));
		}
	}

	
	/**
	 * Runs after the touch listener has flipped the button's pressed state. A released button
	 * means its tool was switched off, so the default tool comes back. A pressed button picks a
	 * tool mode by its id, and the tool is created from the previous one. Unknown ids return
	 * without changing the tool.
	 */
	final void selectTool(View view) {
		ToolManager.Tool previousTool = toolManager.getTool();
		ToolManager.Tool tool = null;
		int toolMode = -1;
		
		if (!view.isPressed()) {
			tool = toolManager.createDefaultTool();
		} else {
			switch (view.getId()) {
			case R.id.button_pdf_underline:
				Timber.d("Underline");
				toolMode = 17;
				break;
			case R.id.button_pdf_highlight:
				Timber.d("HighLight");
				toolMode = 18;
				break;
			case R.id.button_pdf_freetext:
				Timber.d("FreeText");
				toolMode = 12;
				break;
			case R.id.button_pdf_ink:
				Timber.d("Ink");
				toolMode = 7;
				break;
			case R.id.button_pdf_note:
				Timber.d("Note");
				toolMode = 8;
				break;
			default:
				return;
			}
		}

		// On the default-tool path toolMode stays -1, so createTool is skipped.
		if (toolMode > -1) {
			tool = toolManager.createTool(toolMode, previousTool);
		}

		if (tool != null) {
			toolManager.setTool(tool);
		}
	}

	final void onSharedAnnotationsClick(View view) {
		switch (view.getId()) {
		case R.id.button_pdf_sharedannotations:
			Timber.d("sharedannotations");
			showSharedAnnotationsDialog();
			break;
		}
	}
	
	private void showSharedAnnotationsDialog() {
        if (documentAnnotations != null) {
            List<Employee> selectList = new ArrayList<Employee>();

            // This placeholder employee stands for the user's own annotations; onSelected
            // recognises it by the id "-1".
            final Employee noSelectionEmployee = Employee.createDummy("-1",
                    getActivity().getString(R.string.pdf_view__own_annotations));
            selectList.add(noSelectionEmployee);

            // preselect the employee for display of his annotations
            if (selectedSharedAnnotations.size() == 0) {
                // With nothing selected yet, own annotations are preselected with colour 0.
                selectedSharedAnnotations.add(new ColoredEmployee(0, noSelectionEmployee));
            }

            // make list of all employees which have thare annotation shared
            for (Employee employee : documentAnnotations.getSharedAnnotations().keySet()) {
                selectList.add(employee);
            }

            SharedAnnotationSelectionDialog.newInstance(this, selectList, selectedSharedAnnotations).show(getFragmentManager(),
                    "selectsharedannotations");
        }
	}

	/**
	 * Arguments are read first and saved state second, so saved values override the arguments.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle arguments = getArguments();

		if (arguments != null) {
			if (arguments.containsKey("document")) {
				setDocument((Document) arguments.get("document"));
			}
			if (arguments.containsKey("agendaId")) {
				agendaId = arguments.getString("agendaId");
			}
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("document")) {
				setDocument((Document) savedInstanceState.get("document"));
			}
			if (savedInstanceState.containsKey("agendaId")) {
				agendaId = savedInstanceState.getString("agendaId");
			}
			// Assigned after setDocument, which resets currentPage to 0, so the restored page
			// survives until loadDocument reads it.
			currentPage = savedInstanceState.getInt("currentPage");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		if (document != null) {
			outState.putSerializable("document", document);
		}
		if (agendaId != null) {
			outState.putString("agendaId", agendaId);
		}
		// The page is read from the viewer rather than from currentPage, so it reflects where the
		// user actually is.
		outState.putInt("currentPage", pdfViewCtrl.getCurrentPage());
		
		FPIntent.putTransformedParcelable(outState, "tempFileURI", tempFileUri);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Needs a non-null document and an existing view, because it reads the title and calls
	 * getView(). Any load still running is cancelled and the old PDF is closed before the new load
	 * starts.
	 */
	public void setDocument(final Document document) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}	    
		if (pdfViewCtrl.getDoc() != null) {
			pdfViewCtrl.closeDoc();
		}
		currentPage = 0;
		// Puts the tool manager back in case onSelected removed it while colleagues' annotations
		// were shown.
		pdfViewCtrl.setToolManager(toolManager);
		selectedSharedAnnotations = new ArrayList<ColoredEmployee>();
		this.document = document;
		loadTask = new LoadDocumentStreamTask(this);
		loadTask.executeOnExecutor(ExecutorProvider.getExecutor(), this.document);
		ActionBarHelper.setActionBarTitle(this, document.getTitle());
		// The shared-annotations button is enabled only when the document reports shared
		// annotations.
		getView().findViewById(R.id.button_pdf_sharedannotations).setEnabled(this.document.hasSharedAnnotations());
	}

	/**
	 * Opens the PDF from the stream, attaches it to the viewer with the default tool, and starts
	 * loading annotations. The stream is closed in finally whether or not opening succeeded, and
	 * the toolbar state is set even after a failure.
	 */
	void loadDocument(InputStream stream) {
	    	    
		try {
			PDFDoc doc = new PDFDoc(stream);
			
			// The default tool is set before the new document, so a tool chosen for the previous
			// document does not carry over.
			toolManager.setTool(toolManager.createDefaultTool());

			pdfViewCtrl.setDoc(doc);
			
			if (pdfViewCtrl.getDoc() == null) {
				Timber.w("Doc should not be null. document %s, pdfViewCtrl.getDoc %s", doc, pdfViewCtrl.getDoc());
			}
			
			pdfViewCtrl.setPageViewMode(1);

			pdfViewCtrl.update();
			
			if (currentPage > 0) {
				// The listener is registered only when a page above 0 was restored.
				pdfViewCtrl.setDocumentLoadListener(new DocumentLoadedListener(this));
			}
            new LoadAnnotationsTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), document);
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
			App.showErrorDialog(getActivity(), e.getMessage());
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e1) {
				// do nothing
			}
		}
				
		//Once a bundle is opened all the toolbar controls have to be disabled
		if (document.isBundel()) {
			setToolbarEnabled(false);
		} else {
			setToolbarEnabled(true);
		}
	}
	
    /**
     * A null list leaves both the map and the page untouched. Otherwise the map is rebuilt from
     * the list, so annotations with equal hashes collapse into one entry, and the whole list is
     * then drawn.
     */
    void showAnnotations(List<Annotation> annotations) {
        if (annotations != null) {
            annotationsByHash = new HashMap<String, Annotation>();
            for (Annotation a : annotations) {
                annotationsByHash.put(a.getHash(), a);
            }
            addAnnotations(annotations);
        }
    }
    
    private void addAnnotations(Collection<Annotation> annotations) {
        addAnnotationsWithColor(annotations, null);
    }
    private void addAnnotationsWithColor(Collection<Annotation> annotations, Color color) {

        // A null colour, or one that fails to convert, leaves each annot with the colour it
        // already has.
        ColorPt colorPt = null;
        try {
            if (color != null) {
                colorPt = AnnotationWriter.toColorPt(color);
            }
        } catch (PDFNetException e) {
            colorPt = null;
        }

        for (Annotation a : annotations) {
            addAnnotationToPage(a, colorPt);
        }
        // A single redraw covers the whole batch.
        pdfViewCtrl.update(true);
    }
    
    private void addAnnotationToPage(Annotation a, ColorPt colorPt) {
        PDFDoc doc = pdfViewCtrl.getDoc();
        if (doc != null) {
            try {
                // Annotation page numbers start at 0 and PDF pages start at 1, so page number 0
                // maps to doc.getPage(1).
                Page page = doc.getPage(a.getPageNumber() + 1);
                // If an annot with this hash as its unique ID is already on the page it is
                // skipped, so drawing the same list twice adds nothing.
                if (shows(page, a.getHash())) {
                    return;
                }
                Annot pdfAnnot = AnnotationWriter.toPdfAnnot(doc, a);
                // Annotations the writer cannot convert come back as null and are skipped.
                if (pdfAnnot != null) {
                    if (colorPt != null) {
                        pdfAnnot.setColor(colorPt, 3);
                    }
                    page.annotPushBack(pdfAnnot);
                }
            } catch (PDFNetException e) {
                // A failure shows one error dialog for that annotation, and the loop in the caller
                // moves on.
                App.showErrorDialog(getActivity(), e.getMessage());
            }
        }
    }

    /** Whether the page already holds an annot whose unique ID is the hash. */
    private static boolean shows(Page page, String hash) throws PDFNetException {
        // Checks the page's annots one by one; annots without a unique ID never match.
        for (int n = 0; n < page.getNumAnnots(); n++) {
            Obj id = page.getAnnot(n).getUniqueID();
            if (id != null && id.getAsPDFText().equals(hash)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void onPause() {
		// Registering in onResume and unregistering here means reactivateAllButtons receives
		// events only while the fragment is resumed.
		EventBusHolder.getBus().unregister(this);
		if (selectUsersDialog != null) {
			// The reference is kept after dismissing, so onResume shows the dialog again. Only a
			// selection or a cancel clears it.
			selectUsersDialog.dismiss();
		}
		super.onPause();
		if (pdfViewCtrl != null) {
			pdfViewCtrl.pause();
		}
	}

	@Override
	public void onResume() {
		EventBusHolder.getBus().register(this);
		super.onResume();
		if (pdfViewCtrl != null) {
			pdfViewCtrl.resume();
		}
		if (selectUsersDialog != null) {
			selectUsersDialog.show(getFragmentManager(),
					"Test");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pdfViewCtrl != null) {
			pdfViewCtrl.destroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (pdfViewCtrl != null) {
			pdfViewCtrl.purgeMemory();
		}
	}

	@Override
	public void annotationAdded(final Annot annot, final int pageNum) {
		Timber.d("annotation create");

		// Called by the tool manager after the user creates an annot. The markup text is filled in
		// before hashing, so it can take part in the hash.
		Annotation annotation = AnnotationConverter.toAnnotation(annot);
        setMarkupText(pageNum, annot, annotation);

		//For the loading of the annotations the hash is used as a key so it has to be set before loading.
		annotation.setHash(annotation.createHash());
		annotationsByHash.put(annotation.getHash(), annotation);

		try {
			//The unique ID is set to the hash so that is is possible to get unique id from allready concorted annotation
			annot.setUniqueID(annotation.getHash());
		} catch (PDFNetException e) {
			Timber.e(e, e.getMessage());
		}

		new AddAnnotationTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), annotation);
		// Re-enables the toolbar buttons that were disabled when the tool was toggled on.
		setToolbarEnabled(true);
	}

	@Override
	public void annotationModified(final Annot annot, final int pageNum) {
		Timber.d("annotation update");

		Annotation annotation = AnnotationConverter.toAnnotation(annot);
        
        setMarkupText(pageNum, annot, annotation);

		// The new hash comes from the edited content, and the old key is read from the annot's
		// unique ID. For example, if the ID is "a" and the edit hashes to "b", the map drops "a"
		// and gains "b", the annot's ID becomes "b", and the task receives the old and the new
		// annotation.
		annotation.setHash(annotation.createHash());

		Annotation previous = null;

		String annotHash = null;

		try {
			if (annot.getUniqueID() != null) {
		        annotHash = annot.getUniqueID().getAsPDFText();
			}
		} catch (PDFNetException e) {
			Timber.e(e, e.getMessage());
		}

		// An annot that is not in the map is not added to it, and the update task then receives
		// null as the previous annotation.
		if (annotHash != null && annotationsByHash.containsKey(annotHash)) {
			previous = annotationsByHash.get(annotHash);
			annotationsByHash.remove(annotHash);
			annotationsByHash.put(annotation.getHash(), annotation);
		}

		try {
			// The unique ID always takes the new hash, so later callbacks find the new map key.
			annot.setUniqueID(annotation.getHash());
		} catch (PDFNetException e) {
			Timber.e(e, e.getMessage());
		}

		new UpdateAnnotationTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), previous, annotation);
		setToolbarEnabled(true);
	}

    private void setMarkupText(final int pageNum, final Annot annot, Annotation annotation) {
        try {
        	// Text markup annotations keep the selected text as content
            if (annot.getType() == 9  // underline
            		|| annot.getType() == 8  // highlight
            		) {
                // The markup text is taken from the viewer's current text selection on that page.
                annotation.setMarkupText(pdfViewCtrl.getSelection(pageNum).getAsUnicode());
            } else if (annot.getType() == 14) {  // inking annotation (freehand drawing)
                annotation.setMarkupText(getActivity().getString(R.string.pdf_view__drawing));
            }
        } catch (PDFNetException e) {
            Timber.e(e, e.getMessage());
        }        
    }

	@Override
	public void annotationRemoved(final Annot annot, final int pageNum) {
		Timber.d("annotation delete");
		String annotHash = null;
		Annotation annotation;
		try {
			// Annots without a unique ID keep annotHash null.
			if (annot.getUniqueID() != null) {
				annotHash = annot.getUniqueID().getAsPDFText();
			}
		} catch (PDFNetException e) {
			Timber.e(e, e.getMessage());
		}

		// An annot that is not in the map is converted afresh, so the delete task always receives
		// an annotation.
		if (annotHash != null && annotationsByHash.containsKey(annotHash)) {
			annotation = annotationsByHash.get(annotHash);
			annotationsByHash.remove(annotHash);
		} else {
			annotation = AnnotationConverter.toAnnotation(annot);
		}
		new DeleteAnnotationTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), annotation);
	}

	/**
	 * Clears every annot on every page, own ones included. Indices are walked downwards so a
	 * removal does not shift the ones still to be visited. An exception stops the clearing and is
	 * logged, and the view is redrawn anyway.
	 */
	private void removeAllAnnotations() {
		// Remove all previous annotations!
		try {
			final PDFDoc doc = pdfViewCtrl.getDoc();
			for (int p = 1; p <= doc.getPageCount(); p++) {
				final Page page = doc.getPage(p);
				for (int n = page.getNumAnnots() - 1; n >= 0; n--) {
					page.annotRemove(n);
				}
			}
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}

		pdfViewCtrl.update(true);
	}

	@Override
	public void onSelected(final SharedAnnotationSelectionDialog dialog, final List<ColoredEmployee> selected) {

		removeAllAnnotations();
        boolean annotationsHidden = false;
        
        selectedSharedAnnotations = selected;

        if (selected.size() == 0) {
            addAnnotations(annotationsByHash.values());
        } else {
            for (ColoredEmployee coloredEmployee : selected) {
                if (coloredEmployee.getEmployee().getId().equals("-1")) {
                    addAnnotations(annotationsByHash.values());
                } else {
                    annotationsHidden = true;
                    // The colleague's annotations are looked up with the employee object as the
                    // map key.
                    addAnnotationsWithColor(documentAnnotations.getSharedAnnotations().get(coloredEmployee.getEmployee()),
                            coloredEmployee.getColor());
                }
                
            }
        }
        
        // While shared annotations are displayed the tool manager is removed;
        // it is set again when only own annotations are displayed
        if (annotationsHidden && pdfViewCtrl.getToolManager() != null) {
            pdfViewCtrl.setToolManager(null);
        } else if (!annotationsHidden && pdfViewCtrl.getToolManager() == null) {
            pdfViewCtrl.setToolManager(toolManager);
        }
	}

	@Override
	public void onCancelled(final SharedAnnotationSelectionDialog dialog) {
	}

	
	@Override
	public void onSelected(SelectUsersAndGroupsDialog dialog, List<String> employees, List<String> groups) {
		// The chosen ids go to ShareAnnotationsTask and are also kept locally, so the next
		// authorization dialog preselects them.
		new ShareAnnotationsTask(this).executeOnExecutor(ExecutorProvider.getExecutor(),
				employees, groups);
		documentAnnotations.setSharedWithUserIds(employees);
		documentAnnotations.setSharedWithGroupIds(groups);
		// Cleared so that onResume does not show the dialog again.
		selectUsersDialog = null;
	}
	
	@Override
	public void onCancelled(SelectUsersAndGroupsDialog dialog) {
		selectUsersDialog = null;
	}

	private void mailDocument() {
		FPFile fpFile;
		try {
			// If the export fails, the mail is silently dropped.
			fpFile = App.getAppComponent().getDocumentSharer().exportToTempFile(document);			
		} catch (final Exception e) {
			return;
		}
		// The URI is kept so the temporary file can be found again later.
		tempFileUri = StaticWrappers.toUri(fpFile);
		App.getAppComponent().getDocumentSharer().sendEmailWithAttachment(getActivity(), document.getTitle(), "", fpFile);
	}

	private void sendAnnotations() {
		new LoadAnnotationsTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), document);
		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		annotations.addAll(annotationsByHash.values());
		// The list is copied from the current map when the menu item is chosen.
		App.getAppComponent().getDocumentSharer().shareAnnotations(getActivity(), document, annotations);
	}

	private void sendMailWithAnnotations() {
		Timber.d("Send mail with annotations");
		FPFile fpFile;
		try {
			fpFile = App.getAppComponent().getDocumentSharer().exportToTempFile(document);
		} catch (final Exception e) {
			return;
		}

		try {
			// The saved copy is opened again and flattened, so the viewed PDF keeps its annotations.
			pdfViewCtrl.getDoc().save(fpFile.getAbsolutePath(), 1L, null);
			PDFDoc copy = new PDFDoc(fpFile.getAbsolutePath());
			copy.flattenAnnotations(false);
			copy.save(fpFile.getAbsolutePath(), 1L, null);
		} catch (final PDFNetException e) {
			Timber.e(e, e.getMessage());
			// If saving or flattening fails, it is logged and no mail is sent.
			return;
		}
		tempFileUri = StaticWrappers.toUri(fpFile);
		App.getAppComponent().getDocumentSharer().sendEmailWithAttachment(getActivity(), document.getTitle(), "", fpFile);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For this request code, deleting the temporary file is started in the background.
		if (requestCode == 8653){
			// Delete tempFile
			new DeleteFileTask(this).executeOnExecutor(ExecutorProvider.getExecutor());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Subscribe
    public void reactivateAllButtons(ReactivateButtonsEvent event) {
        // A ReactivateButtonsEvent re-enables the whole toolbar.
        setToolbarEnabled(true);
    }

}
