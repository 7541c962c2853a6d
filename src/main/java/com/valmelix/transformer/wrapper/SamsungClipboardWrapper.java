/*
 * Wraps a Samsung ClipboardExManager so that clip data written and read through this manager's own
 * data methods is routed through ClipDataHolder as standard ClipData, while the remaining calls
 * are forwarded with the same arguments to the wrapped delegate. Writes through setData(Context,
 * ClipboardData) convert Samsung ClipboardData with toClipData and pass the result to
 * ClipDataHolder.a. Reads through getData, hasData, hasDataOf and getDataListSize take the
 * ClipData from ClipDataHolder.b() and convert it back with toClipboardData. An instance is built
 * by wrap or the constructor around an existing manager. verifySamsungAPI2 checks at runtime, by
 * reflection, how the device class's declared methods line up with this class, and round-trips
 * sample clips through both converters.
 */
package com.valmelix.transformer.wrapper;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.sec.clipboard.ClipboardExManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardFormatListener;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;
import android.sec.clipboard.data.ClipboardData;
import android.sec.clipboard.data.list.ClipboardDataHTMLFragment;
import android.sec.clipboard.data.list.ClipboardDataIntent;
import android.sec.clipboard.data.list.ClipboardDataText;
import android.sec.clipboard.data.list.ClipboardDataUri;
import android.text.Html;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Extends the Samsung manager so it can stand in wherever a ClipboardExManager is expected; each
 * override either calls delegate or works from ClipDataHolder.
 */
@SuppressWarnings("unused")
public class SamsungClipboardWrapper extends ClipboardExManager {
    private static final boolean DEBUG = false;
    /**
     * Labels the AppLog warnings and errors this class emits; the log helper ignores it.
     */
    private static final String TAG = "FPClipboardExManager";
    /**
     * Wrapped manager that receives every call not answered locally; it is set once in the
     * constructor and must be non-null, or each forwarding method throws NullPointerException.
     */
    ClipboardExManager delegate;

    @SuppressWarnings("WeakerAccess")
    public SamsungClipboardWrapper(ClipboardExManager delegate) {
        // The base class needs a Context and a Handler; it is given the shared
        // LockSmithWrapper.context and a Handler bound to the main looper, not anything taken from
        // delegate.
        super(
                LockSmithWrapper.context,
                new Handler(Looper.getMainLooper())
        );
        log(TAG, "Constructed wrapper with " + delegate);
        this.delegate = delegate;
    }

    /**
     * Discards both arguments, so every log call in the class does nothing and only the AppLog
     * calls produce output.
     */
    private static void log(String tag, String message) {
        // Debug logging is disabled in this build
    }

    /**
     * Accepts an untyped reference for callers that hold the manager as Object; the cast throws
     * ClassCastException if it is not a ClipboardExManager.
     */
    public static SamsungClipboardWrapper wrap(Object delegate) {
        return new SamsungClipboardWrapper((ClipboardExManager) delegate);
    }

    /**
     * Maps one non-null Samsung ClipboardData to an unlabeled ClipData, choosing the factory by
     * GetFomat() to match the cast in each case: 6 as an intent, 5 as a raw URI, 4 as HTML, 2 as
     * plain text; any other format is warned about and yields null, so callers can receive null.
     */
    private static ClipData toClipData(ClipboardData clipboardData) {
        ClipData toReturn = null;
        switch (clipboardData.GetFomat()) {
            case 6:
                toReturn = ClipData.newIntent(
                        null,
                        ((ClipboardDataIntent) clipboardData).GetIntent());
                break;
            case 5:
                toReturn = ClipData.newRawUri(
                        null,
                        ((ClipboardDataUri) clipboardData).GetUri());
                break;
            case 4:
                // HTML fragment
                String s = ((ClipboardDataHTMLFragment) clipboardData)
                        .GetHTMLFragment().toString();
                // The fragment string is kept as the HTML form and Html.fromHtml of it supplies
                // the styled text form, so the resulting item carries both text and HTML text.
                toReturn = ClipData.newHtmlText(
                        null,
                        Html.fromHtml(s),
                        s);
                break;
            case 2:
                toReturn = ClipData.newPlainText(
                        null,
                        ((ClipboardDataText) clipboardData).GetText());
                break;
            default:
                AppLog.warn(TAG, "Unknown Samsung clipboard format: " + clipboardData.GetFomat());
        }
        return toReturn;
    }

    /**
     * Converts a ClipData to one Samsung ClipboardData; each branch breaks, so the loop body runs
     * at most once, and priority is intent, then URI, then HTML text, then plain text. A ClipData
     * with zero items skips the loop and returns null. Example: an item holding both a URI and
     * text becomes a ClipboardDataUri and the text is dropped.
     */
    private static ClipboardData toClipboardData(ClipData clipData) {
        ClipboardData toReturn = null;
        for(int i = 0, s = clipData.getItemCount(); i < s; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // Handle the Intent first
            if(item.getIntent() != null) {
                toReturn = new ClipboardDataIntent();
                ((ClipboardDataIntent) toReturn).SetIntent(item.getIntent());
                break; // only the first item is converted
            }
            // Handle the Uri next
            else if(item.getUri() != null) {
                toReturn = new ClipboardDataUri();
                ((ClipboardDataUri)toReturn).SetUri(item.getUri());
                break; // only the first item is converted
            }
            // Handle styled Text next
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && item.getHtmlText() != null) {
                toReturn = new ClipboardDataHTMLFragment();
                ((ClipboardDataHTMLFragment) toReturn).SetHTMLFragment(item.getHtmlText());
                break;
            }
            // Handle Text last
            else {
                CharSequence text = item.getText();
                toReturn = new ClipboardDataText();
                ((ClipboardDataText) toReturn).SetText((text != null) ? text : "");
                break;
            }
        }
        return toReturn;
    }

    /**
     * Loads android.sec.clipboard.ClipboardExManager by name and returns early when it declares
     * ELRERO_DUMMY_STUB; otherwise it warns once for each method that class declares with no
     * method here of the same name, return type and parameter types, then passes sample clips
     * through toClipboardData and toClipData. A missing class goes only to the no-op log; any
     * other exception is reported through AppLog.error, not thrown.
     */
    public static void verifySamsungAPI2() {
        try {
            log(TAG, "Entering verifySamsungAPI()");
            Class<?> samsungClipboardExManager = Class.forName("android.sec.clipboard.ClipboardExManager");
            try {
                Field f = samsungClipboardExManager.getDeclaredField("ELRERO_DUMMY_STUB");
                if(f != null) {
                    // Stub class present, nothing to verify
                    return;
                }
            } catch (NoSuchFieldException e) {
                // OK to proceed
                log(TAG, "verifySamsungAPI(): Detected Samsung device, running copy/paste checks");
            }
            // Both sides use getDeclaredMethods, so inherited methods are not compared: a Samsung
            // method this class does not itself override draws a warning even though the inherited
            // one exists.
            Method[] samsungMethods = samsungClipboardExManager.getDeclaredMethods();
            Method[] thisMethods = SamsungClipboardWrapper.class.getDeclaredMethods();
            for (Method samsungMethod : samsungMethods) {
                boolean found = false;
                for (Method thisMethod : thisMethods) {
                    // Overloads are told apart by parameter types, so each overload of a Samsung
                    // method needs its own exact match here.
                    if (samsungMethod.getName().equals(thisMethod.getName()) &&
                            samsungMethod.getReturnType().equals(thisMethod.getReturnType()) &&
                            Arrays.equals(samsungMethod.getParameterTypes(), thisMethod.getParameterTypes())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AppLog.warn(TAG, "verifySamsungAPI(): Unable to find matching method for " + samsungMethod);
                }
            }
            // Round-trip each supported format through both conversions
            toClipData(toClipboardData(ClipData.newIntent(null, new Intent())));
            toClipData(toClipboardData(ClipData.newPlainText(null, "")));
            toClipData(toClipboardData(ClipData.newRawUri(null, Uri.EMPTY)));
            // Same version gate as the HTML branch in toClipboardData.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toClipData(toClipboardData(ClipData.newHtmlText(null, "", "")));
            }
        } catch (ClassNotFoundException e) {
            log(TAG, "verifySamsungAPI(): Could not find class android.sec.clipboard.ClipboardExManager");
        } catch (Exception e) {
            AppLog.error(TAG, "verifySamsungAPI(): Failed Samsung copy/paste self-test, reason: " + e);
        }
    }

    ///////// Override ClipboardExManager /////////////////

    @Override
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION",
            justification = "Overriding 3rd party method that violates naming convention")
    public boolean AddClipboardFormatListener(IClipboardFormatListener listener) {
        log(TAG, "Entering AddClipboardFormatListener(IClipboardFormatListener)");
        // The listener is handed to delegate; nothing in this class invokes it, including setData
        // here.
        return delegate.AddClipboardFormatListener(listener);
    }

    @Override
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION",
            justification = "Overriding 3rd party method that violates naming convention")
    public boolean RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface uiInterface) {
        log(TAG, "Entering RegistClipboardWorkingFormUiInterface(IClipboardWorkingFormUiInterface)");
        return delegate.RegistClipboardWorkingFormUiInterface(uiInterface);
    }

    @Override
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION",
            justification = "Overriding 3rd party method that violates naming convention")
    public boolean RegistScrapWorkingFormUiInterface(IClipboardWorkingFormUiInterface uiInterface) {
        log(TAG, "Entering RegistScrapWorkingFormUiInterface(IClipboardWorkingFormUiInterface)");
        return delegate.RegistScrapWorkingFormUiInterface(uiInterface);
    }

    @Override
    @SuppressFBWarnings(value = "NM_METHOD_NAMING_CONVENTION",
            justification = "Overriding 3rd party method that violates naming convention")
    public boolean RemoveClipboardFormatListener(IClipboardFormatListener listener) {
        log(TAG, "Entering RemoveClipboardFormatListener(IClipboardFormatListener)");
        return delegate.RemoveClipboardFormatListener(listener);
    }

    @Override
    public void callPasteApplication(ClipboardData data) {
        log(TAG, "Entering callPasteApplication(ClipboardData)");
        // The data is forwarded as it is, without the toClipData conversion that setData applies.
        delegate.callPasteApplication(data);
    }

    @Override
    public void callPasteMenuFromApp(int value) {
        log(TAG, "Entering callPasteMenuFromApp(int)");
        delegate.callPasteMenuFromApp(value);
    }

    @Override
    public void clearClipboardFormat() {
        log(TAG, "Entering clearClipboardFormat()");
        delegate.clearClipboardFormat();
    }

    @Override
    public void clearFilter() {
        log(TAG, "Entering clearFilter()");
        delegate.clearFilter();
    }

    @Override
    public void dismissUIDataDialog() {
        log(TAG, "Entering dismissUIDataDialog()");
        delegate.dismissUIDataDialog();
    }

    @Override
    public void dismissDialog() {
        log(TAG, "Entering dismissDialog()");
        delegate.dismissDialog();
    }

    @Override
    public ArrayList getClipedStrings(int offset, int count) {
        log(TAG, "Entering getClipedStrings(int, int)");
        // Clip history strings come from delegate, not from the ClipData that getData converts.
        return delegate.getClipedStrings(offset, count);
    }

    @Override
    public int getContainerID() {
        log(TAG, "Entering getContainerID()");
        return delegate.getContainerID();
    }

    /**
     * Converts the first item of the ClipData from ClipDataHolder.b() and returns it when
     * GetFomat() equals format, otherwise GetAlternateFormat(format) when
     * IsAlternateformatAvailable reports one. Example: a text-only clip asked for in its own
     * format returns the ClipboardDataText itself; asked for another format, it is returned only
     * through an alternate the text object reports. With no ClipData or no match it falls through
     * to the version check.
     */
    @Override
    public ClipboardData getData(int format) {
        log(TAG, "Entering getData(int)");
        ClipData clipData = ClipDataHolder.b();
        ClipboardData toReturn = null;
        if(clipData != null) {
            toReturn = toClipboardData(clipData);
            if(toReturn.GetFomat() == format) {
                return toReturn;
            }
            else if(toReturn.IsAlternateformatAvailable(format)) {
                return toReturn.GetAlternateFormat(format);
            }
        }
        // Empty text result on API 15 and below
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            toReturn = toClipboardData(ClipData.newPlainText(null, ""));
        }
        else {
            // On API 16 and above a missing or unmatched clip yields null, so callers must handle
            // null.
            toReturn = null;
        }
        return toReturn;
    }

    @Override
    public ClipboardData getData(Context context, int format) {
        log(TAG, "Entering getData(Context, int)");
        return getData(format);
    }

    @Override
    public boolean getData(Context context, int format, IClipboardDataPasteEvent event) {
        log(TAG, "Entering getData(Context, int, IClipboardDataPasteEvent)");
        // The callback runs synchronously on the calling thread with getData's result, which can
        // be null, and true is returned whatever that result is; false only means no event was
        // supplied.
        if(event != null) {
            event.onClipboardDataPaste(getData(context, format));
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int getDataListSize() {
        log(TAG, "Entering getDataListSize()");
        ClipData d = ClipDataHolder.b();
        // Counts every item of the ClipData although the converters use only the first; a null
        // ClipData counts as 0.
        int dataListSize = (d == null) ? 0 : d.getItemCount();
        log(TAG, "getDataListSize(): dataListSize = " + dataListSize);
        return dataListSize;
    }

    @Override
    public boolean getFrozenState() {
        log(TAG, "Entering getFrozenState()");
        return delegate.getFrozenState();
    }

    @Override
    public int getPersonaId() {
        log(TAG, "Entering getPersonaId()");
        return delegate.getPersonaId();
    }

    @Override
    public float getPreviewIconXpos() {
        log(TAG, "Entering getPreviewIconXpos()");
        return delegate.getPreviewIconXpos();
    }

    @Override
    public float getPreviewIconYpos() {
        log(TAG, "Entering getPreviewIconYpos()");
        return delegate.getPreviewIconYpos();
    }

    @Override
    public int getScrapDataSize() {
        log(TAG, "Entering getScrapDataSize()");
        // Scrap size comes from delegate, while getDataListSize is computed locally from
        // ClipDataHolder.
        return delegate.getScrapDataSize();
    }

    @Override
    public boolean hasAppClipboardListener() {
        log(TAG, "Entering hasAppClipboardListener()");
        return delegate.hasAppClipboardListener();
    }

    @Override
    public boolean hasData(Context context, int format) {
        log(TAG, "Entering hasData(Context, int)");
        // The context is ignored; both hasData overloads share hasDataOf.
        return hasDataOf(format);
    }

    @Override
    public boolean hasData(int format) {
        log(TAG, "Entering hasData(int)");
        return hasDataOf(format);
    }

    @Override
    public boolean hasDataOf(int format) {
        log(TAG, "Entering hasDataOf(int)");
        ClipData clipData = ClipDataHolder.b();
        // The empty check is needed because toClipboardData returns null for zero items and
        // GetFomat would then throw. Example: a URI clip asked for its own format gives true;
        // asked for any other format, the result depends on IsAlternateformatAvailable.
        if(clipData != null && clipData.getItemCount() != 0) {
            ClipboardData clipboardData = toClipboardData(clipData);
            int actualFormat = clipboardData.GetFomat();
            boolean isAlternateFormatAvailable = clipboardData.IsAlternateformatAvailable(format);
            boolean toReturn = actualFormat == format || isAlternateFormatAvailable;
            log(TAG, "hasDataOf: " + toReturn + " (requested: " + format + ", actual: " + actualFormat + ", alternate available = " + isAlternateFormatAvailable + ")");
            return toReturn;
        }
        else {
            // Both a null and an empty ClipData log a warning, so each query made with no clip
            // present writes one warning.
            AppLog.warn(TAG, "hasDataOf(): clipData is " + ((clipData == null) ? "null" : "empty"));
            return false;
        }
    }

    @Override
    public void hideUIFloatingIcon() {
        log(TAG, "Entering hideUIFloatingIcon()");
        delegate.hideUIFloatingIcon();
    }

    @Override
    public boolean isFiltered() {
        log(TAG, "Entering isFiltered()");
        return delegate.isFiltered();
    }

    @Override
    public boolean isShowing() {
        log(TAG, "Entering isShowing()");
        return delegate.isShowing();
    }

    @Override
    public boolean iscalledPasteMenuFromApp() {
        log(TAG, "Entering iscalledPasteMenuFromApp()");
        return delegate.iscalledPasteMenuFromApp();
    }

    @Override
    public void requestPaste(ClipboardData data) {
        log(TAG, "Entering requestPaste(ClipboardData)");
        // Forwarded without conversion, like callPasteApplication.
        delegate.requestPaste(data);
    }

    @Override
    public void sendCropRect(Rect rect, boolean enabled) {
        log(TAG, "Entering sendCropRect(Rect, boolean)");
        delegate.sendCropRect(rect, enabled);
    }

    @Override
    public void setClipboardFormat(int format, ClipboardEventListener listener) {
        log(TAG, "Entering setClipboardFormat(int, ClipboardEventListener)");
        // Format and listener registration, like setFilter, updateFilter and updateClipboard,
        // stays with delegate.
        delegate.setClipboardFormat(format, listener);
    }

    @Override
    public boolean setData(Context context, ClipboardData data) {
        log(TAG, "Entering setData(Context, ClipboardData)");
        ClipDataHolder.a(toClipData(data));
        return true;
    }

    @Override
    public boolean setData(Context context, ClipData clipData, boolean flag) {
        log(TAG, "Entering setData(Context, ClipData, boolean)");
        // Unlike the ClipboardData overload, a standard ClipData goes straight to delegate and
        // ClipDataHolder.a is not called.
        return delegate.setData(context, clipData, flag);
    }

    @Override
    public boolean setDataWithoutNoti(Context context, ClipboardData data) {
        log(TAG, "Entering setDataWithoutNoti(Context, ClipboardData)");
        // Both variants without notification forward to delegate and leave ClipDataHolder alone.
        return delegate.setDataWithoutNoti(context, data);
    }

    @Override
    public boolean setDataWithoutSendingOrginalClipboard(Context context, ClipboardData data) {
        log(TAG, "Entering setDataWithoutSendingOrginalClipboard(Context, ClipboardData)");
        return delegate.setDataWithoutSendingOrginalClipboard(context, data);
    }

    @Override
    public void setFilter(int format, ClipboardEventListener listener) {
        log(TAG, "Entering setFilter(int, ClipboardEventListener)");
        delegate.setFilter(format, listener);
    }

    @Override
    public void setPasteFrozen(IClipboardDataPasteEvent event) {
        log(TAG, "Entering setPasteFrozen(IClipboardDataPasteEvent)");
        // The freeze state is kept by delegate; getFrozenState and setThawPaste use the same
        // delegate.
        delegate.setPasteFrozen(event);
    }

    @Override
    public void setPasteFrozen(int format, IClipboardDataPasteEvent event) {
        log(TAG, "Entering setPasteFrozen(int, IClipboardDataPasteEvent)");
        delegate.setPasteFrozen(format, event);
    }

    @Override
    public void setThawPaste() {
        log(TAG, "Entering setThawPaste()");
        delegate.setThawPaste();
    }

    @Override
    public boolean showClipboard(int format, ClipboardEventListener listener) {
        log(TAG, "Entering showClipboard(int, ClipboardEventListener)");
        // Clipboard UI calls such as showClipboard, showDialog and the floating icon are all shown
        // and dismissed by delegate.
        return delegate.showClipboard(format, listener);
    }

    @Override
    public void showDialog() {
        log(TAG, "Entering showDialog()");
        delegate.showDialog();
    }

    @Override
    public boolean showDialog(int format, ClipboardEventListener listener) {
        log(TAG, "Entering showDialog(int, ClipboardEventListener)");
        return delegate.showDialog(format, listener);
    }

    @Override
    public void showUIDataDialog() {
        log(TAG, "Entering showUIDataDialog()");
        delegate.showUIDataDialog();
    }

    @Override
    public void showUIFloatingIcon() {
        log(TAG, "Entering showUIFloatingIcon()");
        delegate.showUIFloatingIcon();
    }

    @Override
    public void unRegistClipboardWorkingFormUiInterface() {
        log(TAG, "Entering unRegistClipboardWorkingFormUiInterface()");
        delegate.unRegistClipboardWorkingFormUiInterface();
    }

    @Override
    public void updateClipboard(int format, ClipboardEventListener listener) {
        log(TAG, "Entering updateClipboard(int, ClipboardEventListener)");
        // updateClipboard, updateData and updateFilter all forward to delegate; nothing here
        // refreshes the ClipData that the local read methods use.
        delegate.updateClipboard(format, listener);
    }

    @Override
    public void updateData(IClipboardDataPasteEvent event) {
        log(TAG, "Entering updateData(IClipboardDataPasteEvent)");
        delegate.updateData(event);
    }

    @Override
    public void updateData(int format, IClipboardDataPasteEvent event) {
        log(TAG, "Entering updateData(int, IClipboardDataPasteEvent)");
        delegate.updateData(format, event);
    }

    @Override
    public void updateFilter(int format, ClipboardEventListener listener) {
        log(TAG, "Entering updateFilter(int, ClipboardEventListener)");
        delegate.updateFilter(format, listener);
    }
}
