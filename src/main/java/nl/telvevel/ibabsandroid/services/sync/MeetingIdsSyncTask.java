/*
 * Asks the app container for the meetings on each of seven consecutive days, starting with today.
 * When includeIds is set, it collects their ids and then caches each of those meetings. When
 * includeIds is false, only the per-day lookups run.
 */
package nl.telvevel.ibabsandroid.services.sync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.meeting.Meeting;

public class MeetingIdsSyncTask extends SyncTask {

    Boolean includeIds = true;

    public MeetingIdsSyncTask(Boolean includeIds) {
        super();
        this.includeIds = includeIds;
    }

    public MeetingIdsSyncTask() {
        this(true);
    }

    @Override
    public void execute() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        List<String> meetingIds = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            List<Meeting> meetings = getAppContainer().getMeetingsOnDate(calendar.getTime());
            // A null list for any day stops the whole task at once, so the ids gathered for
            // earlier days are not cached either.
            if (meetings == null) {
                return;
            }
            if (includeIds) {
                for (Meeting meeting : meetings) {
                    meetingIds.add(meeting.getId());
                }
            }
            // The calendar moves forward one day per pass. Seven passes from a Monday cover Monday
            // through Sunday.
            calendar.add(Calendar.DATE, 1);
            this.pause();
        }
        for (String meetingId : meetingIds) {
            getCacheDataService().cacheMeeting(meetingId);
        }
    }

}
