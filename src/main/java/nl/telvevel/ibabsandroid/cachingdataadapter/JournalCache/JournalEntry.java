/*
 * Holds one journaled change: its action, key and serialisable data, with a creation timestamp.
 * The storage sets id and the stored timestamp when it reads a row back. A freshly built entry
 * keeps id 0, which matches no row in removeEntry.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class JournalEntry {
	private long id;
	private Action action;
	private String key;
	private Serializable data;
	private Date timestamp;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public Action getAction() {
		return action;
	}
	public String getKey() {
		return key;
	}
	public Serializable getData() {
		return data;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public JournalEntry(Action action, String key, Serializable data) {
		this.action = action;
		this.key = key;
		this.data = data;
		this.timestamp = Calendar.getInstance().getTime();
	}
}
