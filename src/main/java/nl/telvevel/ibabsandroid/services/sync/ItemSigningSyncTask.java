/*
 * Fetches all item signings, fetches again in full each one whose current user state is WAITING,
 * and then caches the documents of those refetched signings. It pauses half a second between the
 * phases.
 */
package nl.telvevel.ibabsandroid.services.sync;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;

public class ItemSigningSyncTask extends SyncTask {

    @Override
    public void execute() {
        List<ItemSigning> allItemSignings = getAppContainer().getItemSignings(true);
        List<ItemSigning> itemsignings = new ArrayList<ItemSigning>();
        this.pause();
        for (ItemSigning is : allItemSignings) {
            // getUserState() is the receiver of equals, so a signing with a null user state throws
            // here.
            if (is.getUserState().equals(ItemSigningUser.InitialingState.WAITING)) {
                itemsignings.add(getAppContainer().getItemSigning(is.getId(), true));
            }
        }
        this.pause();
        for (ItemSigning itemSigning : itemsignings) {
            getCacheDataService().cacheDocuments(itemSigning.getDocuments());
        }
    }

}
