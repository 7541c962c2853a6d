// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

/** An HTML fragment entry (format 4). */
public class ClipboardDataHTMLFragment extends ClipboardData {

    private CharSequence html;

    public ClipboardDataHTMLFragment() {
        super(4);
    }

    public CharSequence GetHTMLFragment() {
        return html;
    }

    public boolean SetHTMLFragment(String html) {
        this.html = html;
        return true;
    }
}
