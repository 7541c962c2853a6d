// Stand-in for Samsung's android.sec.clipboard.ClipboardExManager, the extended clipboard of Samsung
// devices (device framework, not served anywhere). It plays a device without that clipboard: every
// call does nothing and answers empty. ELRERO_DUMMY_STUB marks it as the stand-in, which
// SamsungClipboardWrapper.verifySamsungAPI2 checks for.
package android.sec.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;

import java.util.ArrayList;

public class ClipboardExManager {

    /** Marks this class as the stand-in (checked by SamsungClipboardWrapper.verifySamsungAPI2). */
    public static final boolean ELRERO_DUMMY_STUB = true;

    /** Told of the clipboard's events. */
    public interface ClipboardEventListener {
    }

    public ClipboardExManager(Context context, Handler handler) {
    }

    public boolean AddClipboardFormatListener(IClipboardFormatListener listener) {
        return false;
    }

    public boolean RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface uiInterface) {
        return false;
    }

    public boolean RegistScrapWorkingFormUiInterface(IClipboardWorkingFormUiInterface uiInterface) {
        return false;
    }

    public boolean RemoveClipboardFormatListener(IClipboardFormatListener listener) {
        return false;
    }

    public void callPasteApplication(ClipboardData data) {
    }

    public void callPasteMenuFromApp(int value) {
    }

    public void clearClipboardFormat() {
    }

    public void clearFilter() {
    }

    public void dismissUIDataDialog() {
    }

    public void dismissDialog() {
    }

    public ArrayList getClipedStrings(int offset, int count) {
        return null;
    }

    public int getContainerID() {
        return 0;
    }

    public ClipboardData getData(int format) {
        return null;
    }

    public ClipboardData getData(Context context, int format) {
        return null;
    }

    public boolean getData(Context context, int format, IClipboardDataPasteEvent event) {
        return false;
    }

    public int getDataListSize() {
        return 0;
    }

    public boolean getFrozenState() {
        return false;
    }

    public int getPersonaId() {
        return 0;
    }

    public float getPreviewIconXpos() {
        return 0;
    }

    public float getPreviewIconYpos() {
        return 0;
    }

    public int getScrapDataSize() {
        return 0;
    }

    public boolean hasAppClipboardListener() {
        return false;
    }

    public boolean hasData(Context context, int format) {
        return false;
    }

    public boolean hasData(int format) {
        return false;
    }

    public boolean hasDataOf(int format) {
        return false;
    }

    public void hideUIFloatingIcon() {
    }

    public boolean isFiltered() {
        return false;
    }

    public boolean isShowing() {
        return false;
    }

    public boolean iscalledPasteMenuFromApp() {
        return false;
    }

    public void requestPaste(ClipboardData data) {
    }

    public void sendCropRect(Rect rect, boolean enabled) {
    }

    public void setClipboardFormat(int format, ClipboardEventListener listener) {
    }

    public boolean setData(Context context, ClipboardData data) {
        return false;
    }

    public boolean setData(Context context, ClipData clipData, boolean flag) {
        return false;
    }

    public boolean setDataWithoutNoti(Context context, ClipboardData data) {
        return false;
    }

    public boolean setDataWithoutSendingOrginalClipboard(Context context, ClipboardData data) {
        return false;
    }

    public void setFilter(int format, ClipboardEventListener listener) {
    }

    public void setPasteFrozen(IClipboardDataPasteEvent event) {
    }

    public void setPasteFrozen(int format, IClipboardDataPasteEvent event) {
    }

    public void setThawPaste() {
    }

    public boolean showClipboard(int format, ClipboardEventListener listener) {
        return false;
    }

    public void showDialog() {
    }

    public boolean showDialog(int format, ClipboardEventListener listener) {
        return false;
    }

    public void showUIDataDialog() {
    }

    public void showUIFloatingIcon() {
    }

    public void unRegistClipboardWorkingFormUiInterface() {
    }

    public void updateClipboard(int format, ClipboardEventListener listener) {
    }

    public void updateData(IClipboardDataPasteEvent event) {
    }

    public void updateData(int format, IClipboardDataPasteEvent event) {
    }

    public void updateFilter(int format, ClipboardEventListener listener) {
    }
}
