/*
 * Stand-in for the PDF tools library's thumbnail grid (the library can't be had): a grid whose
 * items can be dragged to another place when dragging is on: a long press picks an item up,
 * lifting the finger over another item reports the move.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class ThumbnailsView extends GridView {
    public interface OnItemDraggedListener {
        void onItemDragged(int from, int to);
    }

    private boolean mDraggable;
    private int mStatusHeight;
    private int mDragFrom = -1;
    private OnItemDraggedListener mListener;

    public ThumbnailsView(Context context) {
        this(context, null);
    }

    public ThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mDraggable) {
                    return false;
                }
                mDragFrom = position;
                return true;
            }
        });
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
        if (!draggable) {
            removeDragImage();
        }
    }

    /** Height of the status bar above the grid (for placing a drag image on screen). */
    public void setStatusHeight(int height) {
        mStatusHeight = height;
    }

    /** Drops the item being dragged, if any. */
    public void removeDragImage() {
        mDragFrom = -1;
    }

    public void setOnItemDraggedListener(OnItemDraggedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom >= 0 && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            int from = mDragFrom;
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            mDragFrom = -1;
            if (ev.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from && mListener != null) {
                mListener.onItemDragged(from, to);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
