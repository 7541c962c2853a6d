/*
 * Chained-setter holder for a list of ItemSigning objects, kept by reference and null until set.
 */
package nl.telvevel.ibabsandroid.ui.model;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;

public class ItemSigningHolder {

    List<ItemSigning> itemSignings;

    public List<ItemSigning> getItemSignings() {
        return itemSignings;
    }

    public ItemSigningHolder setItemSignings(List<ItemSigning> itemSignings) {
        this.itemSignings = itemSignings;
        return this;
    }
}
