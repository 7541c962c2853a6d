/*
 * Forwards clicks on the shared-annotations button to the fragment, which opens the dialog for
 * choosing whose annotations to show.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

class SharedAnnotationsClickListener implements View.OnClickListener {
		final DocumentPdfFragment fragment;

		SharedAnnotationsClickListener(DocumentPdfFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.onSharedAnnotationsClick(v);
		}

	}
