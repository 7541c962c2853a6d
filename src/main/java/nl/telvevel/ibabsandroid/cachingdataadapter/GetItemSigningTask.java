/*
 * Wraps the fetch of one signing by id as a Callable that ItemSigningCache hands to the cache
 * store. call reads straight from the owner's wrapped source, passing id and forceFetch through.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;

class GetItemSigningTask  implements Callable {
	final ItemSigningCache owner;
	final String id;
	final boolean forceFetch;
	
	GetItemSigningTask(ItemSigningCache owner, String id, boolean forceFetch) {
		this.owner = owner;
		this.id = id;
		this.forceFetch = forceFetch;
	}
	
	@Override
	public Object call() {
		return fetchSigning();
	}

	public ItemSigning fetchSigning() {
		return this.owner.source.loadItemSigning(this.id, this.forceFetch);
	}

}
