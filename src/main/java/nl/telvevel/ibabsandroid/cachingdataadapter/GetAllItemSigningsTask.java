/*
 * Wraps the full signing-list fetch as a Callable that ItemSigningCache hands to the cache store.
 * call reads straight from the owner's wrapped source, passing forceFetch through, and never from
 * the cache.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.List;
import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;

class GetAllItemSigningsTask implements Callable {
	final ItemSigningCache owner;
	final boolean forceFetch;
	
	GetAllItemSigningsTask(ItemSigningCache owner, boolean forceFetch) {
		this.owner = owner;
		this.forceFetch = forceFetch;
	}
	
	@Override
	public Object call() {
		return fetchAllSignings();
	}

	public List<ItemSigning> fetchAllSignings() {
		return this.owner.source.loadItemSignings(this.forceFetch);
	}

}
