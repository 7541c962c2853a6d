/*
 * Holds a list of IBabsList items; setItems returns the holder so the setter can be chained.
 */
package nl.telvevel.ibabsandroid.ui;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;

public class ItemListHolder {
	List<IBabsList> items;
	
	public List<IBabsList> getItems() {
		return this.items;
	}
	
	public ItemListHolder setItems(List<IBabsList> items) {
		this.items = items;
		return this;
	}
}
