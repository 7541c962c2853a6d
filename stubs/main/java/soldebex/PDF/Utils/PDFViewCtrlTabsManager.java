/*
 * Stand-in for the PDF tools library's tab bookkeeping (the library can't be had): the open tabs
 * in order, and per document (tab tag = file path) the saved view state, kept as JSON in the
 * app's shared preferences so that it outlives the activity.
 */
package soldebex.PDF.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TabHost;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFViewCtrlTabsManager {
    private static final String PREFS = "soldebex_pdfviewctrl_tabs";
    private static final PDFViewCtrlTabsManager INSTANCE = new PDFViewCtrlTabsManager();

    private final Map<String, TabHost.TabSpec> mTabs = new LinkedHashMap<String, TabHost.TabSpec>();

    /** The saved state of one document's tab. */
    public static class PDFViewCtrlTabInfo {
        public String tabTitle;
        public int tabSource;
        public Timestamp tabAddedTimestamp;
        public Timestamp tabLastViewedTimestamp;
        public int hScrollPos;
        public int vScrollPos;
        public double zoom;
        public int lastPage;
        public int pageRotation;
        public int pagePresentationMode;

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("tabTitle", tabTitle);
            o.put("tabSource", tabSource);
            o.put("tabAddedTimestamp", tabAddedTimestamp == null ? 0 : tabAddedTimestamp.getTime());
            o.put("tabLastViewedTimestamp", tabLastViewedTimestamp == null ? 0 : tabLastViewedTimestamp.getTime());
            o.put("hScrollPos", hScrollPos);
            o.put("vScrollPos", vScrollPos);
            o.put("zoom", zoom);
            o.put("lastPage", lastPage);
            o.put("pageRotation", pageRotation);
            o.put("pagePresentationMode", pagePresentationMode);
            return o;
        }

        static PDFViewCtrlTabInfo fromJson(JSONObject o) {
            PDFViewCtrlTabInfo info = new PDFViewCtrlTabInfo();
            info.tabTitle = o.optString("tabTitle", null);
            info.tabSource = o.optInt("tabSource");
            info.tabAddedTimestamp = new Timestamp(o.optLong("tabAddedTimestamp"));
            info.tabLastViewedTimestamp = new Timestamp(o.optLong("tabLastViewedTimestamp"));
            info.hScrollPos = o.optInt("hScrollPos");
            info.vScrollPos = o.optInt("vScrollPos");
            info.zoom = o.optDouble("zoom");
            info.lastPage = o.optInt("lastPage");
            info.pageRotation = o.optInt("pageRotation");
            info.pagePresentationMode = o.optInt("pagePresentationMode");
            return info;
        }
    }

    public static PDFViewCtrlTabsManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addTab(String tag, TabHost.TabSpec spec) {
        mTabs.put(tag, spec);
    }

    /** Closes the tab and forgets its saved state. */
    public void removeTab(Context context, String tag) {
        mTabs.remove(tag);
        prefs(context).edit().remove(tag).apply();
    }

    public Collection<TabHost.TabSpec> getTabs() {
        return new ArrayList<TabHost.TabSpec>(mTabs.values());
    }

    /** State is kept only for open tabs. */
    public boolean canAddTabInfo(String tag) {
        return mTabs.containsKey(tag);
    }

    public static PDFViewCtrlTabInfo getPDFViewCtrlTabInfo(Context context, String tag) {
        String json = prefs(context).getString(tag, null);
        if (json == null) {
            return null;
        }
        try {
            return PDFViewCtrlTabInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void addPDFViewCtrlTabInfo(Context context, String tag, PDFViewCtrlTabInfo info) {
        try {
            prefs(context).edit().putString(tag, info.toJson().toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void updateLastViewedTabTimestamp(Context context, String tag) {
        PDFViewCtrlTabInfo info = getPDFViewCtrlTabInfo(context, tag);
        if (info != null) {
            info.tabLastViewedTimestamp = new Timestamp(System.currentTimeMillis());
            addPDFViewCtrlTabInfo(context, tag, info);
        }
    }

    /** The open tab viewed last, or null. */
    public static String getLatestViewedTabTag(Context context) {
        String latest = null;
        long latestTime = Long.MIN_VALUE;
        for (String tag : INSTANCE.mTabs.keySet()) {
            PDFViewCtrlTabInfo info = getPDFViewCtrlTabInfo(context, tag);
            long t = info == null || info.tabLastViewedTimestamp == null ? 0 : info.tabLastViewedTimestamp.getTime();
            if (latest == null || t > latestTime) {
                latest = tag;
                latestTime = t;
            }
        }
        return latest;
    }
}
