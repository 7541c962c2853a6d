// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard;

import android.sec.clipboard.data.ClipboardData;

/** Receives the data of a paste. */
public interface IClipboardDataPasteEvent {
    void onClipboardDataPaste(ClipboardData data);
}
