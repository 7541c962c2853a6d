/*
 * Static helpers shared by the remote repositories: reflective setter calls, conversions between
 * JSON and strings, stream copying and a check of a response's status code. Repositories use
 * callMethod to fill domain objects through setters named as strings, and isStatusOk to turn a
 * command response into a success flag. callMethod, readAllText, copyStream and isStatusOk log or
 * swallow their caught failures rather than rethrowing, while getUnescapedString and toStringList
 * pass JSONException on to the caller.
 */
package nl.telvevel.ibabsandroid.remote;

import com.valmelix.FPMethodReflect;
import com.valmelix.FPReflect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;

import nl.telvevel.ibabsandroid.apache.HtmlUnescaper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils
{
	/**
	 * Resolves a method with a single parameter of type oClass through FPReflect, then invokes it
	 * on items with parameter. When items is itself a Class, the lookup uses that class and the
	 * Class object is the invocation target. setAccessible(true) lets non-public setters be
	 * reached. Any exception, such as a misspelled method name, is only logged, so the target
	 * field is silently left unset.
	 */
	public static void callMethod(final String method, final Object items, final Object parameter, final Class oClass)
	{
		Class<?> pClass = items instanceof Class ? (Class<?>) items : items.getClass();

		try
		{
			Method setId = FPReflect.getDeclaredMethod(pClass, method, oClass);
			setId.setAccessible(true);
			FPMethodReflect.invoke(setId, items, parameter);
		}
		catch (Exception e)
		{
			AppLogger.error(e, e.getMessage());
		}
	}

	/**
	 * Uses the argument's runtime class as the parameter type, such as ArrayList rather than List,
	 * so callers with List setters use the four-argument overload with List.class. A null
	 * parameter throws here, before the try in the other overload.
	 */
	public static void callMethod(final String method, final Object items, final Object parameter)
	{
		callMethod(method, items, parameter, parameter.getClass());
	}

	/**
	 * The line breaks are replaced before unescaping, so an escaped "&lt;br&gt;" in the text
	 * becomes a literal tag rather than a newline. Only the exact spellings "<br>" and "<BR>" are
	 * matched, so "<Br>" or "<br/>" stay as they are.
	 */
	static String getUnescapedString(JSONObject json, String key) throws JSONException {
		String value = json.getString(key);
		value = value.replace("<br>", "\n").replace("<BR>", "\n");

		return HtmlUnescaper.unescape(value);
	}


	static List<String> toStringList(JSONArray jsonArray) throws JSONException {

		List<String> list = new ArrayList<String>();

		for(int i=0;i < jsonArray.length(); i++){
			list.add(jsonArray.getString(i));
		}

		return list;
	}

	/**
	 * An empty list gives "[]".
	 */
	static String toJsonArrayString(List<String> list) {

		JSONArray jsarray = new JSONArray();
		for (String item : list) {
			jsarray.put(item);
		}

		return jsarray.toString();
	}

	/**
	 * readLine drops line terminators, so multi-line input is joined with no separator. On
	 * IOException, the partly read text is discarded and an empty string is returned.
	 */
	public static String readAllText(InputStreamReader isr) {
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		String json;
		json = "";
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (IOException e) {
			return json;
		}
		json = sb.toString();
		return json;
	}

	/**
	 * Copies in 1 MiB chunks until read reports no more bytes. On success it closes both wrapped
	 * streams, which also closes the caller's in and out. Returns false after logging any
	 * IOException.
	 */
	static Boolean copyStream(InputStream in, OutputStream out) {

		try {
			BufferedInputStream bufferedIn = new BufferedInputStream(in);
			BufferedOutputStream bufferedOut = new BufferedOutputStream(out);

			byte[] mByteArray = new byte[1024 * 1024]; // 1 mB
			int bytecount;
			do {
				bytecount = bufferedIn.read(mByteArray);
				if (bytecount > 0){
					bufferedOut.write(mByteArray, 0, bytecount);
				}
			} while (bytecount > 0);

			bufferedOut.flush();
			bufferedOut.close();
			bufferedIn.close();

			return true;

		} catch (IOException e) {
			AppLogger.error(e, e.getMessage());
			return false;
		}
	}

	/**
	 * True only when status.code equals "100". A missing status or code makes getJSONObject or
	 * getString throw, which is logged and yields false.
	 */
	static Boolean isStatusOk(JSONObject item) {
		Boolean isStatusOk = false;
		try {
			JSONObject status = item.getJSONObject("status");
			if(status == null){

			} else {
				String statusCode = status.getString("code");
				if(statusCode == null){

				} else {
					isStatusOk = statusCode.equals("100");
				}
			}
		} catch (JSONException e) {
			AppLogger.error(e, e.getMessage());
		}
		return isStatusOk;
	}
}
