/*
 * Hides the search, navigation and show-annotations buttons when the toolbar is narrower than all
 * its buttons need. It is posted from onViewCreated so it runs after layout, and it does nothing
 * once the fragment is detached.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.me.R;

class HideOverflowButtonsRunnable implements Runnable {
	final DocumentPdfFragment fragment;
	final View view;

	HideOverflowButtonsRunnable(DocumentPdfFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {

		if (!fragment.isAdded()) {
			return;
		}

		// For example, 10 children of size 40 with padding 4 and divider padding 8 give 10·40 +
		// 10·4·2 + 8·2 = 496.
		int buttonSpace = (int) (fragment.toolbar.getChildCount() * fragment.getResources().getDimension(R.dimen.pdf_button_size)
				+ fragment.toolbar.getChildCount() * fragment.getResources().getDimension(R.dimen.pdf_button_padding) * 2
				+ fragment.getResources().getDimension(R.dimen.pdf_button_divider_padding) * 2);
		if (fragment.toolbar.getWidth() < buttonSpace) {
			view.findViewById(R.id.show_annotations).setVisibility(View.GONE);
			view.findViewById(R.id.search_pdf).setVisibility(View.GONE);
			view.findViewById(R.id.page_navigation).setVisibility(View.GONE);
		}
	}
}
