/*
 * Stand-in for the PDF tools library's user bookmark store (the library can't be had): user
 * bookmarks of a file (page object number, page number, title), kept as JSON in the app's shared
 * preferences, follow page moves and deletions.
 */
package soldebex.PDF.Controls;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBookmarkDialogFragment {
    private static final String PREFS = "soldebex_user_bookmarks";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray load(Context context, String file) throws JSONException {
        return new JSONArray(prefs(context).getString(file, "[]"));
    }

    private static void store(Context context, String file, JSONArray bookmarks) {
        prefs(context).edit().putString(file, bookmarks.toString()).apply();
    }

    /** The page at fromPage moved to toPage: its bookmarks move with it, those in between shift. */
    public static void pageMoved(Context context, String file, Long fromObjNum, Long toObjNum,
            int fromPage, int toPage) {
        try {
            JSONArray bookmarks = load(context, file);
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject b = bookmarks.getJSONObject(i);
                int page = b.getInt("page");
                if (page == fromPage) {
                    b.put("page", toPage);
                    b.put("objNum", toObjNum);
                } else if (fromPage < toPage && page > fromPage && page <= toPage) {
                    b.put("page", page - 1);
                } else if (fromPage > toPage && page >= toPage && page < fromPage) {
                    b.put("page", page + 1);
                }
            }
            store(context, file, bookmarks);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page is gone: its bookmarks go, later pages' bookmarks shift down. */
    public static void pageDeleted(Context context, String file, Long objNum, int pageNum, int pageCount) {
        try {
            JSONArray bookmarks = load(context, file);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject b = bookmarks.getJSONObject(i);
                int page = b.getInt("page");
                if (page == pageNum) {
                    continue;
                }
                if (page > pageNum) {
                    b.put("page", page - 1);
                }
                kept.put(b);
            }
            store(context, file, kept);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
