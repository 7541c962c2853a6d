/*
 * Loads a single list entry by id with the "listentry" command and maps it into a ListEntry with
 * Gson. It then resolves the document references held in multi-document fields through the folder
 * repository from the app's repository provider. findAll and getInstance do no remote work beyond
 * returning null and the shared instance.
 */
package nl.telvevel.ibabsandroid.remote;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.lists.FieldAndValue;
import nl.telvevel.ibabsandroid.domain.lists.ListEntry;
import nl.telvevel.ibabsandroid.domain.lists.ListFieldValue;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

import nl.telvevel.ibabsandroid.application.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ListEntryRepository implements nl.telvevel.ibabsandroid.domain.lists.ListEntryRepository
{
	private static ListEntryRepository instance = new ListEntryRepository();

	public ListEntryRepository()
	{
	}

	static ListEntryRepository getInstance()
	{
		return instance;
	}

	@Override
	public List<ListEntry> findAll()
	{
		return null;
	}

	public ListEntry getListEntry(String entryId)
	{
		ListEntry listEntry = null;
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("entryId", entryId);

		JSONObject jsono = RestSession.getInstance().executeCommand("listentry", parameters);

		if (jsono == null)
			return null;

		// UPPER_CAMEL_CASE capitalises the first letter of each Java field name, so a field named
		// fieldAndValueList is read from the JSON key "FieldAndValueList".
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
		try
		{
			JSONObject entry = jsono.getJSONObject("entry");
			listEntry = gson.fromJson(entry.toString(), ListEntry.class);
		}
		catch (JSONException e)
		{
			AppLogger.error(e, e.getMessage());
		}

		if (listEntry == null)
			return null;
		else
		{

			// Iterate through field values to get the document objects
			for (FieldAndValue fieldAndValue : listEntry.getFieldAndValueList())
			{
				// Each non-empty value of a multi-document field is taken as a document id. A
				// document that cannot be found is logged and skipped, so the field keeps only the
				// documents that resolved.
				if (fieldAndValue.getListField().isMultiDocumentField())
				{
					for (ListFieldValue listFieldValue : fieldAndValue.getValues())
					{
						String guid = listFieldValue.getValue();
						if (!HtmlHelper.isEmpty(guid))
						{
							Document document = App.getInstance().getRepositoryProvider().getFolderRepository().findById(guid);
							if (document == null)
							{
								AppLogger.warning("Tried to fetch document for list entry, but document is null");
								continue;
							}

							fieldAndValue.getListField().addDocument(document);
						}
					}
				}
			}

			return listEntry;
		}

	}

	@Override
	public ListEntry findById(String objectId) {
		return getListEntry(objectId);
	}

}
