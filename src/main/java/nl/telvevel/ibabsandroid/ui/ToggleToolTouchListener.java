/*
 * On touch-down, flips an annotation-tool button between pressed and released, then asks the
 * fragment to switch tools.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.MotionEvent;
import android.view.View;

class ToggleToolTouchListener implements View.OnTouchListener {
	final DocumentPdfFragment fragment;

	ToggleToolTouchListener(DocumentPdfFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean previousState = v.isPressed();
			v.setPressed(!previousState);
			// Pressing a button on disables every other toolbar button, and pressing it off
			// enables them again. Returning true consumes every event.
			fragment.setToolbarEnabledExcept(previousState, v.getId());
			fragment.selectTool(v);
		}
		return true;
	}

}
