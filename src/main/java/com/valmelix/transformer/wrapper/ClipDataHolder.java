package com.valmelix.transformer.wrapper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmelix.logger.AppLog;

/**
 * The wrapper's clipboard: what the app copies stays in this process and is not handed to the
 * system clipboard. getClipboardManager gives the app a ClipboardManager over it (in place of the
 * clipboard service); SamsungClipboardWrapper sets (a) and gets (b) the same clip.
 * reset() forgets the clip when the wrapper's configuration changes.
 */
public final class ClipDataHolder {

	private static final String TAG = "ClipDataHolder";

	/**
	 * One clip for the whole process, shared by every caller of a, b and the manager.
	 */
	private static ClipData clip;
	private static ClipboardManager manager;

	private ClipDataHolder() {
	}

	/** The clipboard manager the app gets for Context.CLIPBOARD_SERVICE, or null if none can be made. */
	public static synchronized Object getClipboardManager(Context context) {
		// Made once and then reused, keeping the first caller's context. After a failed
		// construction, the next call tries again.
		if (manager == null) {
			try {
				// ClipboardManager's constructor takes a Handler; the main looper exists in every
				// app process.
				manager = new HeldClipboard(context, new Handler(Looper.getMainLooper()));
			} catch (Exception e) {
				AppLog.e(TAG, "Unable to create the clipboard: " + e);
			}
		}
		return manager;
	}

	/** Forgets the held clip. */
	public static synchronized void reset() {
		clip = null;
	}

	/** Sets the held clip. */
	public static synchronized void a(ClipData data) {
		clip = data;
	}

	/** The held clip, or null. */
	public static synchronized ClipData b() {
		return clip;
	}

	/** A ClipboardManager whose primary clip is the held clip. */
	private static final class HeldClipboard extends ClipboardManager {

		HeldClipboard(Context context, Handler handler) throws Exception {
			super(context, handler);
		}

		@Override
		public void setPrimaryClip(ClipData data) {
			a(data);
		}

		@Override
		public void clearPrimaryClip() {
			// Forgets the clip just as reset() does.
			reset();
		}

		@Override
		public ClipData getPrimaryClip() {
			return b();
		}

		@Override
		public ClipDescription getPrimaryClipDescription() {
			ClipData data = b();
			return data == null ? null : data.getDescription();
		}

		@Override
		public boolean hasPrimaryClip() {
			return b() != null;
		}

		@Override
		public CharSequence getText() {
			ClipData data = b();
			// Only the first item's text counts; an empty clip has none.
			return data == null || data.getItemCount() == 0 ? null : data.getItemAt(0).getText();
		}

		@Override
		public void setText(CharSequence text) {
			// A plain-text clip with no label replaces any held clip.
			a(ClipData.newPlainText(null, text));
		}

		@Override
		public boolean hasText() {
			return getText() != null;
		}
	}
}
