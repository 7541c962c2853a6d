package soldebex.PDF;

import android.view.ScaleGestureDetector;

/** 
 * A gesture listener for scales when pinch and zoom is in effect.
 */
final class PDFViewCtrl$3 extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public final boolean onScale(ScaleGestureDetector detector)
    {
    	// The fling flag stays false for the whole pinch and is set true again only in onScaleEnd.
    	viewCtrl.flingInProgress = false;

    	return viewCtrl.onScale(detector);
    }
    
    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // On pinch start, flinging is stopped and scrolling is turned off before the control sees
        // the gesture.
        viewCtrl.toStopFling(true);
        viewCtrl.setLongPressStatus(true);
        viewCtrl.setScrollEnabled(false);
        return viewCtrl.onScaleBegin(detector);
    }
    
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector)
    {
    	viewCtrl.flingInProgress = true;
    	viewCtrl.onScaleEnd(detector);
    	return;
    }
    
    private PDFViewCtrl viewCtrl;

	PDFViewCtrl$3(PDFViewCtrl ctrl) 
    {
		super();
    	viewCtrl = ctrl;
    }
}
