package soldebex.PDF;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
* A gesture listener for dragging/tapping inside the control.
*/
final class PDFViewCtrl$2 extends GestureDetector.SimpleOnGestureListener
{
    @Override
    public final boolean onSingleTapUp (MotionEvent e)
    {
    	return this.viewCtrl.onSingleTapUp(e);
    }

    @Override
    public final void onLongPress (MotionEvent e)
    {
        this.viewCtrl.onLongPress(e);
    }

    @Override
    public final boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Scrolling marks the long-press flag as active, and a fling clears it again.
        this.viewCtrl.longPressActive = true;
    	boolean result = this.viewCtrl.onScroll(e1, e2, distanceX, distanceY);
    	
    	return result;
    }

    @Override
    public final void onShowPress (MotionEvent e)
    {
        this.viewCtrl.onShowPress(e);
    }

    @Override
    public final boolean onDown(MotionEvent e)
    {
    	return this.viewCtrl.onDown(e);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX,
                                 float velocityY)
    {
    	this.viewCtrl.longPressActive = false;
        // Any running scroller is stopped before the fling is handed on, so two scrolls never
        // overlap.
        this.viewCtrl.toStopScroller(true);
        
        boolean result = this.viewCtrl.onFling(e1, e2, velocityX, velocityY);
        return result;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
    	// Any running zoom is stopped before the double tap is handled.
    	this.viewCtrl.toStopZoomer(true);
        return this.viewCtrl.onDoubleTap(e);
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e)
    {
        return this.viewCtrl.onDoubleTapEvent(e);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e)
    {
    	// While paused, exactly one confirmed tap is swallowed: the tap clears the flag and
    	// returns false without reaching the control.
    	if (!viewCtrl.paused)
    	{
    		return this.viewCtrl.onSingleTapConfirmed(e);
    	} else {
    		this.viewCtrl.paused = false;
    		return false;
    	}
    }
    
    private PDFViewCtrl viewCtrl;

	PDFViewCtrl$2(PDFViewCtrl ctrl) 
    {
		super();
        viewCtrl = ctrl;
    }
}
