// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard.data.list;

import android.sec.clipboard.data.ClipboardData;

/** A text entry (format 2). */
public class ClipboardDataText extends ClipboardData {

    private CharSequence text;

    public ClipboardDataText() {
        super(2);
    }

    public CharSequence GetText() {
        return text;
    }

    public boolean SetText(CharSequence text) {
        this.text = text;
        return true;
    }
}
