/*
 * Keeps favorite contacts in two stores that must agree: rows in the favorite_list table and JSON
 * entries holding contact_id and contact_number in the DataManager's CONTACT filter set.
 * getFavoriteContacts reads the table and clears both stores when they disagree,
 * updateFavoriteContacts rewrites both, and clearAllFavoriteContacts empties both. start2 and stop
 * manage a HandlerThread that runs ContactQueryTask to push the system contact list to
 * ContactsListeners, while ContactObserver renames or deletes favorites when system contacts
 * change. One instance is kept in a static field.
 */
package app.favoritecontacts;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.util.Log;

import app.data.db.AccountStore;
import app.sync.AppListManager;
import app.notification.DataManager;
import app.filter.rule.FilterType;

import com.hp.controller.MainService;
import com.hp.models.dtos.FavoriteListDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class FavoriteContactController {

    /**
     * A null service is only logged, leaving service and dataManager null; the methods that check
     * service then log and do nothing.
     */
    public FavoriteContactController(MainService service) {
        if(service == null) { Log.e("FavoriteContactController", "MainServiceIsNull"); }
        else {
            this.service = service;
            this.dataManager = AppListManager.getInstance(service.getApplicationContext()).listenerStore;
        }
    }

    /**
     * start2 creates the thread and handler and stop quits and clears them; syncing is true from
     * start2 until stop and gates delivery of query results.
     */
    public HandlerThread handlerThread;
    public Handler handler;
    public boolean syncing = false;

    public DataManager dataManager;
    public MainService service;
    public ArrayList<ContactsListener> listeners = new ArrayList<>();
    /**
     * Built with no Handler, so onChange runs on the thread that delivers the change rather than
     * on handlerThread.
     */
    public ContactObserver contactObserver = new ContactObserver();
    public Runnable queryTask = new ContactQueryTask(this);


    public static FavoriteContactController instance;
    /**
     * The service argument matters only on the first call; later calls return the stored instance
     * whatever they pass.
     */
    public static FavoriteContactController getInstance(MainService service) {
        if (instance == null) { instance = new FavoriteContactController(service); }
        return instance;
    }

    public enum ChangeType {
        ADD_NEW,
        REPLACE_ALL,
        CLEAR_ALL
    }

    public interface ContactsListener {
        void onFavoriteContactsChanged(ChangeType type, ArrayList<FavoriteListDto> contacts);
    }

    /**
     * notifyForDescendants is true, so a change to any single contact URI under CONTENT_URI also
     * triggers onChange.
     */
    public void registerContactObserver() {
        if(service != null) {
            service.getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true, contactObserver);
        }
    }

    /**
     * Returns the table rows only when they match the filter entries: same count and every row's
     * caller ID present as a contact_id. Rows (7, Ann) and (9, Bo) with entries for 7 and 9 are
     * returned; with only the entry for 7 the sizes are 2 and 1, so both stores are cleared and an
     * empty list returned.
     */
    public ArrayList<FavoriteListDto> getFavoriteContacts() {
        ArrayList<FavoriteListDto> ret = new ArrayList<>();
        if (service == null) { Log.e("FavoriteContactController", "getFavoriteContacts.MainServiceIsNull"); }
        else {
            boolean consist = true;
            Set<String> contactsSet = dataManager.filterSets.get(FilterType.CONTACT);
            ArrayList<FavoriteListDto> resultFromDb = null;
            AccountStore favoriteListDao = service.dataService.databaseHolder.favoriteListDao;
            if (favoriteListDao == null) { Log.e("DataService", "mFavoriteListDao == null"); }
            else {
                SQLiteDatabase database = favoriteListDao.database;
                if (database != null) {
                    Cursor cursor;
                    try {
                        // A failing query leaves cursor null, which is handled as an empty table.
                        cursor = database.rawQuery("SELECT * FROM favorite_list", null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        cursor = null;
                    }
                    if (cursor != null) {
                        // An empty table leaves resultFromDb null; otherwise columns are read by
                        // position, 0 as caller ID and 1 as name.
                        if (cursor.getCount() != 0) {
                            resultFromDb = new ArrayList<>();
                            cursor.moveToFirst();
                            do {
                                resultFromDb.add(new FavoriteListDto(cursor.getString(0), cursor.getString(1)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            }
            if(resultFromDb != null) { ret.addAll(resultFromDb); }
            // An empty table and an empty filter set count as matching, so nothing is cleared.
            if (ret.size() == contactsSet.size()) {
                Set<String> tmp = new HashSet<>();
                for(String tt : contactsSet) {
                    String id = null;
                    try {
                        JSONObject object = new JSONObject(tt);
                        id = object.getString("contact_id");
                        // If only contact_number is missing or not an integer, id was already read
                        // and is still added.
                        object.getInt("contact_number");
                    } catch (Exception ignore) {}
                    tmp.add(id); //contact_id를 읽지 못하면 null이 들어간다.
                }
                for(FavoriteListDto t : ret) {
                    if (!tmp.contains(t.getCallerID())) { consist = false; break; }
                }
            } else { consist = false; }
            // On a mismatch this read also deletes stored data through clearAllFavoriteContacts.
            if (!consist) {
                clearAllFavoriteContacts();
                ret.clear();
            }
        }
        return ret;
    }

    /**
     * Empties the table and the CONTACT filter set, then saves; the filter set is emptied even
     * when the table cannot be reached.
     */
    public final void clearAllFavoriteContacts() {
        if(service == null) { Log.e("FavoriteContactController", "cancelAllFavoriteContacts.MainServiceIsNull"); }
        else {
            AccountStore favoriteListDao = service.dataService.databaseHolder.favoriteListDao;
            if (favoriteListDao == null) { Log.e("DataService", "mFavoriteListDao == null"); }
            else {
                SQLiteDatabase database = favoriteListDao.database;
                if (database != null) {
                    try {
                        database.execSQL("DELETE FROM favorite_list;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            Set<String> tmp = new HashSet<>(dataManager.filterSets.get(FilterType.CONTACT));
            for(String ac : tmp) { //복사본을 순회하므로 원본에서 지워도 ConcurrentModificationException이 나지 않는다.
                dataManager.filterSets.get(FilterType.CONTACT).remove(ac);
            }
            dataManager.save();
        }
    }

    /**
     * Returns one FavoriteListDto per row, built from _ID and DISPLAY_NAME; on any exception the
     * rows read so far are returned.
     */
    public final ArrayList<FavoriteListDto> queryContacts(Uri uri, String[] columns,
                                                     String selection, String[] arguments, String sortorder) {
        ArrayList<FavoriteListDto> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(uri, columns,
                    selection, arguments, sortorder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(new FavoriteListDto(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)),
                                                   cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))));
                }
                cursor.close();
                // Nulling the cursor after a normal close keeps the finally block from closing it
                // again.
                cursor = null;
            }
        } catch (Exception e) {
            if(cursor != null) { cursor.close(); }
        } finally {
            if(cursor != null) { cursor.close(); }
        }
        return result;
    }

    /**
     * Calls each listener in list order on the caller's thread; CLEAR_ALL arrives with a null
     * list.
     */
    public final void notifyListeners(ChangeType type, ArrayList<FavoriteListDto> newList) {
        for (ContactsListener listener : listeners) { listener.onFavoriteContactsChanged(type, newList); }
    }

    public void start2() {
        // stop runs first, so an earlier thread is quit and listeners get CLEAR_ALL; since stop
        // nulls both fields, a new thread and handler are then made and one query posted.
        stop();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("startQuerySystemContacts");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
            handler.post(queryTask);
            syncing = true;
        }
    }

    public void stop() {
        // Cleared first so a query already running on the old thread drops its result instead of
        // sending REPLACE_ALL.
        syncing = false;
        if (handler != null) {
            handler.removeCallbacks(queryTask);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Sent even when nothing was running.
        notifyListeners(ChangeType.CLEAR_ALL, null);
    }

    public void updateFavoriteContacts(ArrayList<FavoriteListDto> contacts) {
        if (service == null) {
            Log.e("FavoriteContactController", "updateFavoriteContacts.MainServiceIsNull");
        } else {
            // Nothing changes when contacts equals the stored list element by element in order;
            // getFavoriteContacts may itself clear the stores here when they disagree.
            if(!(getFavoriteContacts().equals(contacts))) {
                clearAllFavoriteContacts();

                AccountStore favoriteListDao = service.dataService.databaseHolder.favoriteListDao;
                if (favoriteListDao == null) { Log.e("DataService", "mFavoriteListDao == null"); }
                else if (favoriteListDao.database != null) {
                    String values = "";
                    int count = 0;
                    // Builds one multi-row INSERT: (7, O'Neil) and (9, Bo) give ('7' , 'O''Neil')
                    // , ('9' , 'Bo'), with a separator after every tuple but the last.
                    for(FavoriteListDto c : contacts) {
                        count++;
                        //SQL 문자열 리터럴 안에서는 작은따옴표를 두 번 써서 이스케이프한다.
                        values = values + "('" + ((c.getCallerID() != null) ? c.getCallerID().replace("'", "''") : c.getCallerID()) + "' , '"
                                + ((c.getName() != null) ? c.getName().replace("'", "''") : c.getName()) + "')";
                        if(count < contacts.size()) { values = values + " , "; }
                    }
                    // An empty contacts list leaves nothing after VALUES; the exception from
                    // execSQL is only printed and the table stays empty.
                    String query = String.format("INSERT INTO favorite_list (favorite_list_caller_id , favorite_list_name ) VALUES %s;",
                            values);
                    try {
                        favoriteListDao.database.execSQL(query);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // contact_number is the 1-based position in contacts, so caller ID 7 listed first
                // becomes {"contact_id":"7","contact_number":1}; if the JSON cannot be built, an
                // empty string is added.
                int contactNumber = 0;
                for(FavoriteListDto contactInfo : contacts) {
                    String callerId = contactInfo.getCallerID();
                    contactNumber++;
                    String json = "";
                    try {
                        JSONObject object = new JSONObject();
                        object.put("contact_id", callerId);
                        object.put("contact_number", contactNumber);
                        json = object.toString();
                    } catch (Exception ignore) {}
                    dataManager.filterSets.get(FilterType.CONTACT).add(json);
                }
                dataManager.save();
            }
        }
    }

    public class ContactObserver extends ContentObserver {
        public ContactObserver() { super(null); }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean needUpdate = false;
            ArrayList<FavoriteListDto> contacts = getFavoriteContacts();
            // Copied before the loop so removals from the live set do not disturb iteration over
            // filterSave.
            Set<String> filterSave = new HashSet<>(dataManager.filterSets.get(FilterType.CONTACT));
            if (!contacts.isEmpty()) {
                ArrayList<FavoriteListDto> kept = new ArrayList<>();
                for (FavoriteListDto contact : contacts) {
                    String id = contact.getCallerID();
                    ArrayList<FavoriteListDto> currentSetList = queryContacts(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=" + id, null, null);
                    // Only the first matching row is compared.
                    if (currentSetList.size() >= 1) {
                        kept.add(contact);
                        if (!contact.equals(currentSetList.get(0))) {
                            contact.updateName(currentSetList.get(0).getName());
                            needUpdate = true;
                        }
                    } else {
                        // The contact no longer exists, so the favorite is deleted and every
                        // filter entry whose contact_id equals the caller ID is removed.
                        service.deleteFavorite(contact);
                        for(String tt : filterSave) {
                            String entryId = null;
                            try {
                                entryId = new JSONObject(tt).getString("contact_id");
                            } catch (Exception ignore) {}
                            // Entries without a readable contact_id are never removed.
                            if (entryId != null && entryId.equals(contact.getCallerID())) {
                                dataManager.filterSets.get(FilterType.CONTACT).remove(tt);
                            }
                        }
                        dataManager.save();
                    }
                }
                if(needUpdate) { updateFavoriteContacts(kept); }
            }
        }
    }
}
