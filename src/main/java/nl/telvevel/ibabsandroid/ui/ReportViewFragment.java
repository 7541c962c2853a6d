/*
 * Shows one list as a sortable, filterable and paged table, driven by event-bus round trips.
 * loadList posts a ListHolder. reportLoaded takes the first report and posts a NameHolder with its
 * id. reportDefinitionLoaded applies any default sort, builds the search widgets and requests page
 * 1. reportDataLoaded then fills or rebuilds the table. The search widgets and the listener
 * classes write into the shared maps searchConditions, dateFilterDates and spinnerSelections, and
 * into the sort fields, before calling resetResults and then reloadFirstPage. All of this state is
 * saved to the bundle and restored in onViewCreated, so a recreated view can be rebuilt without
 * reloading.
 */
package nl.telvevel.ibabsandroid.ui;

import timber.log.Timber;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.codecrafters.tableview.TableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.domain.lists.ListField;
import nl.telvevel.ibabsandroid.domain.lists.ReferenceTableEntry;
import nl.telvevel.ibabsandroid.domain.lists.Report;
import nl.telvevel.ibabsandroid.domain.lists.ReportData;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinition;
import nl.telvevel.ibabsandroid.domain.lists.Value;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.ListHolder;
import nl.telvevel.ibabsandroid.ui.model.NameHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportDefinitionHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportListHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportRequest;
import nl.telvevel.ibabsandroid.ui.model.RequestParams;
import nl.telvevel.ibabsandroid.ui.model.SearchCriteria;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.ui.util.DateFormats;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;
import nl.telvevel.ibabsandroid.ui.util.KeyboardHelper;
import nl.telvevel.ibabsandroid.util.DimensionUtils;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

public class ReportViewFragment extends Fragment {
    /**
     * Bundle keys shared by onSaveInstanceState and onViewCreated; each value must be written and
     * read under the same key.
     */
    private static final String IBABS_LIST = "iBabsList";
    private static final String REPORT = "report";
    private static final String REPORT_DATA = "reportData";
    private static final String REPORT_DEFINITION = "reportDefinition";
    private static final String SORT_FIELD = "sortField";
    private static final String SORT_ASCENDING = "sortAscending";
    private static final String SEARCH_CONDITIONS = "searchConditions";
    private static final String DATE_FILTER_DATES = "dateFilterDates";
    private static final String FREETEXT_SEARCH_FIELD_TEXT = "freeTextSearchFieldText";
    private static final String SPINNER_SELECTION = "spinnerSelection";
    private static final String SEARCH_QUERY = "searchQuery";

    IBabsList iBabsList;
    private Report report;
    ReportData reportData;
    private TableView<ArrayList<String>> tableView;
    ReportDefinition reportDefinition;
    private ReportTableAdapter adapter;
    String sortField;
    boolean sortAscending = true;
    private de.codecrafters.tableview.listeners.TableHeaderClickListener sortListener;
    private de.codecrafters.tableview.listeners.TableDataClickListener<ArrayList<String>> rowClickListener;
    /**
     * Set by reportDataLoaded when a reply holds fewer rows than a full set of pages would, and
     * cleared by resetResults; ReportScrollListener stops requesting pages while it is true.
     */
    boolean allRowsLoaded;
    ProgressBar footerProgress;
    ListView listView;
    private EndlessScrollListener scrollListener;
    private GridView searchFieldsGrid;
    private String searchQuery;
    private EditText freeTextField;
    private String freeTextQuery;
    /**
     * Maps a field name to its filter text and is sent with every page request; the spinner
     * listeners and datePickedForDateFilter write to it.
     */
    HashMap<String, String> searchConditions = new HashMap<>();
    /**
     * Holds the from/until dates per date field; buildSearchFields creates an empty entry for each
     * date field, and the date pickers and datePickedForDateFilter depend on that entry being
     * there.
     */
    HashMap<String, FilterDates> dateFilterDates = new HashMap<>();
    /**
     * Keeps each date field's from/until text views, so a picked date can be shown in the right
     * place.
     */
    HashMap<String, DateRangeViewHolder> dateFilterViews = new HashMap<>();
    /**
     * Records the last chosen spinner position per field name, so a rebuild can restore it.
     */
    HashMap<String, Integer> spinnerSelections = new HashMap<>();

    public ReportViewFragment() {
    }

    /**
     * The list travels as a serializable argument; onViewCreated reads it only when there is no
     * saved state.
     */
    public static ReportViewFragment newInstance(IBabsList iBabsList) {
        ReportViewFragment fragment = new ReportViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(IBABS_LIST, iBabsList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.report_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so a recreated view keeps the list, sort,
        // filters and rows it had before.
        if (savedInstanceState != null) {
            iBabsList = (IBabsList) savedInstanceState.getSerializable(IBABS_LIST);
            report = (Report) savedInstanceState.getSerializable(REPORT);
            reportData = (ReportData) savedInstanceState.getSerializable(REPORT_DATA);
            reportDefinition = (ReportDefinition) savedInstanceState.getSerializable(REPORT_DEFINITION);
            sortField = savedInstanceState.getString(SORT_FIELD);
            sortAscending = savedInstanceState.getBoolean(SORT_ASCENDING, true);
            searchQuery = savedInstanceState.getString(SEARCH_QUERY, null);
            // The maps are replaced as whole objects by the saved copies, so listeners created
            // after this point work with the restored state.
            searchConditions = (HashMap<String, String>) savedInstanceState.get(SEARCH_CONDITIONS);
            dateFilterDates = (HashMap<String, FilterDates>) savedInstanceState.get(DATE_FILTER_DATES);
            freeTextQuery = savedInstanceState.getString(FREETEXT_SEARCH_FIELD_TEXT, null);
            spinnerSelections = (HashMap<String, Integer>) savedInstanceState.get(SPINNER_SELECTION);
        } else {
            iBabsList = (IBabsList) getArguments().getSerializable(IBABS_LIST);
        }

        // The colorizer gives the data rows alternating white and light-background colors.
        tableView = (TableView<ArrayList<String>>) getView().findViewById(R.id.tableView);
        tableView.setDataRowColorizer(de.codecrafters.tableview.toolkit.TableDataRowColorizers.alternatingRows(getResources().getColor(R.color.white),
                getResources().getColor(R.color.background_light)));

        listView = (ListView) view.findViewById(R.id.table_data_view);
        scrollListener = new ReportScrollListener(ReportViewFragment.this);
        listView.setOnScrollListener(scrollListener);

        searchFieldsGrid = (GridView) getView().findViewById(R.id.searchFieldsGridView);

        // Registration is tied to the view's lifetime, so results that arrive while paused are
        // still handled.
        EventBusHolder.getBus().register(this);

        // reportData is only set after reportDefinition, so a restored reportData means the
        // definition is there for buildSearchFields; without rows, the whole load chain starts
        // again from the list.
        if (reportData == null) {
            loadList(iBabsList);
        } else {
            buildSearchFields();
            setupTable();
        }
    }

    /**
     * Runs when the free-text search is submitted. It moves focus to the table so the text field
     * gives up the keyboard, then restarts paging with the trimmed text as the query.
     */
    final void search() {
        KeyboardHelper.hideKeyboard(getActivity());
        View context = getActivity().findViewById(R.id.tableView);
        if (context != null) {
            context.requestFocus();
        }

        resetResults();

        // freeTextField is assigned in buildSearchFields, which also attaches the submit listeners
        // that lead here.
        searchQuery = freeTextField.getText().toString().trim();
        reloadFirstPage();
    }

    /**
     * Sends one page request carrying the report id, sort field, sort direction, free-text query,
     * field conditions and page number; reportDataLoaded matches the reply by report id.
     */
    void loadPage(int pageNumber) {
        EventBusHolder.getBus().post(new RequestParams()
                .setTitle(report.getId())
                .setSubtitle(sortField)
                .setEnabled(sortAscending)
                .setKey(searchQuery)
                .setExtras(searchConditions)
                .setCount(pageNumber));
    }

    final void reloadFirstPage() {
        loadPage(1);
    }

    /**
     * Every caller runs this before reloadFirstPage, so the list is hidden and the paging state is
     * cleared before page 1 is requested.
     */
    final void resetResults() {
        hideTable();
        allRowsLoaded = false;
        scrollListener.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(IBABS_LIST, iBabsList);
        bundle.putSerializable(REPORT, report);
        bundle.putSerializable(REPORT_DATA, reportData);
        bundle.putSerializable(REPORT_DEFINITION, reportDefinition);
        bundle.putSerializable(SORT_FIELD, sortField);
        bundle.putSerializable(SORT_ASCENDING, sortAscending);
        bundle.putSerializable(SEARCH_QUERY, searchQuery);
        bundle.putSerializable(SEARCH_CONDITIONS, searchConditions);
        bundle.putSerializable(DATE_FILTER_DATES, dateFilterDates);
        // freeTextField is still null if state is saved before buildSearchFields has run, so null
        // is stored and no restore happens later.
        bundle.putSerializable(FREETEXT_SEARCH_FIELD_TEXT, freeTextField == null ? null : freeTextField.getText().toString());
        bundle.putSerializable(SPINNER_SELECTION, spinnerSelections);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBarHelper.setActionBarTitle(this, iBabsList.getLabel());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so no events reach the fragment after its
        // view is gone.
        EventBusHolder.getBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Switches to a list. It hides the table, empties the current adapter and clears the sort,
     * then starts the load chain by posting a ListHolder.
     */
    public void loadList(IBabsList iBabsList) {
        this.iBabsList = iBabsList;
        // The visibility changes only apply when a view exists.
        if (getView() != null) {
            tableView.setVisibility(View.GONE);
            getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The sort is cleared so that reportDefinitionLoaded applies the definition's default sort
        // again, since it only does so when sortField is empty.
        sortField = null;
        sortAscending = true;

        ListHolder holder = new ListHolder().setList(iBabsList);
        EventBusHolder.getBus().post(holder);
    }

    @Subscribe
    public void reportLoaded(ReportListHolder holder) {
        // A missing or empty report list counts as a failure: a toast is shown and showTable hides
        // the empty placeholder.
        if (holder.getReports() == null || holder.getReports().isEmpty()) {
            Toast.makeText(getActivity(), R.string.reports__failed_to_load_report, Toast.LENGTH_SHORT).show();
            showTable();
            return;
        }

        // Reference comparison, so replies for any list object other than the current one are
        // ignored.
        if (holder.getList() == iBabsList) {
            report = holder.getReports().get(0);

            // Posting the report id asks for its definition; reportDefinitionLoaded only accepts a
            // definition whose id equals this report's id.
            NameHolder nameHolder = new NameHolder().setName(report.getId());
            EventBusHolder.getBus().post(nameHolder);
        }
    }

    @Subscribe
    public void reportDefinitionLoaded(ReportDefinitionHolder holder) {
        // A definition with no list fields is treated the same as a missing one.
        if (holder.getReportDefinition() == null || holder.getReportDefinition().getListFields().isEmpty()) {
            Toast.makeText(getActivity(), R.string.reports__failed_to_load_report_definition, Toast.LENGTH_SHORT).show();
            showTable();
            return;
        }

        // Definitions that arrive before the report is known, or that belong to another report,
        // are dropped.
        if (report != null && holder.getReportDefinition().getId().equals(report.getId())) {
            reportDefinition = holder.getReportDefinition();
            translateStatusValues();
            // The default sort only fills an empty sortField, so a restored sort or a sort chosen
            // by clicking a header is kept.
            if (reportDefinition.hasDefaultSortField() && HtmlHelper.isNotEmpty(reportDefinition.getDefaultSortFieldName()) && HtmlHelper.isEmpty(sortField)) {
                sortField = reportDefinition.getDefaultSortFieldName();
                sortAscending = reportDefinition.isDefaultSortAscending();
            }
            buildSearchFields();
            reloadFirstPage();
        }
    }

    /**
     * For action lists, gives the filterStatus values "1", "2" and "3" localized completed,
     * overdue and not-completed labels; all other values keep their labels.
     */
    private void translateStatusValues() {
        if (isActionList()) {
            for (Field field : reportDefinition.getList().getSearchableFields()) {
                if ("filterStatus".equals(field.getName())) {
                    for (Value value : field.getValues()) {
                        if ("1".equals(value.getValue())) {
                            value.setLabel(getString(R.string.report__action_list__status_completed));
                        } else if ("2".equals(value.getValue())) {
                            value.setLabel(getString(R.string.report__action_list__status_overdue));
                        } else if ("3".equals(value.getValue())) {
                            value.setLabel(getString(R.string.report__action_list__status_not_completed));
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds one widget per searchable field name from the definition attributes, in that order,
     * and then adds the free-text search widget last. A field with values gets a value spinner. A
     * field whose reference table exists in the definition gets a reference spinner. A date field
     * gets a from/until pair. Any other field is logged and skipped.
     */
    private void buildSearchFields() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        List<View> views = new ArrayList<>();
        for (String searchFieldName : reportDefinition.getAttributes().determineSearchableFields()) {
            Field searchField = null;
            for (Field testField : reportDefinition.getList().getSearchableFields()) {
                if (testField.getName().equals(searchFieldName)) {
                    searchField = testField;
                    break;
                }
            }

            // A name listed as searchable but with no matching Field in the list gets no widget.
            if (searchField == null) {
                continue;
            }

            if (searchField.getValues() != null && !searchField.getValues().isEmpty()) {
                LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(
                        R.layout.report_view__search__spinner, searchFieldsGrid, false);
                // The "-1000" placeholder is inserted only if it is not already first, so
                // rebuilding from restored state does not add it twice; this changes the
                // definition's own value list.
                if (searchField.getValues().isEmpty() || !"-1000".equals(searchField.getValues().get(0).getValue())) {
                    searchField.getValues().add(0, new Value("-1000"));
                }
                final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
                spinner.setAdapter(new ArrayAdapter<Value>(getActivity(),
                        R.layout.search_spinner_textview,
                        searchField.getValues()));
                Integer selectedValue = spinnerSelections.get(searchField.getName());
                // Restores the saved position, or uses 0 (the placeholder) if there is none; false
                // means the change is not animated.
                spinner.setSelection(selectedValue == null ? 0 : selectedValue, false);
                final AdapterView.OnItemSelectedListener listener = new SearchSpinnerItemListener(this, searchField);
                // The listener is attached through a posted runnable so it only takes effect after
                // this restored selection.
                spinner.post(new SearchSpinnerPostRunnable(this, spinner, listener));
                ((TextView) spinnerLayout.findViewById(R.id.label)).setText(searchField.getLabel());
                views.add(spinnerLayout);
            } else if (HtmlHelper.isNotEmpty(searchField.getReferenceTable())
                    && reportDefinition.getReferenceTables() != null
                    && reportDefinition.getReferenceTables().keySet().contains(searchField.getReferenceTable())) {
                LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(
                        R.layout.report_view__search__spinner, searchFieldsGrid, false);
                final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinner);
                List<ReferenceTableEntry> options = reportDefinition.getReferenceTables().get(searchField.getReferenceTable());
                // The same "-1000" placeholder rule as for value spinners, applied here to the
                // definition's reference-table list.
                if (options.isEmpty() || !"-1000".equals(options.get(0).getUniqueId())) {
                    options.add(0, new ReferenceTableEntry("-1000"));
                }
                ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.search_spinner_textview, options);
                spinner.setAdapter(adapter);

                Integer selectedPosition = spinnerSelections.get(searchField.getName());
                spinner.setSelection(selectedPosition == null ? 0 : selectedPosition, false);

                TextView textView = (TextView) spinnerLayout.findViewById(R.id.label);

                final AdapterView.OnItemSelectedListener listener = new ReferenceSpinnerItemListener(this, searchField, options);
                spinner.post(new ReferenceSpinnerPostRunnable(this, spinner, listener));

                textView.setText(searchField.getLabel());
                views.add(spinnerLayout);
            } else if (searchField.isDateField()) {
                LinearLayout dateView = (LinearLayout) inflater.inflate(R.layout.report_view__search__date, searchFieldsGrid, false);
                TextView fieldLabel = (TextView) dateView.findViewById(R.id.label);
                FilterDates filterDates = null;
                // When there is no entry yet, an empty one is stored and filterDates stays null,
                // so both date texts are left blank.
                if (dateFilterDates.keySet().contains(searchField.getName())) {
                    filterDates = dateFilterDates.get(searchField.getName());
                } else {
                    dateFilterDates.put(searchField.getName(), new FilterDates());
                }
                final DateRangeViewHolder dateRangeViewHolder = new DateRangeViewHolder(this);
                dateRangeViewHolder.fromText = (TextView) dateView.findViewById(R.id.date_from);
                dateFilterViews.put(searchField.getName(), dateRangeViewHolder);
                // The from and until texts get separate click listeners; each opens a picker for
                // its own end of the range.
                dateRangeViewHolder.fromText.setOnClickListener(new DateFieldClickListener(this, searchField));
                if (filterDates != null && filterDates.dateFrom != null) {
                    dateRangeViewHolder.fromText.setText(DateFormats.formatShortDate(filterDates.dateFrom));
                }
                dateRangeViewHolder.untilText = (TextView) dateView.findViewById(R.id.date_until);
                dateRangeViewHolder.untilText.setOnClickListener(new DateUntilClickListener(this, searchField));
                if (filterDates != null && filterDates.dateUntil != null) {
                    dateRangeViewHolder.untilText.setText(DateFormats.formatShortDate(filterDates.dateUntil));
                }
                fieldLabel.setText(searchField.getLabel());
                views.add(dateView);
            } else {
                Timber.i("Skipping search filter field, since I don't yet know how to show it.");
            }
        }

        // The free-text widget is always added last, even when no field widgets were built.
        LinearLayout freeTextView = (LinearLayout) inflater.inflate(R.layout.report_view__search__free_text, searchFieldsGrid, false);
        views.add(freeTextView);

        ((Button) freeTextView.findViewById(R.id.button_search))
                .setOnClickListener(new SubmitClickListener(this));
        freeTextField = (EditText) freeTextView.findViewById(R.id.search_text);
        freeTextField.setOnEditorActionListener(new SubmitEditorActionListener(this));
        // Puts back the text saved in the bundle, so an unsubmitted query survives recreation.
        if (HtmlHelper.isNotEmpty(freeTextQuery)) {
            freeTextField.setText(freeTextQuery);
        }

        searchFieldsGrid.setAdapter(new SearchFieldsAdapter(this, views));
    }

    /**
     * Handles a picked date for a date filter. The criteria title is the field name; isEnabled
     * true means the start date, otherwise the end date. A null date clears that end of the range
     * and shows an empty text. Both maps must already hold this field, which buildSearchFields
     * ensures.
     */
    @Subscribe
    public void datePickedForDateFilter(SearchCriteria criteria) {
        final String searchFieldName = criteria.getTitle();
        final DateRangeViewHolder dateRangeViewHolder = dateFilterViews.get(searchFieldName);
        FilterDates filterDates = dateFilterDates.get(searchFieldName);
        String formattedDate = criteria.getDate() == null ? "" : DateFormats.formatShortDate(criteria.getDate());
        if (criteria.isEnabled()) {
            dateRangeViewHolder.fromText.setText(formattedDate);
            filterDates.dateFrom = criteria.getDate();
        } else {
            dateRangeViewHolder.untilText.setText(formattedDate);
            filterDates.dateUntil = criteria.getDate();
        }

        // The condition is rebuilt from both stored dates, so changing one end keeps the other.
        searchConditions.put(searchFieldName, filterDates.makeSearchCondition());

        resetResults();
        reloadFirstPage();
    }

    @Subscribe
    public void reportDataLoaded(ReportRequest request) {
        // A null reply counts as a failure: a toast is shown and the table is shown again.
        if (request.getReportData() == null) {
            Toast.makeText(getActivity(), R.string.reports__failed_to_load_report_data, Toast.LENGTH_SHORT).show();
            showTable();
            return;
        }

        // Replies that arrive before the report and definition are known, or that belong to
        // another report, are ignored.
        if (report == null || reportDefinition == null || !(request.getName().equals(report.getId()))) {
            return;
        }

        reportData = request.getReportData();

        // A non-empty getSearchText in the reply is taken as the active sort field, and isEnabled
        // as its direction.
        if (HtmlHelper.isNotEmpty(request.getSearchText())) {
            sortField = request.getSearchText();
            sortAscending = request.isEnabled();
        }

        // reportData holds every row loaded so far, at 50 rows per page. After page 2, 87 rows is
        // fewer than 100, so loading stops; exactly 100 rows lets another page be requested.
        if (reportData.getRows().size() < request.getPosition() * 50) {
            allRowsLoaded = true;
        }

        // Runs on every reply; removeAll has nothing left to remove after the first time.
        removeCommentFields();

        // The first page, or a missing adapter, rebuilds the whole table; later pages drop the
        // footer progress bar and refill the existing adapter with the combined rows.
        if (adapter == null || request.getPosition() <= 1) {
            setupTable();
        } else {
            if (footerProgress != null) {
                listView.removeFooterView(footerProgress);
            }
            adapter.clear();
            adapter.setReportData(request.getReportData());
        }
    }

    /**
     * For action lists, removes the two comment columns from the definition's list fields, which
     * changes the column order used by setupTable and indexOfField.
     */
    private void removeCommentFields() {
        if (isActionList()) {
            // Remove comment and responsibilty comment fields.
            List<ListField> fieldsToRemove = new ArrayList();
            for (ListField field : reportDefinition.getListFields()) {
                if ("toelichting".equals(field.getField().getName())
                        || "toelichtingVerantwoordelijke".equals(field.getField().getName())) {
                    fieldsToRemove.add(field);
                }
            }
            reportDefinition.getListFields().removeAll(fieldsToRemove);
        }
    }

    /**
     * Decided by the list name alone, so iBabsList must be set before this is called.
     */
    final boolean isActionList() {
        return iBabsList.getName().equals("Actielijst");
    }

    /**
     * Builds the table from the definition's list fields. It creates a new data adapter, sets
     * column weights, and sets up a header adapter that marks the current sort column. It then
     * replaces the header and row click listeners and finally shows the table.
     */
    private void setupTable() {
        ArrayList<String> names = getColumnNames();

        adapter = new ReportTableAdapter(getActivity(), names, reportDefinition, reportData);
        adapter.setFilterDone(isActionList());

        tableView.setColumnCount(names.size());
        tableView.setDataAdapter(adapter);

        List<String> columnLabels = getColumnLabels();
        adjustColumnWidths(columnLabels, names);

        SortHeaderAdapter stringHeaderAdapter = new SortHeaderAdapter(getActivity(), names, columnLabels);
        // The header text size is taken from the small-text dimension, converted from pixels to
        // dp.
        stringHeaderAdapter.setTextSize(DimensionUtils.pxToDp((int) getResources().getDimension(R.dimen.small_text_size), getResources()));
        stringHeaderAdapter.setTextColor(getResources().getColor(R.color.primary));
        stringHeaderAdapter.setSortHidesClosed(isActionList());
        if (HtmlHelper.isNotEmpty(sortField)) {
            // indexOfField falls back to column 0 when the sort field is not a listed column.
            stringHeaderAdapter.setSortColumn(indexOfField(sortField), sortAscending);
        }

        tableView.setHeaderAdapter(stringHeaderAdapter);

        // The previous listeners are removed first so that repeated setups do not stack several
        // handlers on the same table.
        if (sortListener != null) {
            tableView.removeHeaderClickListener(sortListener);
        }
        sortListener = new SortHeaderListener(this, stringHeaderAdapter);
        tableView.addHeaderClickListener(sortListener);

        if (rowClickListener != null) {
            tableView.removeDataClickListener(rowClickListener);
        }
        rowClickListener = new RowClickListener(this);
        tableView.addDataClickListener(rowClickListener);
        showTable();
    }

    /**
     * Gives each column a weight equal to the character length of its longest cell or its header,
     * limited to the range 15 to 40. For example, a longest cell of 52 characters gives 40, and a
     * 6-character header over 3-character cells gives 15. An action list's completed column is
     * fixed at 8.
     */
    private void adjustColumnWidths(List<String> headers, ArrayList<String> columnNames) {
        // With no rows, the weights are left unchanged.
        if (adapter.getRowCount() == 0) {
            return;
        }

        ArrayList<Integer> preferredWidths = new ArrayList<>();
        for (int columnIndex = 0; columnIndex < adapter.getColumnCount(); columnIndex++) {
            // Starting at MIN_VALUE lets the first cell length always become the running maximum.
            int preferredWidth = Integer.MIN_VALUE;

            for (int rowIndex = 0; rowIndex < adapter.getRowCount(); rowIndex++) {
                 String cellContent = adapter.getCellText(rowIndex, columnIndex);
                int cellWidth = cellContent.length();
                if (cellWidth > preferredWidth) {
                    preferredWidth = cellWidth;
                }
            }

            // Determine whether the column name is larger than widest cell.
            String columnName = headers.get(columnIndex);
            int columnNameWidth = columnName.length();
            if (columnNameWidth > preferredWidth) {
                preferredWidth = columnNameWidth;
            }

            if (preferredWidth > 40) {
                preferredWidth = 40;
            }
            if (preferredWidth < 15) {
                preferredWidth = 15;
            }

            preferredWidths.add(columnIndex, preferredWidth);
        }

        for (int colIndex = 0; colIndex < preferredWidths.size(); colIndex++) {
            if (isActionList() && "afgedaan".equals(columnNames.get(colIndex))) {
                tableView.setColumnWeight(colIndex, 8);
            } else {
                Integer widthInPixels = preferredWidths.get(colIndex);
                tableView.setColumnWeight(colIndex, widthInPixels);
            }
        }
    }

    /**
     * Returns the position of the named field among the list fields, or 0 when it is not there, so
     * callers then get the first column.
     */
    int indexOfField(String fieldName) {
        for (int i = 0; i < reportDefinition.getListFields().size(); i++) {
            if (fieldName.equals(reportDefinition.getListFields().get(i).getField().getName())) {
                return i;
            }

        }
        return 0;
    }

    private void showTable() {
        tableView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    /**
     * Only the data list is hidden; tableView itself stays visible.
     */
    private void hideTable() {
        listView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    public ArrayList<String> getColumnNames() {
        ArrayList<ListField> fields = reportDefinition.getListFields();
        ArrayList<String> columnNames = new ArrayList<>();
        for(ListField field : fields) {
            columnNames.add(field.getField().getName());
        }
        return columnNames;
    }

    public List<String> getColumnLabels() {
        List<ListField> fields = reportDefinition.getListFields();
        List<String> columnLabels = new ArrayList<>();
        for(ListField field : fields) {
            columnLabels.add(field.getField().getLabel());
        }
        return columnLabels;
    }

    /**
     * Wraps the value in a one-element JSON array holding an equals condition; for example, "12"
     * becomes [{"operator": "=", "value": "12"}].
     */
    String buildEqualsFilter(String value) {
        return String.format("[{\"operator\": \"=\", \"value\": \"%s\"}]", value);
    }


}
