package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PDFViewCtrl$WeakHandler extends Handler {

	public PDFViewCtrl$WeakHandler(PDFViewCtrl$PageSlider pageSlider) {
		ref = new WeakReference<PDFViewCtrl$PageSlider>(pageSlider);
	}

	private final WeakReference<PDFViewCtrl$PageSlider> ref;

	@Override
	public final void handleMessage(Message msg) {
		// The page slider is held weakly; once it is collected, messages stop.
		PDFViewCtrl$PageSlider pageSlider = ref.get();
		if(pageSlider != null && pageSlider.bScrollToPosition) {
			// The message is reposted while scrolling to position is still requested, which makes
			// a repeating loop with no delay.
			sendEmptyMessage(0);
		}
	}
}
