/*
 * Forwards a click on an agenda row to the adapter's listener with the item bound at construction;
 * nothing happens while the adapter has no listener.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;

class AgendaItemClickListener implements View.OnClickListener {
	final AgendaAdapter adapter;
	final AgendaItem item;

	AgendaItemClickListener(AgendaAdapter adapter, AgendaItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		if (adapter.listener != null) {
			adapter.listener.onAgendaItemSelected(item);
		}
	}
}
