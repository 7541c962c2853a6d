package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Displays one document of an item signing: the PDF fragment with the signing's documents in the
 * menu pane, like AgendaDocumentActivity does for an agenda. Expects the extras
 * "nl.telvevel.ibabs.document" and "itemsigning".
 */
public class ItemSigningDocumentActivity extends SecureActivity {
	private Document document;
	private ItemSigning signing;

	public static void start(final Activity activity, final Document document, final ItemSigning signing) {
		final Intent intent = new FPIntent(activity, ItemSigningDocumentActivity.class);
		intent.putExtra("nl.telvevel.ibabs.document", document);
		intent.putExtra("itemsigning", signing);
		// 619 is the request code under which the caller gets this activity's result.
		LockSmithWrapper.startActivityForResultWrapped(activity, intent, 619);
	}

	/**
	 * Shows or hides the menu pane with the signing's documents.
	 */
	void openMenu() {
		App.getInstance().toggleDrawer(this, R.id.menu_pane);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base class finishes the activity when the key check or the session refuses it.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		final android.support.v7.app.ActionBar ab = getSupportActionBar();
		// The home button shows a menu icon and toggles the menu pane instead of going up.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

		View overlay = findViewById(R.id.overlayBackground);
		// Layouts without an overlay are allowed; then there is nothing to tap.
		if (overlay != null) {
			overlay.setOnClickListener(new ItemSigningClickListener(this));
		}
		findViewById(R.id.home_button).setOnClickListener(new CancelClickListener(this));

		final Bundle arguments = getIntent().getExtras();
		// The extras bundle and the document must be present, or this throws; the signing is
		// passed on unchecked.
		document = (Document) arguments.getSerializable("nl.telvevel.ibabs.document");
		signing = (ItemSigning) arguments.getSerializable("itemsigning");
		ab.setTitle(document.getTitle());

		// After recreation the fragment manager restores both fragments, so adding them again
		// would stack duplicates.
		if (savedInstanceState == null) {
			final DocumentPdfFragment documentPdfFragment = new DocumentPdfFragment();
			final Bundle bundle = new Bundle();
			bundle.putSerializable("document", document);
			documentPdfFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.main_content_container, documentPdfFragment, App.getResourceString(R.string.fragment_pdfView))
					.add(R.id.menu_container, ItemSigningDocumentsFragment.newInstance(signing, document.getId()),
							App.getResourceString(R.string.fragment_itemSigningDocuments))
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			openMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
