/*
 * Shows PDF files as closable tabs in a fragment tab host and runs every lifecycle callback
 * through a key check before doing real work. Tabs are built from file paths and registered in the
 * shared PDFViewCtrlTabsManager. Removing a tab rebuilds the strip from that registry, and each
 * tab change recolors it. Each lifecycle override reads LockSmithWrapper.keyValid and KeyGate:
 * when allowed, it forwards to a private handle* method that calls the superclass; otherwise it
 * calls the superclass directly and records the skipped step in the pending* fields. A later
 * onStart, onRestart, onNewIntent or onResume that passes the gate replays the deferred create and
 * start before its own step.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Iterator;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.FPFile;
import nl.telvevel.ibabsandroid.me.R;
import com.dravanix.Drawables;
import com.dravanix.ViewIds;

import soldebex.PDF.Utils.PDFViewCtrlTabsManager;

/**
 * Registers itself as the tab host's change listener in initTabHost, so every selection change
 * reaches onTabChanged.
 */
public class PDFViewCtrlTabHostActivity extends AppCompatActivity
    implements android.widget.TabHost.OnTabChangeListener
{
    /**
     * Assigned only by initTabHost, which runs once the gate admits creation; the tab methods
     * below dereference it, so they must not be called before that.
     */
    protected CustomFragmentTabHost mTabHost;
    /**
     * Resource ids for unselected tabs and the strip background, read by updateTabColor; the
     * *Selected fields give the current tab's look. initTabHost assigns all of them, overwriting
     * any value set earlier.
     */
    protected int mTabWidgetBgDrawable;
    protected int mTabWidgetTextColor;
    protected int mTabWidgetCloseBtnDrawable;
    protected int mTabWidgetBgDrawableSelected;
    protected int mTabWidgetTextColorSelected;
    protected int mTabWidgetCloseBtnDrawableSelected;
    protected int mTabWidgetBgColor;

    /**
     * When true, a lone tab hides the strip, visibility changes skip animation, and closing a tab
     * re-evaluates the strip through toggleTabWidgetVisibility.
     */
    protected boolean mHideTabWidgetForSingleTab = false;
    /**
     * Last margin passed to toggleTabWidgetVisibility, reused by the close-button handler and
     * added to the slide distance.
     */
    protected int mTabWidgetTopMargin = 0;

    /**
     * Does the real creation work, including the AppCompatActivity.onCreate call, then inflates
     * the tabbed layout and sets the default tab colors; callers pass null instead of the bundle
     * when saved state must be ignored.
     */
    private void initTabHost(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controls_fragment_tabbed_pdfviewctrl);
        mTabHost = ((CustomFragmentTabHost)findViewById(android.R.id.tabhost));
        // Binds the host to the support fragment manager and the content container; tabs can only
        // be added after this.
        mTabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        mTabWidgetBgDrawable = Drawables.border_tab;
        mTabWidgetTextColor = R.color.tools_light_gray;
        mTabWidgetCloseBtnDrawable = Drawables.ic_close_white_18dp;
        mTabWidgetBgDrawableSelected = Drawables.border_tab_selected;
        mTabWidgetTextColorSelected = R.color.tools_dark_gray;
        mTabWidgetCloseBtnDrawableSelected = Drawables.ic_close_grey600_18dp;
        mTabWidgetBgColor = R.color.tools_dark_gray;
    }

    /**
     * Adds one tab whose tag is the file path, so the same string later selects, removes and looks
     * up the tab and its fragment. The tab title comes from file.getName(). The four bundle
     * entries become the fragment's arguments.
     */
    public void addTab(String fileTag, String password, int tabContentLayout,
        int pdfViewCtrlId, Class<?> fragmentClass) {
        FPFile file = new FPFile(fileTag);
        // A path that is missing or is not a regular file is ignored without any error or
        // feedback.
        if ((!file.isFile()) || (!file.exists())) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("bundle_tab_tag", fileTag);
        args.putString("bundle_file_password", password);
        args.putInt("bundle_tab_content_layout", tabContentLayout);
        args.putInt("bundle_tab_pdfviewctrl_id", pdfViewCtrlId);
        TabHost.TabSpec tabSpec = createTab(fileTag, file.getName());
        mTabHost.addTab(tabSpec, fragmentClass, args);
        // Keeps the spec in the shared registry, which removeTab uses to rebuild the strip.
        PDFViewCtrlTabsManager.getInstance().addTab(fileTag, tabSpec);
    }

    public void addTab(String fileTag, String password, int tabContentLayout,
        int pdfViewCtrlId) {
        // Uses PDFViewCtrlTabFragment as the default fragment class.
        addTab(fileTag, password, tabContentLayout, pdfViewCtrlId, PDFViewCtrlTabFragment.class);
    }

    public void addTab(String fileTag, String password) {
        // Zero layout and view ids are passed through as-is.
        addTab(fileTag, password, 0, 0);
    }

    /**
     * A null tag does nothing. The method remembers the current tag, drops the tag from the
     * registry, clears the host and re-adds every spec still in the registry. Example: tabs A, B,
     * C with B current; removing B re-adds A and C and selects the registry's latest-viewed tag;
     * removing A leaves B selected.
     */
    public void removeTab(String tag) {
        if (tag != null) {
            String currentTag = mTabHost.getCurrentTabTag();
            PDFViewCtrlTabsManager.getInstance().removeTab(this, tag);
            // TabHost has no single-tab removal, so the only way to drop one tab is to clear all
            // and re-add the rest.
            mTabHost.clearAllTabs();
            Iterator iterator = PDFViewCtrlTabsManager.getInstance().getTabs().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    if (currentTag.equals(tag)) {
                        // The removed tab can't stay selected; a null result from the registry
                        // leaves the selection to the host.
                        currentTag = PDFViewCtrlTabsManager.getLatestViewedTabTag(this);
                    }
                    if (currentTag != null) {
                        mTabHost.setCurrentTabByTag(currentTag);
                    }
                    return;
                }
                TabHost.TabSpec tabSpec = (TabHost.TabSpec)iterator.next();
                try {
                    // A spec that fails to re-add is skipped silently, so the remaining specs are
                    // still restored.
                    mTabHost.addTab(tabSpec);
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Looks up the fragment by the current tab tag, which is the file path; the result is null
     * when no fragment carries that tag.
     */
    protected PDFViewCtrlTabFragment getCurrentPDFViewCtrlFragment() {
        return (PDFViewCtrlTabFragment)getSupportFragmentManager().findFragmentByTag(this.mTabHost.getCurrentTabTag());
    }

    /**
     * Slides the strip vertically by the margin plus its measured height, so it starts or ends
     * fully above its slot. Example: margin 48 and height 40 give a slide between -88 and 0.
     */
    public void toggleTabWidgetVisibility(int topMargin, boolean show) {
        mTabWidgetTopMargin = topMargin;
        final TabWidget widget = mTabHost.getTabWidget();
        // A single tab is always hidden when mHideTabWidgetForSingleTab is set
        if (((!mHideTabWidgetForSingleTab) || (widget.getTabCount() != 1)) && show) {
            // In single-tab mode visibility switches instantly; otherwise it slides in over 250 ms
            // or out over 150 ms.
            if (widget.getVisibility() != View.VISIBLE) {
                // Single-tab mode switches visibility instantly, with no animation.
                if (mHideTabWidgetForSingleTab) {
                    widget.setVisibility(View.VISIBLE);
                } else {
                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
                        -mTabWidgetTopMargin - widget.getMeasuredHeight(), 0.0f);
                    animation.setDuration(250L);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation anim) {
                        }

                        public void onAnimationRepeat(Animation anim) {
                        }

                        public void onAnimationStart(Animation anim) {
                            widget.setVisibility(View.VISIBLE);
                        }
                    });

                    // INVISIBLE keeps the widget laid out so the animation can run;
                    // onAnimationStart then turns it VISIBLE.
                    widget.setVisibility(View.INVISIBLE);
                    widget.startAnimation(animation);
                }
            }
        } else if (widget.getVisibility() != View.GONE) {
            if (mHideTabWidgetForSingleTab) {
                widget.setVisibility(View.GONE);
            } else {
                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                    -mTabWidgetTopMargin - widget.getMeasuredHeight());
                animation.setDuration(150L);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation anim) {
                        // GONE is set only after the slide ends, so the strip stays drawn while it
                        // moves out.
                        widget.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation anim) {
                    }

                    public void onAnimationStart(Animation anim) {
                    }
                });

                widget.startAnimation(animation);
            }
        }
    }

    public void setCurrentTab(String tag) {
        // The tag must be the file path given to addTab.
        mTabHost.setCurrentTabByTag(tag);
    }

    /**
     * Builds the tab indicator from an inflated layout with the title and a close button bound to
     * this fileTag. With several tabs open, the close button removes the tab and re-checks the
     * strip. Example: closing one of two tabs in single-tab mode leaves one, so
     * toggleTabWidgetVisibility(..., true) takes its hide branch and the strip becomes GONE.
     */
    protected TabHost.TabSpec createTab(final String fileTag, String title) {
        View tabView = LayoutInflater.from(this.mTabHost.getContext())
            .inflate(R.layout.controls_fragment_tabbed_pdfviewctrl_tab, null);
        ((TextView)tabView.findViewById(ViewIds.tab_pdfviewctrl_text)).setText(title);
        ((ImageButton)tabView.findViewById(ViewIds.tab_pdfviewctrl_close_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mTabHost.getTabWidget().getTabCount() > 1) {
                    removeTab(fileTag);
                    if (mHideTabWidgetForSingleTab) {
                        toggleTabWidgetVisibility(mTabWidgetTopMargin, true);
                    }
                } else {
                    // The last tab is removed from the registry only, not from the host, and
                    // onLastTabClosed decides what follows.
                    PDFViewCtrlTabsManager.getInstance().removeTab(PDFViewCtrlTabHostActivity.this, fileTag);
                    onLastTabClosed();
                }
            }
        });

        // The spec tag is fileTag, matching the tag used by addTab, removeTab and
        // getCurrentPDFViewCtrlFragment.
        return this.mTabHost.newTabSpec(fileTag).setIndicator(tabView);
    }

    public void onTabChanged(String tabId) {
        // Recolors on every selection change, including the one from the first tab added.
        updateTabColor();
    }

    /**
     * Does nothing here; subclasses override it to react when the final tab's close button is
     * pressed.
     */
    protected void onLastTabClosed() {
    }

    /**
     * Works in two passes: every indicator gets the unselected background, text color and close
     * icon, then the child at the current index gets the selected look. The null check covers
     * having no child at that index.
     */
    private void updateTabColor() {
        mTabHost.getTabWidget().setBackgroundColor(getResources().getColor(mTabWidgetBgColor));
        for (int j = 0; j < this.mTabHost.getTabWidget().getChildCount(); j++) {
            View view = this.mTabHost.getTabWidget().getChildAt(j);
            view.setBackgroundResource(this.mTabWidgetBgDrawable);
            ((TextView)view.findViewById(ViewIds.tab_pdfviewctrl_text))
                .setTextColor(getResources().getColor(this.mTabWidgetTextColor));
            ((ImageButton)view.findViewById(ViewIds.tab_pdfviewctrl_close_button))
                .setImageResource(this.mTabWidgetCloseBtnDrawable);
        }
        View view = this.mTabHost.getTabWidget().getChildAt(this.mTabHost.getCurrentTab());
        if (view != null) {
            view.setBackgroundResource(this.mTabWidgetBgDrawableSelected);
            ((TextView)view.findViewById(ViewIds.tab_pdfviewctrl_text))
                .setTextColor(getResources().getColor(this.mTabWidgetTextColorSelected));
            ((ImageButton)view.findViewById(ViewIds.tab_pdfviewctrl_close_button))
                .setImageResource(this.mTabWidgetCloseBtnDrawableSelected);
        }
    }
    /**
     * Each handle* method below only forwards to the superclass callback of the same name; the
     * overrides call them when the key gate permits real work.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached only when the key is valid and creation was not left pending.
     */
    private void handleDestroy() {
        super.onDestroy();
    }

    private void handleNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void handlePause() {
        super.onPause();
    }

    private void handlePostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void handlePostResume() {
        super.onPostResume();
    }

    private void handleRestart() {
        super.onRestart();
    }

    private void handleRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void handleResume() {
        super.onResume();
    }

    private void handleSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private void handleStart() {
        super.onStart();
    }

    private void handleStop() {
        super.onStop();
    }

    private void handleTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    private void handleUserInteraction() {
        super.onUserInteraction();
    }

    // Lifecycle state kept while the real lifecycle calls are deferred by the lock check
    private transient Intent pendingIntent;
    /**
     * True when onResume skipped the real resume, so pause, post-resume, save-state and stop also
     * stay on the superclass-only path.
     */
    private transient boolean lockPaused;
    private transient boolean pendingCreate;
    private transient boolean pendingStart;
    private transient boolean skipSavedState;
    private transient boolean pendingRestore;
    private transient Bundle pendingBundle;
    private transient Object pendingPersistableBundle;

    /**
     * Does nothing at all, not even the superclass call, while the key is invalid. Request code
     * 65281 is handled here and never forwarded: result 1 finishes the activity, results 2–4 show
     * the dialog with the intent's data string and then finish, and other results are dropped.
     * Every other request code goes to handleActivityResult.
     */
    @Override
    protected void onActivityResult(int param1Int1, int param1Int2, Intent param1Intent) {
        if (LockSmithWrapper.keyValid) {
            LockSmithWrapper.updatePromptState(true);
            if (param1Int1 == 65281) {
                if (param1Int2 == 1) {
                    super.finish();
                } else if (param1Int2 == 2 || param1Int2 == 3 || param1Int2 == 4) {
                    LockSmithWrapper.showMdmDialog(
                        LockSmithWrapper.context,
                        param1Intent.getDataString(),
                        param1Int2);
                    super.finish();
                }
            } else {
                handleActivityResult(param1Int1, param1Int2, param1Intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle param1Bundle) {
        // Three paths: a failed key check creates with no saved state and finishes at once; an
        // admitted gate runs initTabHost; otherwise creation is deferred.
        if (!LockSmithWrapper.checkKeyForActivity(this)) {
            super.onCreate(null);
            super.finish();
        } else if (KeyGate.enter(this, true)) {
            try {
                pendingCreate = false;
                LockSmithWrapper.callApplicationOnCreate();
                // skipSavedState was set by onSaveInstanceState while lockPaused, so that bundle
                // is not restored.
                initTabHost(skipSavedState ? null : param1Bundle);
                LockSmithWrapper.applySecureWindowFlag(this.getWindow());
            } finally {
                KeyGate.leave();
            }
        } else {
            // The bundle is kept so a later gated callback can replay creation with it.
            pendingCreate = true;
            pendingBundle = param1Bundle;
            // Android requires every onCreate to call through to super, or it throws
            // SuperNotCalledException; null avoids restoring state before setup.
            super.onCreate(null);
        }
    }

    @Override
    protected void onDestroy() {
        // If creation never ran its real work, only the framework teardown is done.
        if (!LockSmithWrapper.keyValid || pendingCreate) {
            super.onDestroy();
            return;
        }
        handleDestroy();
    }

    @Override
    protected void onNewIntent(Intent param1Intent) {
        if (!LockSmithWrapper.keyValid || !KeyGate.isActive(this)) {
            // Stored so onResume can deliver it once the gate allows.
            pendingIntent = param1Intent;
            super.onNewIntent(param1Intent);
        } else {
            try {
                pendingIntent = null;
                LockSmithWrapper.callApplicationOnCreate();
                // Replays a deferred creation before the intent is handled, so the tab host exists
                // when the new intent arrives.
                if (pendingCreate) {
                    pendingCreate = false;
                    if (pendingRestore) {
                        LockSmithWrapper.onCreateCompat(this, pendingBundle,
                            (PersistableBundle)pendingPersistableBundle);
                        LockSmithWrapper.onPostCreateCompat(this, pendingBundle,
                            (PersistableBundle)pendingPersistableBundle);
                    } else {
                        initTabHost(pendingBundle);
                        handlePostCreate(pendingBundle);
                    }
                }
                if (pendingStart) {
                    pendingStart = false;
                    handleStart();
                }
                handleNewIntent(param1Intent);
            } finally {
                KeyGate.leave();
            }
        }
    }

    @Override
    protected void onPause() {
        // Prompt state is lowered before pausing on either path, and KeyGate.leave runs even if
        // pausing throws.
        LockSmithWrapper.updatePromptState(false);
        try {
            if (lockPaused) {
                super.onPause();
            } else {
                handlePause();
            }
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onPostCreate(Bundle param1Bundle) {
        // Follows the same three-way rule as onTitleChanged: finish when the key is invalid,
        // superclass only while creation is pending, real work otherwise.
        if (!LockSmithWrapper.keyValid) {
            super.onPostCreate(null);
            super.finish();
        } else if (pendingCreate) {
            super.onPostCreate(param1Bundle);
        } else {
            handlePostCreate(param1Bundle);
        }
    }

    @Override
    protected void onPostResume() {
        // Skips the real post-resume when onResume did not do its real resume.
        if (lockPaused) {
            super.onPostResume();
        } else {
            handlePostResume();
        }
    }

    @Override
    protected void onRestart() {
        // Unless the key is valid and the gate active, only the framework restart runs.
        if (!LockSmithWrapper.keyValid || !KeyGate.isActive(this)) {
            super.onRestart();
            return;
        }
        LockSmithWrapper.callApplicationOnCreate();
        try {
            if (pendingCreate) {
                pendingCreate = false;
                if (pendingRestore) {
                    LockSmithWrapper.onCreateCompat(this, pendingBundle,
                        (PersistableBundle)pendingPersistableBundle);
                    LockSmithWrapper.onPostCreateCompat(this, pendingBundle,
                        (PersistableBundle)pendingPersistableBundle);
                } else {
                    initTabHost(pendingBundle);
                    handlePostCreate(pendingBundle);
                }
            }
            if (pendingStart) {
                pendingStart = false;
                // A deferred start is run and then stopped at once, because a restart follows a
                // stop; the framework's own onStart comes after onRestart.
                handleStart();
                handleStop();
            }
            handleRestart();
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle param1Bundle) {
        // Forwards on every path, without checking the key or pending state.
        handleRestoreInstanceState(param1Bundle);
    }

    @Override
    protected void onResume() {
        // The real resume needs all of: not finishing, screen on, a valid key and an active gate.
        // It then replays pending creation, start and intent in that order before resuming.
        if (!this.isFinishing()) {
            LockSmithWrapper.updatePromptState(true);
        }
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (!this.isFinishing() && pm.isScreenOn() && LockSmithWrapper.keyValid
            && KeyGate.isActive(this)) {
            LockSmithWrapper.callApplicationOnCreate();
            if (pendingCreate) {
                pendingCreate = false;
                if (pendingRestore) {
                    LockSmithWrapper.onCreateCompat(this, pendingBundle,
                        (PersistableBundle)pendingPersistableBundle);
                    LockSmithWrapper.onPostCreateCompat(this, pendingBundle,
                        (PersistableBundle)pendingPersistableBundle);
                } else {
                    initTabHost(pendingBundle);
                    handlePostCreate(pendingBundle);
                }
            }
            if (pendingStart) {
                pendingStart = false;
                handleStart();
            }
            if (pendingIntent != null) {
                handleNewIntent(pendingIntent);
                pendingIntent = null;
            }
            // Clearing this sends later pause, stop, post-resume and save-state calls down their
            // real paths.
            lockPaused = false;
            LockSmithWrapper.applySecureWindowFlag(this.getWindow());
            handleResume();
        } else {
            if (!pm.isScreenOn()) {
                AppLog.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            // Marks the resume as skipped, so the matching pause and stop go only to the
            // superclass.
            lockPaused = true;
            super.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle param1Bundle) {
        // While lockPaused, the next real creation must ignore saved state, so the flag is set and
        // any held bundle is dropped; the framework still saves into the given bundle.
        if (lockPaused) {
            skipSavedState = true;
            pendingBundle = null;
            super.onSaveInstanceState(param1Bundle);
        } else {
            skipSavedState = false;
            handleSaveInstanceState(param1Bundle);
        }
    }

    @Override
    protected void onStart() {
        // KeyGate.enter is evaluated only when the key is valid, because || stops at the first
        // true operand.
        if (!LockSmithWrapper.keyValid || !KeyGate.enter(this, true)) {
            pendingStart = true;
            super.onStart();
        } else {
            try {
                pendingStart = false;
                LockSmithWrapper.callApplicationOnCreate();
                // A creation deferred in onCreate is completed here before the real start.
                if (pendingCreate) {
                    pendingCreate = false;
                    if (pendingRestore) {
                        LockSmithWrapper.onCreateCompat(this, pendingBundle,
                            (PersistableBundle)pendingPersistableBundle);
                        LockSmithWrapper.onPostCreateCompat(this, pendingBundle,
                            (PersistableBundle)pendingPersistableBundle);
                    } else {
                        initTabHost(pendingBundle);
                        handlePostCreate(pendingBundle);
                    }
                }
                handleStart();
            } finally {
                KeyGate.leave();
            }
        }
    }

    @Override
    protected void onStop() {
        // Logs are flushed after either stop path.
        LockSmithWrapper.updatePromptState(false);
        if (lockPaused) {
            super.onStop();
        } else {
            handleStop();
        }
        AppLog.flushLogs();
    }

    @Override
    protected void onTitleChanged(CharSequence param1CharSequence, int param1Int) {
        // An invalid key finishes the activity; while creation is pending only the framework
        // handles the title.
        if (!LockSmithWrapper.keyValid) {
            super.onTitleChanged(param1CharSequence, param1Int);
            super.finish();
        } else if (pendingCreate) {
            super.onTitleChanged(param1CharSequence, param1Int);
        } else {
            handleTitleChanged(param1CharSequence, param1Int);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to KeyGate before forwarding, whatever the key state.
        KeyGate.touch();
        handleUserInteraction();
    }

}
