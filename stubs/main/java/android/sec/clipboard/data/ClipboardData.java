// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard.data;

/** One clipboard entry of a given format (2 text, 4 HTML fragment, 5 URI, 6 intent). */
public class ClipboardData {

    private final int format;

    protected ClipboardData(int format) {
        this.format = format;
    }

    public int GetFomat() {
        return format;
    }

    /** No entry offers another format here. */
    public boolean IsAlternateformatAvailable(int format) {
        return false;
    }

    public ClipboardData GetAlternateFormat(int format) {
        return null;
    }
}
