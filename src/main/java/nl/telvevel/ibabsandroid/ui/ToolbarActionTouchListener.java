/*
 * On touch-down, flips the pressed state of a one-shot toolbar button and runs its action through
 * onToolbarAction. Returning true consumes every touch event, so no click listener is triggered.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.MotionEvent;
import android.view.View;

class ToolbarActionTouchListener implements View.OnTouchListener {
		final DocumentPdfFragment fragment;

		ToolbarActionTouchListener(DocumentPdfFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean previousState = v.isPressed();
				v.setPressed(!previousState);
				fragment.onToolbarAction(v);
			}
			return true;
		}

	}
