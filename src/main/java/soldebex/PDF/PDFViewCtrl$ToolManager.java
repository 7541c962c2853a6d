package soldebex.PDF;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * ToolManager is a callback interface for handling touch events
 */
public interface PDFViewCtrl$ToolManager
{
	/**
	 * Called after the document has been set.
	 */
	void onSetDoc();

	/**
	 * Handles normal down touch event.
	 * @param e a normal MotionEvent
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onDown(MotionEvent e);
	
	/**
	 * Handles normal up touch event.
	 * @param e a normal MotionEvent
	 * @param pagenum page of interest
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onUp(MotionEvent e, int pagenum);
	
	/**
	 * Handles confirmed single tap
	 * It will be triggered upon confirmed that double tap is not in action
	 * @param e a normal MotionEvent
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onSingleTapConfirmed(MotionEvent e);
	
	/**
	 * Handles events within a double tap gesture
	 * @param e a normal MotionEvent
	 */
	boolean onDoubleTapEvent(MotionEvent e);
	
	/**
	 * Handles double tap event
	 * It will be triggered if tap up is followed by another tap up in a timed threshold
	 * @param e a normal MotionEvent
	 */
	boolean onDoubleTap(MotionEvent e);
	
	/**
	 * Handles the end of a double tap
	 * @param e a normal MotionEvent
	 */
	void onDoubleTapEnd(MotionEvent e);
	
	/**
	 * Handles single tap up event
	 * @param e a normal MotionEvent
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onSingleTapUp(MotionEvent e);
	
	/**
	 * Handles the on long press touch event.
	 * @param e a normal MotionEvent
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onLongPress(MotionEvent e);
	
	/**
	 * Handles the show press touch event.
	 * @param e a normal MotionEvent
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onShowPress(MotionEvent e);
	
	/**
	 * Called when a fling stops.
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onFlingStop();
	
	/**
	 * Handles on scroll event
	 * @param e1 a normal MotionEvent
	 * @param e2 a normal MotionEvent
	 * @param distanceX the distance scrolled along the x-axis
	 * @param distanceY the distance scrolled along the y-axis
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	
	
	/**
	 * Handles the pinch & zoom detector's onScale event.
	 * @param x position on X-axis of center of the zoom
	 * @param y position on Y-axis of center of the zoom
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onScale(float x, float y);


    /**
     * Handles the configuration change event
     * @param config The new device configuration
     */
    void onConfigurationChanged(Configuration config);

	/**
	 * Handles the pinch & zoom detector's onScaleBegin event.
	 * @param x position on X-axis of center of the zoom
	 * @param y position on Y-axis of center of the zoom
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onScaleBegin(float x, float y);
	
	/**
	 * Handles the pinch & zoom detector's onScaleEnd event.
	 * @param x position on X-axis of center of the zoom
	 * @param y position on Y-axis of center of the zoom
	 * @return whether this event is handled or not. If return true, the event will 
	 * not be passed on to the PDFViewCtrl for other processing. 
	 */
	boolean onScaleEnd(float x, float y);

	/**
	 * Handles a page turn.
	 * @param old_pg the page we turned from
	 * @param new_pg the page we turned to
	 */
	void onPageTurning(int old_pg, int new_pg);

	/**
	 * Called after a confirmed single tap has been handled.
	 */
	void onPostSingleTapConfirmed();
	
	/**
	 * Handles props or candidates of annotation drawing
	 * @param currentCanvas the canvas as being transformed and clipped accordingly
	 * @param tfm the common matrix used for back transformation of the annotation
	 */
	void onDraw(Canvas currentCanvas, Matrix tfm);

    /**
     * Handles custom event initiated from anywhere outside to interact with ToolManager
     * @param data the object that has a specific meaning to this ToolManager
     */
    void onCustomEvent(Object data);

	/**
	 * Called when the control is closed.
	 */
	void onClose();
	
	/**
	 * Handles running events immediately after view has been laid out
	 * @param changed whether size of view is changed
	 * @param left left position of view
	 * @param top top position of view
	 * @param right right position of view
	 * @param bottom bottom position of view
	 */
	void onLayout(boolean changed, int left, int top, int right, int bottom);
	
	/**
	 * Notify the ToolManager when rendering has finished
	 */
	void onRenderingFinished();
	
	/**
	 * Notify the ToolManager when the control is ready
	 */
    void onControlReady();

	/**
	 * Called when the scroll view is scrolled.
	 *
	 * @param l Current horizontal scroll origin.
	 * @param t Current vertical scroll origin.
	 * @param oldl Previous horizontal scroll origin.
	 * @param oldt Previous vertical scroll origin.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt);

	/**
	 * Report the progress of a document loading event.
	 */
	void onDocumentDownloadEvent(int progress, int filesize, int page_number, int download_pages, String filename);
}
