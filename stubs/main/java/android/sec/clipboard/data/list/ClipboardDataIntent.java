// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard.data.list;

import android.content.Intent;
import android.sec.clipboard.data.ClipboardData;

/** An intent entry (format 6). */
public class ClipboardDataIntent extends ClipboardData {

    private Intent intent;

    public ClipboardDataIntent() {
        super(6);
    }

    public Intent GetIntent() {
        return intent;
    }

    public boolean SetIntent(Intent intent) {
        this.intent = intent;
        return true;
    }
}
