/*
 * Displays one item signing: its fields, the signing users as an indented tree, its documents, and
 * agree, disagree and save buttons. onCreate loads the signing from the arguments through
 * LoadItemSigningTask. onCreateView builds the layout from that loaded copy but reads the user
 * state and agenda date from the signing that was passed in. Agree and disagree choices are stored
 * in approved, and clicking a document title opens it through openDocument.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.DocumentHelper;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.util.DimensionUtils;

/**
 * Shows a single ItemSigning item
 */
public class ItemSigningFragment extends Fragment implements Observer {

	/**
	 * Null when loading failed; onCreateView then shows a toast and returns no view.
	 */
	ItemSigning loadedSigning;
	/**
	 * Held from onAttach until onDetach and used for resources in bindUserView.
	 */
	private Activity activity;
	/**
	 * Null until an option is chosen; selectAgreementOption sets it to true for agree and false
	 * for disagree.
	 */
	Boolean approved = null;
	String remarkText = "";
	public ProgressDialog progressDialog;
	private ItemSigning requestedSigning;

	/**
	 * Opens this document in a detailed view.
	 *
	 * @param document The document instance
	 */
	public void openDocument(final Document document, ItemSigning signing) {
		// Starts ItemSigningDocumentActivity with the document and the signing;
		// DocumentClickListener passes loadedSigning here.
		ItemSigningDocumentActivity.start(ItemSigningFragment.this.getActivity(), document, signing);
	}

	public static ItemSigningFragment newInstance(ItemSigning itemSigning) {
		ItemSigningFragment f = new ItemSigningFragment();

		Bundle args = new Bundle();
		args.putSerializable("listitemsigning", itemSigning);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so the loaded signing survives configuration changes without
		// being loaded again.
		this.setRetainInstance(true);
		activity = getActivity();
		// Without this argument nothing is loaded, and onCreateView falls through to the failure
		// toast.
		if (getArguments().containsKey("listitemsigning")) {
			final ItemSigning itemSigning = (ItemSigning) getArguments().get("listitemsigning");
			loadSigning(itemSigning);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (loadedSigning != null) {
			view = inflater.inflate(R.layout.itemsigning, null);
			assert view != null;
			((TextView) view.findViewById(R.id.itemsigning_subject)).setText(loadedSigning.getSubject());
			bindTextField(loadedSigning.getDossierOwnerName(), R.id.itemsigning_owner, view);
			bindTextField(loadedSigning.getAgendaTypeDescription(), R.id.itemsigning_description, view);
			bindTextField(loadedSigning.getRemark(), R.id.itemsigning_remark, view);

// User list
			LinearLayout userList = ((LinearLayout) view.findViewById(R.id.itemsigning_user_list));
			for (ItemSigningUser user : loadedSigning.getItemSigningUsers()) {
				userList.addView(bindUserView(user, (LinearLayout) inflater.inflate(R.layout.itemsigning_user, null)));
			}

// Document list
			LinearLayout documentList = ((LinearLayout) view.findViewById(R.id.itemsigning_document_list));
			for (Document document : loadedSigning.getDocuments()) {
				// The row is inflated with documentList as parent but not attached, so it gets
				// matching layout params before addView.
				LinearLayout documentView = (LinearLayout) DocumentHelper.bindDocumentView(document, (LinearLayout) inflater.inflate(R.layout.document_listitem_for_listview, documentList, false));
				TextView textView = (TextView) documentView.findViewById(R.id.document_title);
				// DocumentClickListener reads this tag to find out which document was clicked.
				textView.setTag(document);
				textView.setOnClickListener(new DocumentClickListener(this));
				documentList.addView(documentView);
			}

// Bind listeners
			Button[] buttons = new Button[]{(Button) view.findViewById(R.id.itemsigning_agree),
					(Button) view.findViewById(R.id.itemsigning_disagree),
					(Button) view.findViewById(R.id.itemsigning_save)};

			for (Button button : buttons) {
				button.setOnClickListener(new ItemSigningButtonListener(this));
			}

			// The null check is needed because a switch on a null enum throws. States other than
			// the three listed leave the buttons unchanged.
			if (requestedSigning.getUserState() != null) {
				switch (requestedSigning.getUserState()) {
					case APPROVED:
						selectAgreementOption(R.id.itemsigning_agree, view);
						break;
					case REJECTED:
						selectAgreementOption(R.id.itemsigning_disagree, view);
						break;
					case EXPIRED:
						// EXPIRED disables agree, disagree and save together.
						for (Button button : buttons) {
							button.setEnabled(false);
						}
						break;
				}
			}

			final Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			// Hides the agreement and remark sections when the agenda date is more than one day in
			// the past. At 10:00, for example, an agenda date of 09:00 the previous day is hidden,
			// while 11:00 the previous day stays visible.
			if (requestedSigning.getAgendaDate() != null && requestedSigning.getAgendaDate().before(yesterday.getTime())) {
				view.findViewById(R.id.itemsigning_agreement).setVisibility(View.GONE);
				view.findViewById(R.id.itemsigning_remark_wrapper).setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(getActivity(), R.string.failed_to_load_itemsigning, Toast.LENGTH_LONG).show();
			view = null;
		}

		return view;
	}

	public void loadSigning(final ItemSigning itemSigning) {
		try {
			requestedSigning = itemSigning;
			// The result of get is cast to ItemSigning. Any exception is only logged and leaves
			// loadedSigning as it was, which is null on the first load.
			loadedSigning = (ItemSigning) new LoadItemSigningTask(this).execute(itemSigning).get();
		} catch (Exception e) {
			AppLog.println(System.out, e.getMessage());
		}
	}

	private void bindTextField(String value, int id, View view) {
		// Empty values and the literal text "null" leave the field alone, so its wrapper keeps the
		// visibility set in the layout.
		if (value != null && value.length() > 0 && !value.equals("null")) {
			TextView textView = (TextView) view.findViewById(id);
			textView.setText(value);
			((RelativeLayout) textView.getParent()).setVisibility(View.VISIBLE);
		}
	}

	private LinearLayout bindUserView(ItemSigningUser user, LinearLayout userView) {
		TextView nameView = (TextView) userView.findViewById(R.id.itemsigning_username);
		TextView processDataView = (TextView) userView.findViewById(R.id.itemsigning_processdata);
		TextView remarkView = (TextView) userView.findViewById(R.id.itemsigning_user_remark);
		ImageView statusView = (ImageView) userView.findViewById(R.id.itemsigning_status);

		nameView.setText(user.getName());

		if (user.getIsCurrentUser()) {
			nameView.setTypeface(null, Typeface.BOLD);
		}

		if (user.getProcessData() != null) {
			// Formats the date as day-month-year, with a two-digit day and month and a four-digit
			// year.
			processDataView.setText(new SimpleDateFormat("dd-MM-yyyy").format(user.getProcessData()));
		}
		if (user.getRemark() != null && user.getRemark().length() > 0) {
			remarkView.setText(user.getRemark());
		} else {
			remarkView.setVisibility(View.GONE);
		}
		if (user.getInitialingStateInt() != null) {
			statusView.setImageDrawable(activity.getResources().getDrawable(R.drawable.itemsigning_status));
			// The status drawable picks its image by level, and the level comes from the user's
			// state value.
			statusView.setImageLevel(user.getInitialingStateInt().getValue());
		}

		// Indent the user by level so the list resembles a tree
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Indents by 20 dp per level, so level 2 gets a 40 dp left margin and level 0 or below
		// gets none. The top and bottom margins are 10 dp each.
		params.setMargins(user.getLevel() > 0 ? user.getLevel() * DimensionUtils.dpToPx(20, getResources()) : 0,
				DimensionUtils.dpToPx(10, getResources()), 0, DimensionUtils.dpToPx(10, getResources()));
		userView.setLayoutParams(params);

		return userView;
	}

	void selectAgreementOption(int selectedButtonId, View view) {
		// onCreateView passes its new view because getView() is still null at that point; other
		// callers may pass null to use the attached view.
		if (view == null) {
			view = getView();
		}

		Button agreeButton = (Button) view.findViewById(R.id.itemsigning_agree);
		Button disagreeButton = (Button) view.findViewById(R.id.itemsigning_disagree);

		switch (selectedButtonId) {
			// Unknown ids change neither approved nor the button styles.
			default:
				break;
			case R.id.itemsigning_agree:
				approved = true;
				styleButton(disagreeButton, Color.BLACK, false);
				styleButton(agreeButton, getActivity().getResources().getColor(R.color.itemsigning_approved), true);
				break;
			case R.id.itemsigning_disagree:
				approved = false;
				styleButton(disagreeButton, getActivity().getResources().getColor(R.color.itemsigning_rejected), true);
				styleButton(agreeButton, Color.BLACK, false);
		}
	}

	private void styleButton(Button button, int color, boolean selected) {
		// Selected state, color and weight change together, so only the chosen option is bold and
		// colored.
		button.setSelected(selected);
		button.setTextColor(color);
		if (selected) {
			button.setTypeface(null, Typeface.BOLD);
		} else {
			button.setTypeface(null, Typeface.NORMAL);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Document) { // Observed event is triggered by a document
			App.broadcastDocument((Document) data);
		}
	}
}
