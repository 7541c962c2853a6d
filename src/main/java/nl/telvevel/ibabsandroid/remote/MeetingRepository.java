/*
 * Loads meetings for a date by sending one of two commands with the date as "vergaderdatum". Each
 * returned element is mapped into a Meeting through reflective setters, using the agenda parsers
 * from AgendaRepository. A meeting whose agenda type id is "-1" takes its subject and description
 * from its agenda item instead of its agenda. findAll and findById return null.
 */
package nl.telvevel.ibabsandroid.remote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;

import nl.telvevel.ibabsandroid.application.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRepository implements nl.telvevel.ibabsandroid.domain.meeting.MeetingRepository
{
	private static MeetingRepository instance = new MeetingRepository();

	public MeetingRepository()
	{
	}

	static MeetingRepository getInstance()
	{
		return instance;
	}

	@Override
	public List<Meeting> findAll()
	{
		return null;
	}

	@Override
	public List<Meeting> findOnDate(Date date)
	{
		return getMeetings(date, "komendeoverleggen");
	}

	@Override
	public List<Meeting> findFrom(Date date)
	{
		return getMeetings(date, "voorgaandeoverleggen");
	}

	@Override
	public List<Meeting> findUntil(Date date)
	{
		// Keeps only the meetings that fall exactly on the supplied date.
		List<Meeting> meetings = findOnDate(date);
		// Date.equals compares to the millisecond, so a meeting is kept only if its date matches
		// the argument exactly, time of day included.
		if (meetings == null)
			return null;

		List<Meeting> meetingsOnDate = new ArrayList<Meeting>();
		for (Meeting meeting : meetings)
		{
			if (meeting.getDate().equals(date))
			{
				meetingsOnDate.add(meeting);
			}
		}
		return meetingsOnDate;
	}

	/**
	 * The date is sent as yyyy-MM-dd, so its time of day has no effect on the request. jsono
	 * starts as an empty object, so the log call in the catch block still has a value if
	 * executeCommand throws. Any failure on one meeting makes the whole result null.
	 */
	private List<Meeting> getMeetings(Date date, String command)
	{
		List<Meeting> meetings = null;
		JSONObject jsono = new JSONObject();

		try
		{

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("vergaderdatum", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date));

			jsono = RestSession.getInstance().executeCommand(command, parameters);

			if (jsono == null)
				return null;

			JSONArray jsonArray = jsono.getJSONArray("overleggen");

			meetings = new ArrayList<Meeting>();

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Meeting meeting = parseMeeting(jsonObject);
				meetings.add(meeting);
			}
		}
		catch (Exception e)
		{
			AppLogger.error(e, "Failed to parse meetings response. Json: %s, error: %s", jsono.toString(), e.getMessage());
			meetings = null;
		}

		return meetings;
	}

	/**
	 * setIsAgenda must run before getIsAgenda is read below. It stores true unless the agenda type
	 * id is "-1". Documents are set with List.class so the setter taking a List is the one found.
	 */
	private Meeting parseMeeting(JSONObject jsonObject) throws JSONException
	{
		Meeting meeting = new Meeting();

		Agenda agenda = AgendaRepository.parseAgenda(jsonObject.getJSONObject("agenda"));
		ApiUtils.callMethod("setId", meeting, agenda.getId());
		ApiUtils.callMethod("setDate", meeting, agenda.getDate());
		ApiUtils.callMethod("setStartTime", meeting, agenda.getStartTime());
		ApiUtils.callMethod("setEndTime", meeting, agenda.getEndTime());
		ApiUtils.callMethod("setLocation", meeting, agenda.getLocation());
		ApiUtils.callMethod("setAttendees", meeting, jsonObject.getString("medewerkers"));
		ApiUtils.callMethod("setIsAgenda", meeting, !agenda.getAgendatype().getId().equals("-1"));
		ApiUtils.callMethod("setDocuments", meeting, agenda.getDocuments(), List.class);

		if (meeting.getIsAgenda())
		{
			ApiUtils.callMethod("setSubject", meeting, agenda.getAgendatype().getName());
			ApiUtils.callMethod("setDescription", meeting, agenda.getDescription());
		}
		else
		{
			AgendaItem agendaItem = AgendaRepository.parseAgendaItem(jsonObject.getJSONObject("agendapunt"));
			ApiUtils.callMethod("setSubject", meeting, agendaItem.getSubject());
			ApiUtils.callMethod("setDescription", meeting, agendaItem.getDecision());
		}
		return meeting;
	}

	public Meeting getMeeting(String meetingId)
	{
		return null;
	}

	@Override
	public Meeting findById(String objectId) {
		return getMeeting(objectId);
	}

}
