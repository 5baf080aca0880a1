/*
 * Lets the user pick favourite contacts and saves the choice. After MainService binds, a
 * FavoriteContactsAdapter is built over the service, and the activity subscribes to its
 * contact-limit events. The activity also registers as a listener of the FavoriteContactController
 * and starts it. Typing in the search box filters the adapter. Pressing done does three things: it
 * stores the selection as JSON strings under the CONTACT filter, deletes stored favourites that
 * are no longer selected, and inserts new selections into the favorite_list table. onPause stops
 * the controller and unsubscribes; onResume resubscribes and restarts it.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.settings.AppUtils;
import app.notification.DataManager;
import app.filter.rule.FilterType;
import app.favoritecontacts.FavoriteContactController;
import app.data.db.AccountStore;
import app.activity.callbacks.FavoriteListUpdateRunnable;
import app.activity.callbacks.NotificationFavoriteCancelListener;
import app.decommission.LocationPermissionActivity;
import app.home.FavoriteContactsAdapter;
import app.dialog.MessageDialog;

import com.hp.controller.MainService;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONObject;

public class NotificationFavoriteAddActivity extends LocationPermissionActivity implements FavoriteContactController.ContactsListener, FavoriteContactsAdapter.ContactLimitListener {
    public FavoriteContactsAdapter adapter;
    public ListView listView;
    public EditText searchBar;
    public FavoriteContactController favoriteManager;
    public MainService mainService;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mainService = ((MainService.LocalBinder) iBinder).getService();
            adapter = new FavoriteContactsAdapter(mainService);
            adapter.listeners.add(NotificationFavoriteAddActivity.this);
            listView.setAdapter(adapter);
            // The controller is fetched through getInstance with the service, and the adapter's
            // own save path calls getInstance the same way.
            favoriteManager = FavoriteContactController.getInstance(mainService);
            // The contains check stops a double registration, because onResume adds the same
            // listener.
            if (!favoriteManager.listeners.contains(NotificationFavoriteAddActivity.this)) {
                favoriteManager.listeners.add(NotificationFavoriteAddActivity.this);
            }
            // onResume also calls start2, but only once favoriteManager is set; before the first
            // connection it is null there, so this call starts the controller.
            favoriteManager.start2();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainService = null;
        }
    };

    @Override
    public void onLimitReached(FavoriteContactsAdapter.ContactLimitEvent contactLimitEvent) {
        // Only MAX_CONTACTS_REACHED shows the dialog; any other limit event is ignored.
        if (contactLimitEvent == FavoriteContactsAdapter.ContactLimitEvent.MAX_CONTACTS_REACHED) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitle(getString(R.string.notification_favorite_limit_title));
            messageDialog.setMessage(getString(R.string.notification_favorite_limit_message));
            messageDialog.setButtons(getString(R.string.btn_OK), new NotificationFavoriteCancelListener(messageDialog), null, null);
            messageDialog.show();
        }
    }

    public void onClickDone(View view) {
        FavoriteContactsAdapter adapter = this.adapter;
        // With no adapter yet (the service never connected), nothing is saved and the screen just
        // finishes.
        if (adapter != null) {
            // Snapshot of the stored favourites taken before any delete or insert, used below to
            // compute both differences.
            ArrayList<FavoriteListDto> storedFavorites = FavoriteContactController.getInstance(adapter.mainService).getFavoriteContacts();
            HashSet<String> set = new HashSet<>();
            // Counts from 1 in selection order: the first selected contact gets contact_number 1,
            // the second 2, and so on.
            int i = 0;
            for (FavoriteListDto dto : adapter.selectedContacts) {
                String callerID = dto.getCallerID();
                i++;
                // If building the JSON throws, an empty string is added instead; the HashSet keeps
                // only one such entry however many fail.
                String s = "";
                try {
                    JSONObject object = new JSONObject();
                    object.put("contact_id", callerID);
                    object.put("contact_number", i);
                    s = object.toString();
                } catch (Exception e1) {
                }
                set.add(s);
            }
            DataManager filterSettings = adapter.repository;
            // Replaces the whole CONTACT filter set, so contacts left out of the selection drop
            // out of the filter.
            filterSettings.filterSets.put(FilterType.CONTACT, set);
            adapter.repository.save();
            for (FavoriteListDto dto : storedFavorites) {
                // indexOf matches through FavoriteListDto.equals; a stored favourite with no equal
                // entry in the selection is deleted.
                if (adapter.selectedContacts.indexOf(dto) == -1) {
                    adapter.mainService.deleteFavorite(dto);
                }
            }
            for (FavoriteListDto dto : adapter.selectedContacts) {
                // Only selections absent from the stored snapshot are inserted, so existing
                // favourites are not duplicated.
                if (storedFavorites.indexOf(dto) == -1) {
                    AccountStore favoriteListDao = adapter.mainService.dataService.databaseHolder.favoriteListDao;
                    // A missing DAO or an unopened database skips this contact and moves on to the
                    // next one, without inserting it.
                    if (favoriteListDao == null) {
                        Log.e("DataService", "mFavoriteListDao == null");
                        continue;
                    }
                    if (favoriteListDao.database == null) {
                        continue;
                    }
                    String s = "INSERT INTO favorite_list (favorite_list_caller_id , favorite_list_name ) VALUES (? , ?)";
                    try {
                        // The values are bound as arguments, and String.valueOf turns a null
                        // caller ID or name into the text "null".
                        favoriteListDao.database.execSQL(s + ";",
                                new Object[]{String.valueOf(dto.getCallerID()), String.valueOf(dto.getName())});
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_favorite_add);
        AppUtils.setupToolbar(this, getString(R.string.notifications_favorites_addnew_btntext), null, true);
        listView = (ListView) findViewById(R.id.list_view_contacts);
        searchBar = (EditText) findViewById(R.id.edit_searchbar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    // The query is lowercased with the default locale before filtering, e.g. "Ann"
                    // filters as "ann".
                    adapter.filter(searchBar.getText().toString().toLowerCase(Locale.getDefault()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Bound through the application context, which onDestroy also uses to unbind.
        getApplicationContext().bindService(new Intent(this, MainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.listeners.remove(this);
        }
        // Unbinds without checking a bind result, unlike the other screens that keep serviceBound.
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // While paused the controller is stopped and this listener removed, so change callbacks
        // are not delivered to a hidden screen.
        super.onPause();
        if (favoriteManager != null) {
            favoriteManager.stop();
            if (favoriteManager.listeners.contains(this)) {
                favoriteManager.listeners.remove(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (favoriteManager != null) {
            if (!favoriteManager.listeners.contains(this)) {
                favoriteManager.listeners.add(this);
            }
            favoriteManager.start2();
        }
    }

    @Override
    public void onFavoriteContactsChanged(final FavoriteContactController.ChangeType changeType, final ArrayList<FavoriteListDto> favorites) {
        // The callback may arrive off the main thread, so the list update is posted to the UI
        // thread.
        runOnUiThread(new FavoriteListUpdateRunnable(this, changeType, favorites));
    }
}
