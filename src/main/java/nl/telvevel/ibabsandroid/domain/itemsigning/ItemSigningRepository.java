/*
 * Loads all item signings or one by id, each with a forceRefresh flag the implementation
 * interprets, and saves one, reporting the outcome as a Boolean.
 */
package nl.telvevel.ibabsandroid.domain.itemsigning;

import java.util.List;

public interface ItemSigningRepository {

	List<ItemSigning> loadItemSignings(final boolean forceRefresh);
	ItemSigning loadItemSigning(final String itemId, final boolean forceRefresh);
	Boolean saveItemSigning(final ItemSigning itemSigning);

}
