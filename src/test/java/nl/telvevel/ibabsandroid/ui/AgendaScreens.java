package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valmelix.FPIntent;

import java.time.Duration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import soldebex.PDF.PDFViewCtrl;

/**
 * Test helper of the agenda and document screen tests: what the two panes show, a tap on a list
 * row, the AgendaFragmentHolders the menu levels post, the document screen and touches on the
 * PDF viewer.
 */
public final class AgendaScreens {

    /**
     * Every holder posted while this object is registered on the event bus, in posting order.
     */
    final List<AgendaFragmentHolder> holders = new ArrayList<AgendaFragmentHolder>();

    @Subscribe
    public void onMenuShown(AgendaFragmentHolder holder) {
        holders.add(holder);
    }

    /**
     * Throws IndexOutOfBoundsException when no holder has been posted since registration.
     */
    AgendaFragmentHolder lastHolder() {
        return holders.get(holders.size() - 1);
    }

    /**
     * Null while no fragment sits in the container.
     */
    static Fragment menu(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.menu_container);
    }

    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /** Shows the agenda (with the search text marked, if any) in the content and waits until its items are listed. */
    static AgendaFragment showAgenda(Activity main, String agendaId, String query) throws Exception {
        App.getInstance().showAgenda(main, agendaId, query);
        // The agenda fragment can appear before its items; a non-null adapter marks the items as
        // listed.
        Waiting.until(() -> content(main) instanceof AgendaFragment
                && ((AgendaFragment) content(main)).agendaItemsAdapter != null);
        return (AgendaFragment) content(main);
    }

    /**
     * Whether the menu drawer is open once its slide has run: the clock runs on and the drawer
     * computes its scroll, as each frame drawn on a device does.
     */
    static boolean drawerOpen(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // 20 steps of 50 ms move the clock on by 1 s in all. computeScroll after each step moves
        // the slide on, so the drawer reports its settled state and not a state halfway through
        // the slide.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /** Taps a row as the list view does. */
    static void click(ListFragment fragment, int position) {
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        // The row view comes fresh from the adapter with no recycled view, and the listener gets
        // the same position and id a real tap would give.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The row of the agenda type with this id in the main menu, or -1 while it is not there. */
    static int rowOf(AgendaTypeListFragment types, String id) {
        List<Object> rows = rows(types);
        for (int i = 0; i < rows.size(); i++) {
            if (((AgendaType) rows.get(i)).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    static List<Object> rows(ListFragment fragment) {
        List<Object> rows = new ArrayList<Object>();
        ListAdapter adapter = fragment.getListAdapter();
        // Reads the adapter, not the visible children, so rows scrolled off screen count too.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    static Date day(String isoDate) throws ParseException {
        // Locale.US keeps the parse independent of the device locale; the result is midnight in
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate);
    }

    /** A document of an agenda as the app loads it. */
    static Document document(String agendaId, String documentId) {
        // Agenda-level documents are searched before those of the items, in item order; the first
        // id match wins, and null comes back when none matches.
        Agenda agenda = App.getAppComponent().getAgenda(agendaId);
        List<Document> all = new ArrayList<Document>(agenda.getDocuments());
        for (AgendaItem item : agenda.getItems()) {
            all.addAll(item.getDocuments());
        }
        for (Document document : all) {
            if (document.getId().equals(documentId)) {
                return document;
            }
        }
        return null;
    }

    /** The document screen as AgendaDocumentActivity.start opens it, once the PDF and its annotations are in. */
    static ActivityController<AgendaDocumentActivity> openDocument(String agendaId, Document document) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaDocumentActivity.class);
        intent.putExtra("agendaId", agendaId);
        intent.putExtra("nl.telvevel.ibabs.document", document);
        ActivityController<AgendaDocumentActivity> controller =
                Robolectric.buildActivity(AgendaDocumentActivity.class, intent).setup();
        // The fragment is looked up right after setup, but the PDF and the annotations load later.
        // Tests touch annotations at once, so both must be in.
        final DocumentPdfFragment pdf = pdf(controller.get());
        Waiting.until(() -> pdf.pdfViewCtrl.getDoc() != null && pdf.documentAnnotations != null);
        return controller;
    }

    static DocumentPdfFragment pdf(Activity activity) {
        return (DocumentPdfFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_pdfView));
    }

    /** A finger down on a toolbar button (the buttons act on touch-down). */
    static void press(View button) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at (1, 1) inside the button, because the buttons act on
        // touch-down. idle then runs whatever work the press posted.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    static float[] screen(PDFViewCtrl ctrl, double x, double y, int page) {
        // Valid only for the viewer's current page layout and zoom, so call it just before the
        // touch it feeds.
        double[] s = ctrl.convPagePtToScreenPt(x, y, page);
        return new float[] {(float) s[0], (float) s[1]};
    }

    /** A finger drawn over the page points (x, y pairs) of a page. */
    static void stroke(PDFViewCtrl ctrl, int page, double... xy) {
        long down = SystemClock.uptimeMillis();
        // xy must hold pairs; an odd length reads past the end. The first pair is DOWN, the last
        // is UP and the rest are MOVE. Times step 20 ms per point: three points give down+0,
        // down+20 and down+40. A single pair sends only DOWN.
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = screen(ctrl, xy[i], xy[i + 1], page);
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, p[0], p[1], 0));
        }
        idle();
    }

    static void tap(PDFViewCtrl ctrl, double x, double y, int page) {
        float[] p = screen(ctrl, x, y, page);
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart make a short tap.
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // The clock runs 400 ms, past the platform's double-tap wait, so the single-tap handling
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void longPress(PDFViewCtrl ctrl, double x, double y, int page) {
        float[] p = screen(ctrl, x, y, page);
        long down = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // 600 ms holding still is past the platform's long-press timeout, so the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    /** Types into the latest dialog's text field and presses OK. */
    static void answer(String text) {
        // The dialog opened by the preceding touch may still be posted; idle makes it the latest
        // one.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Throws NullPointerException when the dialog holds no EditText.
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first, in child order; returns the first EditText found, or null.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Installs a mail app signed like the app (the wrapper hands intents only to apps signed
     * alike) that takes the wrapper's chooser.
     */
    static void installMailApp(Activity activity) throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo mail = installSignedLikeTheApp(activity, "org.example.mail");
        ResolveInfo compose = new ResolveInfo();
        compose.activityInfo = new ActivityInfo();
        compose.activityInfo.packageName = mail.packageName;
        compose.activityInfo.name = "org.example.mail.Compose";
        compose.activityInfo.applicationInfo = mail.applicationInfo;
        // The resolve entry is keyed on the exact intent the wrapper resolves for a SEND chooser,
        // so the app's own lookup finds this compose activity.
        shadowOf(pm).addResolveInfoForIntent(FPIntent.resolveIntentForStart(pm,
                FPIntent.createChooserIntent(new FPIntent(Intent.ACTION_SEND), "")), compose);
    }

    /** Installs a package signed like the app (the wrapper lets the app reach only such apps). */
    static PackageInfo installSignedLikeTheApp(Activity activity, String packageName) throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The signatures are copied from the app's own package, so the check for apps signed alike
        // passes.
        info.signatures = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(info);
        return info;
    }

    /** The host's managed configuration allows mail: the app starts again with it and the user logs in. */
    static void allowMail() throws Exception {
        // The session restarts so the app reads the new configuration, and a fresh login follows
        // because the restart needs one.
        BehindKeyCheck.hostConfig("allowMailDocument", "true", "allowSavePassword", "true");
        ServerSession.restart();
        assertTrue(ServerSession.login());
    }

    static void idle() {
        // Runs every task due on the main looper without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
