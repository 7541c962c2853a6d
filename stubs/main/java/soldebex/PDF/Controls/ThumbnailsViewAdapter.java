/*
 * Stand-in for the PDF tools library's thumbnail adapter (the library can't be had): one cell per
 * page with its number (item_text) and a page-coloured placeholder (item_image) — the engine's
 * renderer that drew thumbnails can't be had; checked cells and the current page are marked.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravanix.ViewIds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import soldebex.PDF.PDFViewCtrl;

public class ThumbnailsViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ThumbnailsView mGrid;
    private final PDFViewCtrl mPDFViewCtrl;
    private final List<HashMap<String, Object>> mData;
    private final Set<Integer> mChecked = new HashSet<Integer>();
    private int mCurrentPage;
    private boolean mPauseWork;

    public ThumbnailsViewAdapter(Context context, ThumbnailsView grid, PDFViewCtrl pdfViewCtrl,
            List<HashMap<String, Object>> data) {
        mContext = context;
        mGrid = grid;
        mPDFViewCtrl = pdfViewCtrl;
        mData = data;
        mCurrentPage = pdfViewCtrl.getCurrentPage();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void updateDataSet() {
        notifyDataSetChanged();
    }

    /** The page is gone: its cell goes and the cells after it are numbered one lower. */
    public void updatePageNumberOnDelete(int pageNum) {
        mData.remove(pageNum - 1);
        for (int i = pageNum - 1; i < mData.size(); i++) {
            mData.get(i).put("item_text", Integer.toString(i + 1));
        }
        if (mCurrentPage > pageNum || mCurrentPage > mData.size()) {
            mCurrentPage--;
        }
    }

    public void toggleCheckBox(int position, boolean checked) {
        if (checked) {
            mChecked.add(position);
        } else {
            mChecked.remove(position);
        }
        notifyDataSetChanged();
    }

    public void toggleAllCheckBox(boolean checked) {
        mChecked.clear();
        if (checked) {
            for (int i = 0; i < mData.size(); i++) {
                mChecked.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setPauseWork(boolean pause) {
        mPauseWork = pause;
    }

    public void clearOffScreenResources() {
    }

    public void clearResources() {
        mChecked.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
        } else {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(mContext);
            image.setId(ViewIds.item_image);
            cell.addView(image, new LinearLayout.LayoutParams(90, 120));
            TextView text = new TextView(mContext);
            text.setId(ViewIds.item_text);
            text.setGravity(Gravity.CENTER);
            cell.addView(text);
        }
        int page = position + 1;
        ImageView image = (ImageView) cell.findViewById(ViewIds.item_image);
        image.setBackgroundColor(mChecked.contains(position) ? Color.rgb(0xA6, 0xBE, 0xF4) : Color.WHITE);
        TextView text = (TextView) cell.findViewById(ViewIds.item_text);
        text.setText((String) mData.get(position).get("item_text"));
        text.setTextColor(page == mCurrentPage ? Color.BLUE : Color.BLACK);
        return cell;
    }
}
