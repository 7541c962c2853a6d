// Stand-in for Samsung's android.sec.clipboard device framework (not served anywhere); the plain
// form SamsungClipboardWrapper compiles and runs against, see ClipboardExManager.
package android.sec.clipboard;

/** The clipboard's working-form user interface. */
public interface IClipboardWorkingFormUiInterface {
}
