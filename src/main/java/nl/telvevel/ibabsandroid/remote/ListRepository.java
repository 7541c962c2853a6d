/*
 * Fetches the user's lists with the "lists" command and builds an IBabsList from the Id, Name,
 * SiteId and Label of each element. getList and findById always return null, so only the full list
 * is available remotely.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.domain.lists.IBabsListRepository;

import nl.telvevel.ibabsandroid.application.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRepository implements IBabsListRepository
{
	private static ListRepository instance = new ListRepository();

	public ListRepository()
	{
	}

	static ListRepository getInstance()
	{
		return instance;
	}

	@Override
	public List<IBabsList> findAll()
	{
		List<IBabsList> lists = new ArrayList<IBabsList>();
		Map<String, Object> parameters = null;
		// No parameters are sent; parameters stays null for this command.
		JSONObject jsono = RestSession.getInstance().executeCommand("lists", parameters);
		if (jsono == null)
			return null;
		try
		{
			// A missing key or a non-numeric SiteId in any element discards the whole result and
			// returns null rather than a partial list.
			JSONArray listArray = jsono.getJSONArray("lists");
			String id = null;
			String name = null;
			Long siteId = null;
			String label = null;
			JSONObject jsonListEntry;
			for (int index = 0; index < listArray.length(); index++)
			{
				jsonListEntry = listArray.getJSONObject(index);

				id = jsonListEntry.getString("Id");
				name = jsonListEntry.getString("Name");
				siteId = jsonListEntry.getLong("SiteId");
				label = jsonListEntry.getString("Label");

				IBabsList list = new IBabsList(id, name, siteId, label);
				lists.add(list);
			}
		}
		catch (JSONException e)
		{
			AppLogger.error(e, e.getMessage());
			lists = null;
		}
		return lists;
	}

	public IBabsList getList(String listId)
	{
		return null;
	}

	@Override
	public IBabsList findById(String objectId) {
		return getList(objectId);
	}

}
