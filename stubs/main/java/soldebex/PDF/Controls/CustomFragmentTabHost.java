/*
 * Stand-in for the PDF tools library's tab host (the library can't be had): a TabHost whose tabs
 * are fragments in one container. Switching tabs hides the old tab's fragment and shows (or first
 * adds) the new one's, so a tab keeps its open document; the tab fragments' onHiddenChanged
 * pauses and resumes their viewer. A tab left out when the tabs are cleared and added back has its
 * fragment removed.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CustomFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /** Fragment class and arguments of each tab, by tag; kept when the tabs are cleared and re-added. */
    private final Map<String, Object[]> mTabs = new LinkedHashMap<String, Object[]>();
    /** Tags of the tabs the host holds now. */
    private final Set<String> mHostTags = new HashSet<String>();
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private boolean mAttached;

    public CustomFragmentTabHost(Context context) {
        super(context);
        super.setOnTabChangedListener(this);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTabChangedListener(this);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(getContext());
            }
        });
        mTabs.put(tabSpec.getTag(), new Object[] {clss, args});
        addTab(tabSpec);
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        mHostTags.add(tabSpec.getTag());
        super.addTab(tabSpec);
    }

    /** Once the caller has added back the tabs that stay, the others' fragments are removed. */
    @Override
    public void clearAllTabs() {
        super.clearAllTabs();
        mHostTags.clear();
        post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                for (Iterator<String> tags = mTabs.keySet().iterator(); tags.hasNext(); ) {
                    String tag = tags.next();
                    if (!mHostTags.contains(tag)) {
                        tags.remove();
                        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                        if (fragment != null) {
                            ft.remove(fragment);
                        }
                    }
                }
                ft.commit();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        showTab(getCurrentTabTag());
        mFragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            showTab(tabId);
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    /** Hides the other tabs' fragments and shows the tab's, added the first time. */
    private void showTab(String tabId) {
        if (!mTabs.containsKey(tabId)) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (String tag : mTabs.keySet()) {
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null && !tag.equals(tabId) && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        Fragment current = mFragmentManager.findFragmentByTag(tabId);
        if (current == null) {
            Object[] tab = mTabs.get(tabId);
            ft.add(mContainerId, Fragment.instantiate(getContext(),
                    ((Class<?>) tab[0]).getName(), (Bundle) tab[1]), tabId);
        } else if (current.isHidden()) {
            ft.show(current);
        }
        ft.commit();
    }
}
