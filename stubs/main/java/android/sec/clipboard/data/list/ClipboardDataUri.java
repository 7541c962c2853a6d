// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard.data.list;

import android.net.Uri;
import android.sec.clipboard.data.ClipboardData;

/** A URI entry (format 5). */
public class ClipboardDataUri extends ClipboardData {

    private Uri uri;

    public ClipboardDataUri() {
        super(5);
    }

    public Uri GetUri() {
        return uri;
    }

    public boolean SetUri(Uri uri) {
        this.uri = uri;
        return true;
    }
}
