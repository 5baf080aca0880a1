/*
 * Applies a favorite-contact change to the add screen's adapter. The change type decides whether
 * the given contacts are appended to allContacts, replace it, or it is emptied. Each branch then
 * calls filter with the adapter's stored query, and the adapter is always told to redraw.
 */
package app.activity.callbacks;

import app.favoritecontacts.FavoriteContactController;
import app.home.FavoriteContactsAdapter;

import com.hp.wearable_template_app.activity.NotificationFavoriteAddActivity;

import java.util.ArrayList;

public final class FavoriteListUpdateRunnable implements Runnable {
    public final NotificationFavoriteAddActivity activity;
    public final FavoriteContactController.ChangeType changeType;
    public final ArrayList contacts;

    public FavoriteListUpdateRunnable(NotificationFavoriteAddActivity notificationFavoriteAddActivity, FavoriteContactController.ChangeType changeType, ArrayList arrayList) {
        this.activity = notificationFavoriteAddActivity;
        this.changeType = changeType;
        this.contacts = arrayList;
    }

    @Override
    public final void run() {
        NotificationFavoriteAddActivity notificationFavoriteAddActivity = this.activity;
        FavoriteContactController.ChangeType changeType = this.changeType;
        ArrayList arrayList = this.contacts;
        // ADD_NEW ignores a null or empty list. Otherwise the contacts go after the existing ones,
        // e.g. 3 new contacts on top of 10 gives 13 in allContacts.
        if (changeType == FavoriteContactController.ChangeType.ADD_NEW) {
            FavoriteContactsAdapter favoriteContactsAdapter = notificationFavoriteAddActivity.adapter;
            if (!(arrayList == null || arrayList.isEmpty())) {
                favoriteContactsAdapter.allContacts.addAll(arrayList);
                favoriteContactsAdapter.filter(favoriteContactsAdapter.query);
            }
        } else if (changeType == FavoriteContactController.ChangeType.REPLACE_ALL) {
            FavoriteContactsAdapter favoriteContactsAdapter2 = notificationFavoriteAddActivity.adapter;
            // A null list leaves the current contacts in place, while an empty list clears them.
            if (arrayList != null) {
                favoriteContactsAdapter2.allContacts.clear();
                favoriteContactsAdapter2.allContacts.addAll(arrayList);
                favoriteContactsAdapter2.filter(favoriteContactsAdapter2.query);
            }
        } else if (changeType == FavoriteContactController.ChangeType.CLEAR_ALL) {
            // Clearing and then adding an empty list leaves allContacts empty, and the refilter
            // then runs on nothing.
            FavoriteContactsAdapter favoriteContactsAdapter3 = notificationFavoriteAddActivity.adapter;
            ArrayList arrayList2 = new ArrayList();
            favoriteContactsAdapter3.allContacts.clear();
            favoriteContactsAdapter3.allContacts.addAll(arrayList2);
            favoriteContactsAdapter3.filter(favoriteContactsAdapter3.query);
        }
        // Runs for every change type, including a null change type or input that changed nothing.
        notificationFavoriteAddActivity.adapter.notifyDataSetChanged();
    }
}
