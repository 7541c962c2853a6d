package nl.telvevel.ibabsandroid.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;

/**
 * The agree, disagree and save buttons of an item signing. Agree and disagree select the choice;
 * save sends the choice with the remark, or asks for a choice when none was made.
 */
class ItemSigningButtonListener implements View.OnClickListener {
	final ItemSigningFragment fragment;

	ItemSigningButtonListener(ItemSigningFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.itemsigning_agree:
			case R.id.itemsigning_disagree:
				// Both choice buttons go through the same method with their own view id.
				fragment.selectAgreementOption(v.getId(), null);
				break;
			case R.id.itemsigning_save:
				// Without a choice, only a warning is shown and the remark is not read.
				if (fragment.approved == null) {
					Toast.makeText(fragment.getActivity(), R.string.itemsigning__no_choice, Toast.LENGTH_LONG).show();
					break;
				}
				EditText remarkField = (EditText) fragment.getView().findViewById(R.id.itemsigning_remark_input);
				// The remark is kept on the fragment as well as put on the signing.
				fragment.remarkText = remarkField.getText().toString();

				ItemSigning signing = fragment.loadedSigning;
				signing.setAgreed(fragment.approved);
				signing.setUserRemark(fragment.remarkText);

				// Not cancelable, so back cannot dismiss it while the save runs; title and message
				// are empty.
				fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true, false);
				new SaveItemSigningTask(fragment).executeOnExecutor(ExecutorProvider.getExecutor(), signing);
				break;
			default:
				break;
		}
	}
}
