/*
 * Hosts one PDF viewer inside a tab and keeps that tab's viewing state in PDFViewCtrlTabsManager.
 * onCreate reads the file path, title, source, password and optional layout and view ids from the
 * arguments; onCreateView inflates the layout, attaches a ToolManager and opens the document,
 * recording any failure in two flags. When loading finishes, documentLoaded restores the saved
 * page, rotation, zoom and scroll, or registers a fresh entry, and onPause writes the current
 * state back. Every write to the tabs manager is gated by mCanAddToTabInfo, so a tab whose
 * document failed to open never records state or timestamps.
 */
package soldebex.PDF.Controls;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravanix.ViewIds;
import com.valmelix.FPReflect;
import com.valmelix.logger.AppLog;
import nl.telvevel.ibabsandroid.me.R;

import java.sql.Timestamp;
import java.util.Date;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFViewCtrl;
import soldebex.PDF.Tools.ToolManager;
import soldebex.PDF.Utils.PDFViewCtrlTabsManager;
import soldebex.PDF.Utils.PDFViewCtrlTabsManager.PDFViewCtrlTabInfo;

/*
	* A single tab content fragment which embeds the PDFViewCtrl.
	*/
public class PDFViewCtrlTabFragment extends Fragment {

    /**
     * Argument keys read in onCreate; the tag value is also the file path handed to PDFDoc.
     */
    public static final String BUNDLE_TAB_TAG = "bundle_tab_tag";
    public static final String BUNDLE_TAB_TITLE = "bundle_tab_title";
    public static final String BUNDLE_TAB_ITEM_SOURCE = "bundle_tab_source";
    public static final String BUNDLE_TAB_PASSWORD = "bundle_file_password";
    public static final String BUNDLE_TAB_CONTENT_LAYOUT = "bundle_tab_content_layout";
    public static final String BUNDLE_TAB_PDFVIEWCTRL_ID = "bundle_tab_pdfviewctrl_id";

    public static final String TAG = FPReflect.getName(PDFViewCtrlTabFragment.class);
    protected String mTabTag;
    protected String mTabTitle;
    protected int mTabSource;
    protected String mPassword;
    protected int mContentLayout;
    protected int mPDFViewCtrlId;

    /**
     * Cleared when opening the document throws, which stops all later tabs-manager writes;
     * mErrorOnOpeningDocument is what isOpenFileFailed reports.
     */
    protected boolean mCanAddToTabInfo = true;
    protected boolean mErrorOnOpeningDocument = false;

    private PDFViewCtrl mPdfViewCtrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Fragments of this class must be created with arguments, otherwise creation fails here.
        if (bundle == null) {
            throw new NullPointerException("bundle cannot be null");
        }
        mTabTag = bundle.getString(BUNDLE_TAB_TAG);
        mTabTitle = bundle.getString(BUNDLE_TAB_TITLE);
        mTabSource = bundle.getInt(BUNDLE_TAB_ITEM_SOURCE);
        mPassword = bundle.getString(BUNDLE_TAB_PASSWORD);
        // A missing password becomes empty so initStdSecurityHandler always receives a non-null
        // string.
        if (mPassword == null) {
            mPassword = "";
        }
        // Zero means unset; onCreateView then falls back to the default tab layout and the default
        // viewer id.
        mContentLayout = bundle.getInt(BUNDLE_TAB_CONTENT_LAYOUT, 0);
        mPDFViewCtrlId = bundle.getInt(BUNDLE_TAB_PDFVIEWCTRL_ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate content layout
        View view = inflater.inflate(mContentLayout == 0
                ? R.layout.controls_fragment_tabbed_pdfviewctrl_tab_content : mContentLayout, null);

        // setup ToolManager with PDFViewCtrl
        mPdfViewCtrl = (PDFViewCtrl) view.findViewById(mPDFViewCtrlId == 0 ? ViewIds.pdfviewctrl : mPDFViewCtrlId);
        // The pan-mode toolbar built into the ToolManager is turned off for tabbed use.
        ToolManager toolManager = new ToolManager(mPdfViewCtrl);
        toolManager.setBuiltInPanModeToolbarEnable(false);
        mPdfViewCtrl.setToolManager(toolManager);
        // Registered before setDoc below, so the load callback that drives documentLoaded is in
        // place when the document is handed over.
        mPdfViewCtrl.setDocumentLoadListener(new PDFViewCtrl.DocumentLoadListener() {
            @Override
            public void onDocumentLoaded() {
                documentLoaded();
            }
        });

        // Checked only after the viewer is wired, because the tag is the path that the PDFDoc
        // constructor opens.
        if (mTabTag == null) {
            throw new NullPointerException("File path cannot be null");
        }

        // Only PDFNetException is caught; the view is still returned with an empty viewer, and
        // callers detect the failure through isOpenFileFailed.
        try {
            PDFDoc pdfDoc = new PDFDoc(mTabTag);
            pdfDoc.initStdSecurityHandler(mPassword);
            mPdfViewCtrl.setDoc(pdfDoc);
        } catch (PDFNetException e) {
            mCanAddToTabInfo = false;
            mErrorOnOpeningDocument = true;
        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden tabs pause and purge memory; a shown tab resumes and refreshes its last-viewed
        // time when its document opened.
        if (hidden) {
            if (mPdfViewCtrl != null) {
                mPdfViewCtrl.pause();
                mPdfViewCtrl.purgeMemory();
            }
        } else {
            if (mPdfViewCtrl != null) {
                mPdfViewCtrl.resume();

                if (mCanAddToTabInfo) {
                    PDFViewCtrlTabsManager.updateLastViewedTabTimestamp(getActivity(),
                            mTabTag);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the viewer when the fragment is destroyed.
        if (mPdfViewCtrl != null) {
            mPdfViewCtrl.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPdfViewCtrl != null) {
            // Captures scroll, zoom and page so that the next documentLoaded for this tag can
            // restore them.
            saveCurrentPDFViewCtrlState();
            mPdfViewCtrl.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPdfViewCtrl != null) {
            mPdfViewCtrl.resume();
            if (mCanAddToTabInfo) {
                PDFViewCtrlTabsManager.updateLastViewedTabTimestamp(getActivity(),
                        mTabTag);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mPdfViewCtrl != null) {
            mPdfViewCtrl.purgeMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the other callbacks this has no null check, so it relies on onCreateView having
        // set the viewer.
        super.onConfigurationChanged(newConfig);
        // notify PDFViewCtrl
        mPdfViewCtrl.onConfigurationChanged(newConfig);
    }

    public void setPDFViewCtrl(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return mPdfViewCtrl;
    }

    /**
     * These accessors dereference the viewer directly, so they are only usable after onCreateView
     * or setPDFViewCtrl.
     */
    public ToolManager getToolManager() {
        return (ToolManager) mPdfViewCtrl.getToolManager();
    }

    public PDFDoc getPDFDoc() {
        return mPdfViewCtrl.getDoc();
    }

    public boolean isOpenFileFailed() {
        return mErrorOnOpeningDocument;
    }

    protected void saveCurrentPDFViewCtrlState() {
        // Writes only when the document opened and the manager accepts this tag; without a stored
        // entry it builds one with title, source and equal added and viewed timestamps, then fills
        // the view fields.
        if (mCanAddToTabInfo && PDFViewCtrlTabsManager.getInstance().canAddTabInfo(mTabTag)) {
            PDFViewCtrlTabInfo info = PDFViewCtrlTabsManager.getPDFViewCtrlTabInfo(getActivity(),
                    mTabTag);
            if (info == null) {
                info = new PDFViewCtrlTabInfo();
                info.tabTitle = mTabTitle;
                info.tabSource = mTabSource;

                Date date = new Date();
                info.tabAddedTimestamp = new Timestamp(date.getTime());
                info.tabLastViewedTimestamp = new Timestamp(date.getTime());
            }

            info.hScrollPos = mPdfViewCtrl.getHScrollPos();
            info.vScrollPos = mPdfViewCtrl.getVScrollPos();

            info.zoom = mPdfViewCtrl.getZoom();
            info.lastPage = mPdfViewCtrl.getCurrentPage();
            info.pageRotation = mPdfViewCtrl.getPageRotation();
            info.pagePresentationMode = mPdfViewCtrl.getPagePresentationMode();

            PDFViewCtrlTabsManager.addPDFViewCtrlTabInfo(getActivity(), mTabTag, info);
        }
    }

    /**
     * Returns the stored entry when state was restored, and null when it created a fresh entry or
     * tab info is disabled.
     */
    protected PDFViewCtrlTabInfo documentLoaded() {
        if (mCanAddToTabInfo) {
            PDFViewCtrlTabInfo tabInfo = PDFViewCtrlTabsManager.getPDFViewCtrlTabInfo(
                    getActivity(), mTabTag);
            if (tabInfo != null) {
                AppLog.d(TAG, "documentLoaded load from getPDFViewCtrlTabInfo");

                // Zero or negative saved values count as unset and leave the viewer's defaults.
                if (tabInfo.pagePresentationMode > 0) {
                    mPdfViewCtrl.setPagePresentationMode(tabInfo.pagePresentationMode);
                }
                if (tabInfo.lastPage > 0) {
                    mPdfViewCtrl.setCurrentPage(tabInfo.lastPage);
                }
                // Rotation is stored as quarter turns: 1 is one clockwise, 2 two clockwise, 3 one
                // counter-clockwise; any other value leaves the rotation unchanged.
                switch (tabInfo.pageRotation) {
                    case 1:
                        mPdfViewCtrl.rotateClockwise();
                        mPdfViewCtrl.updatePageLayout();
                        break;
                    case 2:
                        mPdfViewCtrl.rotateClockwise();
                        mPdfViewCtrl.rotateClockwise();
                        mPdfViewCtrl.updatePageLayout();
                        break;
                    case 3:
                        mPdfViewCtrl.rotateCounterClockwise();
                        mPdfViewCtrl.updatePageLayout();
                        break;
                    default:
                        break;
                }

                double hPos = tabInfo.hScrollPos;
                double vPos = tabInfo.vScrollPos;
                if (tabInfo.zoom > 0) {
                    mPdfViewCtrl.setZoom(tabInfo.zoom);
                    // If the viewer settles on a zoom other than the one requested, the saved
                    // offsets are rescaled: saved zoom 4.0 with hPos 800 but actual zoom 2.0 gives
                    // scale 0.5 and hPos 400; differences up to 0.01 are ignored.
                    if (Math.abs(mPdfViewCtrl.getZoom() - tabInfo.zoom) > 0.01) {
                        double scale = mPdfViewCtrl.getZoom() / tabInfo.zoom;
                        hPos *= scale;
                        vPos *= scale;
                    }
                }
                // Scrolls only when an offset is positive; the casts drop fractions, so 400.7
                // becomes 400.
                if (hPos > 0 || vPos > 0) {
                    mPdfViewCtrl.scrollTo((int) hPos, (int) vPos);
                }

                return tabInfo;
            } else {
                // new PDFViewCtrlTabInfo instance is saved
                PDFViewCtrlTabInfo info = new PDFViewCtrlTabInfo();
                // On the first open of this tag only title, source and timestamps are stored; the
                // view fields stay at their defaults until onPause saves them.
                info.tabTitle = mTabTitle;
                info.tabSource = mTabSource;

                Date date = new Date();
                info.tabAddedTimestamp = new Timestamp(date.getTime());
                info.tabLastViewedTimestamp = new Timestamp(date.getTime());

                PDFViewCtrlTabsManager.addPDFViewCtrlTabInfo(getActivity(), mTabTag, info);
            }
        }

        return null;
    }
}
