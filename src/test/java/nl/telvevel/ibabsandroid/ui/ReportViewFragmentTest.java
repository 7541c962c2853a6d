/*
 * Drives the lists and reports screens of MainActivity under Robolectric against a test server
 * given a seed built here. seed() adds four lists and turns report r1 into a five-column action
 * list of 60 rows. Each row's subject, status, date and done value follow from its row number, so
 * the expected counts below can be worked out from the seed. Each test opens the lists menu from
 * the agenda types list, usually opens the action list, and then checks ordering, table layout,
 * sorting, paging, search, pause and resume, or the row detail.
 */
package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import de.codecrafters.tableview.TableView;
import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.DatePickerFragment;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue "Lists and reports": the lists menu, the report table (sort, paging), search, row detail.
 * The server is seeded with the stand-in's data plus four lists and an action list report of 60
 * rows (test data made here).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportViewFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds one field description: Id is "fld-" plus the name, Name and Label are the name, and
     * FieldType.BaseType is the given type. The field is single-valued and single-line, with an
     * empty ReferenceTable.
     */
    private static JsonObject field(String name, String type) {
        JsonObject f = new JsonObject();
        f.addProperty("Id", "fld-" + name);
        f.addProperty("Name", name);
        f.addProperty("Label", name);
        JsonObject t = new JsonObject();
        t.addProperty("BaseType", type);
        f.add("FieldType", t);
        f.addProperty("IsMultivalue", false);
        f.addProperty("ReferenceTable", "");
        f.addProperty("IsMultiline", false);
        return f;
    }

    /**
     * Builds a list entry with the given id, the name as both Name and Label, and SiteId 1.
     */
    private static JsonObject list(String id, String name) {
        JsonObject l = new JsonObject();
        l.addProperty("Id", id);
        l.addProperty("Name", name);
        l.addProperty("SiteId", 1);
        l.addProperty("Label", name);
        return l;
    }

    private JsonObject seed() throws Exception {
        // Starts from SeedVariant.base() and adds to it; the base must already hold
        // reportdefinitions.r1 with Attributes and a reportrows object, because the code below
        // reads and changes them in place.
        JsonObject seed = SeedVariant.base();
        JsonArray lists = new JsonArray();
        // The lists go in out of order (l3, l2, l1, l4), so the order the menu shows has to come
        // from the app and not from the seed.
        for (String[] l : new String[][] {{"l3", "Moties"}, {"l2", "Besluitenlijst"}, {"l1", "Actielijst"}, {"l4", "Amendementen"}}) {
            lists.add(list(l[0], l[1]));
        }
        seed.add("lists", lists);

        // The Status field carries the two values open and klaar; the same object serves both as a
        // searchable field and as a report column.
        JsonObject status = field("Status", "text");
        JsonArray values = new JsonArray();
        for (String v : new String[] {"open", "klaar"}) {
            JsonObject value = new JsonObject();
            value.addProperty("Value", v);
            value.addProperty("Label", v);
            values.add(value);
        }
        status.add("Values", values);
        JsonObject actionList = list("l1", "Actielijst");
        JsonArray searchable = new JsonArray();
        searchable.add(status);
        searchable.add(field("Datum", "date"));
        actionList.add("SearchableFields", searchable);

        JsonObject definition = seed.getAsJsonObject("reportdefinitions").getAsJsonObject("r1");
        definition.add("List", actionList);
        JsonObject keyValues = new JsonObject();
        // KeyValues names Status and Datum as r1's searchable fields, matching the
        // SearchableFields given to list l1.
        keyValues.addProperty("searchablefields", "Status,Datum");
        definition.getAsJsonObject("Attributes").add("KeyValues", keyValues);
        JsonArray fields = new JsonArray();
        // Five columns in this order: id, Onderwerp, Status, Datum, afgedaan. Column indexes in
        // the tests count from 0 in this order.
        for (JsonObject f : new JsonObject[] {field("id", "text"), field("Onderwerp", "text"), status, field("Datum", "date"), field("afgedaan", "boolean")}) {
            JsonObject listField = new JsonObject();
            listField.add("Field", f);
            fields.add(listField);
        }
        definition.add("Fields", fields);

        JsonArray rows = new JsonArray();
        // For row i the cells are e plus i, and Taak with i in two digits (Taak 01 to Taak 60).
        // Status is klaar for even i and open for odd i. The date is 2027-01-10 for i up to 20 and
        // 2027-01-04 after that, and afgedaan is true for even i.
        for (int i = 1; i <= 60; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("entryId", "e" + i);
            JsonArray cells = new JsonArray();
            cells.add("e" + i);
            cells.add(String.format("Taak %02d", i));
            cells.add(i % 2 == 0 ? "klaar" : "open");
            cells.add(i <= 20 ? "2027-01-10 00:00" : "2027-01-04 00:00");
            cells.add(i % 2 == 0 ? "true" : "false");
            row.add("cells", cells);
            rows.add(row);
        }
        seed.getAsJsonObject("reportrows").add("r1", rows);
        return seed;
    }

    @Before
    public void setUp() throws Exception {
        // The seed is installed before the session begins; SeedVariant.clear() in tearDown removes
        // it again.
        SeedVariant.use(seed());
        // The app's start registers its list cache on the one static bus; a fresh bus keeps the
        // caches of the earlier tests' starts from answering the report requests as well.
        Field bus = EventBusHolder.class.getDeclaredField("bus");
        bus.setAccessible(true);
        // Field.set with a null target writes the static field.
        bus.set(null, null);
        ServerSession.begin();
        assertTrue(ServerSession.login());
        // The activity is built and resumed only after the login, so it starts with a logged-in
        // session.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServerSession.end();
        SeedVariant.clear();
    }

    private ReportListFragment openLists() throws Exception {
        final AgendaTypeListFragment types = (AgendaTypeListFragment) AgendaScreens.menu(main);
        // The test waits for the row with id -4 before clicking it. The ReportListFragment is
        // ready once its adapter holds five entries: the four seeded lists plus one more.
        Waiting.until(() -> AgendaScreens.rowOf(types, "-4") >= 0);
        AgendaScreens.click(types, AgendaScreens.rowOf(types, "-4"));
        Waiting.until(() -> AgendaScreens.menu(main) instanceof ReportListFragment
                && ((ReportListFragment) AgendaScreens.menu(main)).getListAdapter().getCount() == 5);
        return (ReportListFragment) AgendaScreens.menu(main);
    }


    private ReportViewFragment openActionList() throws Exception {
        // Row 0 of the lists is l1, the action list; 50 loaded rows means its first page is in.
        AgendaScreens.click(openLists(), 0);
        Waiting.until(() -> AgendaScreens.content(main) instanceof ReportViewFragment
                && ((ReportViewFragment) AgendaScreens.content(main)).listView.getAdapter() != null
                && ((ReportViewFragment) AgendaScreens.content(main)).listView.getAdapter().getCount() >= 50);
        return (ReportViewFragment) AgendaScreens.content(main);
    }

    private static String cell(ReportViewFragment report, int row, int column) {
        // Builds a fresh row view from the adapter and reads the text of the given column child,
        // rather than taking a view from the screen.
        ViewGroup rowView = (ViewGroup) report.listView.getAdapter().getView(row, null, report.listView);
        return ((TextView) rowView.getChildAt(column)).getText().toString();
    }

    private static View searchField(ReportViewFragment report, int index) {
        // The grid's adapter items are the field views themselves; the tests use index 1 for the
        // date range and index 2 for free text.
        ListAdapter fields = ((GridView) report.getView().findViewById(R.id.searchFieldsGridView)).getAdapter();
        return (View) fields.getItem(index);
    }

    @Test
    public void theListsShowTheTwoNamedListsFirstThenASpacerThenTheRestSorted() throws Exception {
        ReportListFragment lists = openLists();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lists.getListAdapter().getCount(); i++) {
            ids.add(((IBabsList) lists.getListAdapter().getItem(i)).getId());
        }
        // l1 and l2 come first, then the spacer entry, then the rest by name: Amendementen (l4)
        // before Moties (l3).
        assertEquals("[l1, l2, -123456789, l4, l3]", ids.toString());
        View first = lists.getListAdapter().getView(0, null, lists.getListView());
        assertEquals(main.getString(R.string.reports__action_items),
                ((TextView) first.findViewById(R.id.default_list_item_text)).getText().toString());
    }

    @Test
    public void theReportTableShowsPagesSortsByHeaderAndLoadsMoreOnScroll() throws Exception {
        ReportViewFragment report = openActionList();
        TableView<?> table = (TableView<?>) report.getView().findViewById(R.id.tableView);
        // Five columns, one per report field; their widths are checked through the column weights.
        assertEquals(5, table.getColumnCount());
        assertEquals(8, table.getColumnWeight(4));
        assertEquals(15, table.getColumnWeight(1));
        assertEquals(50, report.listView.getAdapter().getCount());
        assertEquals("Taak 01", cell(report, 0, 1));
        // Rows 0 and 1 alternate backgrounds: white, then background_light.
        int even = ((ColorDrawable) report.listView.getAdapter().getView(0, null, report.listView).getBackground()).getColor();
        int odd = ((ColorDrawable) report.listView.getAdapter().getView(1, null, report.listView).getBackground()).getColor();
        assertEquals(main.getResources().getColor(R.color.white), even);
        assertEquals(main.getResources().getColor(R.color.background_light), odd);

        // Sorted by the definition's default (Onderwerp ascending): tapping it reverses.
        LinearLayout header = (LinearLayout) table.getChildAt(0);
        // Column 1 is Onderwerp, the default ascending sort; one click reverses it, so Taak 60
        // comes first.
        header.getChildAt(1).performClick();
        Waiting.until(() -> report.listView.getAdapter().getCount() > 0 && "Taak 60".equals(cell(report, 0, 1)));
        // The action list's done column is not sortable, and keeps its title.
        int requests = ServerSession.server.count("reportdata");
        // The header row is read again from the table after the sort.
        header = (LinearLayout) table.getChildAt(0);
        assertEquals("afgedaan", ((TextView) header.getChildAt(4).findViewById(R.id.text)).getText().toString());
        header.getChildAt(4).performClick();
        // The reportdata count taken before the click must be unchanged, so the click on the done
        // column started no request.
        assertEquals(requests, ServerSession.server.count("reportdata"));

        ListView rows = report.listView;
        Waiting.until(() -> rows.getAdapter().getCount() == 50);
        // Simulates a scroll with first visible row 45 and 5 rows visible out of 50. That reaches
        // the end of the loaded rows and loads the last 10, for 60 in all.
        shadowOf(rows).getOnScrollListener().onScroll(rows, 45, 5, 50);
        Waiting.until(() -> rows.getAdapter().getCount() == 60);
    }

    @Test
    public void aReportThatArrivesWhilePausedIsShownOnResume() throws Exception {
        ReportViewFragment report = openActionList();
        // Counting reports requests before the pause lets the wait below tell when loadList's
        // request has gone out.
        int requests = ServerSession.server.count("reports");
        controller.pause();
        // Reloads the current list while the fragment is paused.
        report.loadList(report.iBabsList);
        // The list's reports are in and handed to the main thread while the screen is paused.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ExecutorProvider.getExecutor();
        // Waits until the new reports request was made and the executor has no active task, then
        // runs the main looper so the result is handed over while the fragment is still paused.
        Waiting.until(() -> ServerSession.server.count("reports") > requests && executor.getActiveCount() == 0);
        ShadowLooper.idleMainLooper();
        controller.resume();
        // After resume the empty view must be gone and the list visible with its first page of 50
        // rows.
        Waiting.until(() -> report.getView().findViewById(android.R.id.empty).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, report.listView.getVisibility());
        assertEquals(50, report.listView.getAdapter().getCount());
    }

    @Test
    public void freeTextSearchNarrowsTheRows() throws Exception {
        ReportViewFragment report = openActionList();
        View freeText = searchField(report, 2);
        ((EditText) freeText.findViewById(R.id.search_text)).setText("Taak 0");
        ((EditText) freeText.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "Taak 0" matches Taak 01 to Taak 09, which leaves 9 rows with Taak 01 first.
        Waiting.until(() -> report.listView.getAdapter().getCount() == 9);
        assertEquals("Taak 01", cell(report, 0, 1));
    }

    @Test
    public void aDateRangeIsPickedAndCleared() throws Exception {
        ReportViewFragment report = openActionList();
        View dates = searchField(report, 1);
        dates.findViewById(R.id.date_from).performClick();
        // Executing pending transactions adds the picker fragment at once, so it can be found by
        // its tag.
        main.getFragmentManager().executePendingTransactions();
        DatePickerFragment picker = (DatePickerFragment) main.getFragmentManager().findFragmentByTag("date_picker");
        // The month is zero-based, so 2027, 0, 5 is 5 January 2027; the Datum condition then holds
        // a >= on 2027-01-05.
        picker.onDateSet(null, 2027, 0, 5);
        assertTrue(report.searchConditions.get("Datum"), report.searchConditions.get("Datum").contains("\">=\", \"value\": \"2027-01-05"));
        assertTrue(((TextView) dates.findViewById(R.id.date_from)).getText().length() > 0);
        // Only rows 1 to 20 carry 2027-01-10, which is after the 5th; the rest carry 2027-01-04,
        // so 20 rows remain.
        Waiting.until(() -> report.listView.getAdapter() != null && report.listView.getAdapter().getCount() == 20);

        ((DatePickerDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button clears the start date. Idling the looper processes the click, after
        // which the field is empty and the Datum condition is an empty JSON array.
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) dates.findViewById(R.id.date_from)).getText().toString());
        assertEquals("[]", report.searchConditions.get("Datum"));
    }

    @Test
    public void tappingARowShowsTheEntryWithItsFields() throws Exception {
        ReportViewFragment report = openActionList();
        // Clicking row 0 opens the detail of entry e1.
        report.listView.performItemClick(report.listView.getAdapter().getView(0, null, report.listView), 0, 0);
        // Waits for the ListEntryDetailFragment's view to hold five field rows, one per report
        // column.
        Waiting.until(() -> AgendaScreens.content(main) instanceof ListEntryDetailFragment
                && AgendaScreens.content(main).getView() != null
                && ((LinearLayout) AgendaScreens.content(main).getView().findViewById(R.id.list_entry_fields)).getChildCount() == 5);
        // Child 1 is the Onderwerp field, which shows Taak 01 for the first row.
        View onderwerp = ((LinearLayout) AgendaScreens.content(main).getView().findViewById(R.id.list_entry_fields)).getChildAt(1);
        assertEquals("Onderwerp", ((TextView) onderwerp.findViewById(R.id.label)).getText().toString());
        assertEquals("Taak 01", ((TextView) onderwerp.findViewById(R.id.text)).getText().toString());
    }
}
