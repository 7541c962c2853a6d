package nl.telvevel.ibabsandroid.ui;

import android.app.ListFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.ui.util.DateFormats;

/**
 * Shows the meetings held on one date (subject, times, location). Tapping a meeting opens its
 * agenda; a meeting's id is the id of its agenda.
 */
public class MeetingDayFragment extends ListFragment {

    /**
     * The date shown now; load results for any other date are dropped.
     */
    private Date date;
    private MeetingAdapter adapter;

    /**
     * The date goes in the arguments so a recreated fragment shows the same day.
     */
    public static MeetingDayFragment newInstance(Date date) {
        MeetingDayFragment fragment = new MeetingDayFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = (Date) getArguments().getSerializable("date");
        adapter = new MeetingAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, for the title and resources.
        setDate(date);
    }

    /**
     * Shows the meetings of another date in this fragment.
     */
    public void setDate(Date date) {
        this.date = date;
        // Stored in the arguments too, so a recreate after setDate keeps the new date.
        getArguments().putSerializable("date", date);
        // Before the fragment is attached only the date is kept; onActivityCreated loads it.
        if (getActivity() != null) {
            ActionBarHelper.setActionBarTitle(this, DateFormats.formatDayAndDate(getResources(), date));
            new LoadMeetingsTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), date);
        }
    }

    void showMeetings(Date loadedDate, List<Meeting> meetings) {
        // A result for a date that is no longer shown is dropped.
        if (!isAdded() || !loadedDate.equals(date)) {
            return;
        }
        adapter.clear();
        // Null meetings leave the list empty.
        if (meetings != null) {
            adapter.addAll(meetings);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Meeting meeting = adapter.getItem(position);
        App.getInstance().showAgenda(getActivity(), meeting.getId());
    }

    /**
     * Holds the fragment until the load ends; showMeetings checks that it is still added and on
     * the same date.
     */
    static class LoadMeetingsTask extends AsyncTask<Date, Void, List<Meeting>> {
        private final MeetingDayFragment fragment;
        private Date date;

        LoadMeetingsTask(MeetingDayFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected List<Meeting> doInBackground(Date... params) {
            // Kept on the task so the result can be matched to the date it was loaded for.
            date = params[0];
            return App.getAppComponent().getMeetingsOnDate(date);
        }

        @Override
        protected void onPostExecute(List<Meeting> meetings) {
            fragment.showMeetings(date, meetings);
        }
    }

    static class MeetingAdapter extends ArrayAdapter<Meeting> {
        MeetingAdapter(Context context) {
            super(context, R.layout.meeting_listitem, R.id.meeting_subject, new ArrayList<Meeting>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Meeting meeting = getItem(position);
            ((TextView) view.findViewById(R.id.meeting_subject)).setText(meeting.getSubject());
            String time = meeting.getStartTime();
            // An empty end time shows the start time alone; "09:00" and "10:30" give "09:00 -
            // 10:30".
            if (meeting.getEndTime().length() > 0) {
                time = String.format("%s - %s", meeting.getStartTime(), meeting.getEndTime());
            }
            ((TextView) view.findViewById(R.id.meeting_time)).setText(time);
            ((TextView) view.findViewById(R.id.meeting_location)).setText(meeting.getLocation());
            return view;
        }
    }
}
