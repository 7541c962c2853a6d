package nl.telvevel.ibabsandroid.cachingdataadapter;

import android.os.AsyncTask;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.application.RepositoryProvider;
import nl.telvevel.ibabsandroid.domain.lists.Report;
import nl.telvevel.ibabsandroid.domain.lists.ReportData;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinition;
import nl.telvevel.ibabsandroid.ui.model.ListHolder;
import nl.telvevel.ibabsandroid.ui.model.NameHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportDefinitionHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportListHolder;
import nl.telvevel.ibabsandroid.ui.model.ReportRequest;
import nl.telvevel.ibabsandroid.ui.model.RequestParams;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Answers the report view's bus requests, each off the main thread, with the answer posted back on
 * the main thread: a list's reports (ListHolder -> ReportListHolder), a report's definition
 * (NameHolder -> ReportDefinitionHolder) and a page of report data (RequestParams ->
 * ReportRequest). Registered by IBabsListCache.
 */
public class IBabsListReportLoader {

    /**
     * Registering in the constructor means every instance answers all three request types, so a
     * second instance would answer each request twice.
     */
    IBabsListReportLoader() {
        EventBusHolder.getBus().register(this);
    }

    /**
     * Looked up on every call, from the worker thread inside doInBackground.
     */
    static RepositoryProvider repositories() {
        return App.getAppComponent().getRepositoryProvider();
    }

    @Subscribe
    public void loadReports(ListHolder holder) {
        new ReportsTask(holder).executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @Subscribe
    public void loadReportDefinition(NameHolder holder) {
        new ReportDefinitionTask(holder).executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @Subscribe
    public void loadReportData(RequestParams params) {
        new ReportDataTask(params).executeOnExecutor(ExecutorProvider.getExecutor());
    }

    static class ReportsTask extends AsyncTask<Void, Void, List<Report>> {
        final ListHolder holder;

        ReportsTask(ListHolder holder) {
            this.holder = holder;
        }

        @Override
        protected List<Report> doInBackground(Void... params) {
            return repositories().getSpeakerListRepository().findReports(holder.getList().getId());
        }

        @Override
        protected void onPostExecute(List<Report> reports) {
            // The request's list travels back with the reports, so the answer names the list it
            // belongs to.
            EventBusHolder.getBus().post(new ReportListHolder().setList(holder.getList()).setReports(reports));
        }
    }

    static class ReportDefinitionTask extends AsyncTask<Void, Void, ReportDefinition> {
        final NameHolder holder;

        ReportDefinitionTask(NameHolder holder) {
            this.holder = holder;
        }

        @Override
        protected ReportDefinition doInBackground(Void... params) {
            // The result must be a ReportDefinition for this name; any other type fails the cast
            // on the worker thread.
            return (ReportDefinition) repositories().getMemberListRepository().findById(holder.getName());
        }

        @Override
        protected void onPostExecute(ReportDefinition definition) {
            EventBusHolder.getBus().post(new ReportDefinitionHolder().setReportDefinition(definition));
        }
    }

    static class ReportDataTask extends AsyncTask<Void, Void, ReportData> {
        final RequestParams request;

        ReportDataTask(RequestParams request) {
            this.request = request;
        }

        @Override
        protected ReportData doInBackground(Void... params) {
            return repositories().getCategoryListRepository().fetchReportData(request.getTitle(), request.getSubtitle(),
                    request.isEnabled(), request.getCount(), request.getKey(), request.getExtras());
        }

        @Override
        protected void onPostExecute(ReportData data) {
            // Title, subtitle, enabled flag and count come back as name, search text, enabled and
            // position, so the answer carries the parameters it was asked with. It is posted even
            // when data is null.
            EventBusHolder.getBus().post(new ReportRequest()
                    .setReportData(data)
                    .setName(request.getTitle())
                    .setSearchText(request.getSubtitle())
                    .setEnabled(request.isEnabled())
                    .setPosition(request.getCount()));
        }
    }
}
