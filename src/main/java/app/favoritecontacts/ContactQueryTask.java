/*
 * Runnable posted by FavoriteContactController.start2 onto its background thread. It reads every
 * contact with a phone number, sorted by display name, and sends them as REPLACE_ALL only while
 * syncing is still true, so a result arriving after stop is dropped.
 */
package app.favoritecontacts;

import android.provider.ContactsContract;

import com.hp.models.dtos.FavoriteListDto;

import java.util.ArrayList;

public final class ContactQueryTask implements Runnable {

    public final FavoriteContactController controller;
    public ContactQueryTask(FavoriteContactController controller) { this.controller = controller; }

    @Override
    public final void run() {
        FavoriteContactController c = controller;
        ArrayList<FavoriteListDto> contacts = c.queryContacts(ContactsContract.Contacts.CONTENT_URI, null, "has_phone_number=1", null, "display_name ASC");
        if (c.syncing) { c.notifyListeners(FavoriteContactController.ChangeType.REPLACE_ALL, contacts); }
    }
}
