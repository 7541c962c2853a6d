/*
 * Orders item signings for display through ItemSigning.SortByUserState, choosing for each pair
 * between state order and agenda date order.
 */
package nl.telvevel.ibabsandroid.domain.itemsigning;

import java.util.Comparator;

final class UserStateComparator implements Comparator {

    @Override
    public int compare(Object itemSigning1, Object itemSigning2) {
        return compareByUserState((ItemSigning) itemSigning1, (ItemSigning) itemSigning2);
    }

    // When either item is waiting, order by user state; otherwise newest agenda date first.
    public int compareByUserState(ItemSigning itemSigning, ItemSigning itemSigning2) {
        // WAITING against APPROVED gives a negative result, so the waiting item comes first; two
        // WAITING items compare as 0 whatever their dates. Both user states must be non-null, and
        // so must both agenda dates when the date branch runs.
        if(itemSigning.getUserState().equals(ItemSigningUser.InitialingState.WAITING) || itemSigning2.getUserState().equals(ItemSigningUser.InitialingState.WAITING)) {
            return itemSigning.getUserState().compareTo(itemSigning2.getUserState());
        } else {
            // Arguments are swapped to put the newest first: an item dated the 10th sorts before
            // one dated the 5th.
            return itemSigning2.getAgendaDate().compareTo(itemSigning.getAgendaDate());
        }
    }
}
