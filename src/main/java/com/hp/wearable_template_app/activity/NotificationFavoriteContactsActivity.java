/*
 * Shows the user's favourite contacts in a RecyclerView that can be reordered while in edit mode.
 * After MainService binds, the activity subscribes to the FavoriteContactController, registers its
 * contact observer and loads the list. Each refresh updates the empty placeholder and the add
 * button, which allows at most 12 entries. Each refresh also marks watch preferences as changed
 * and starts a profile sync. The edit menu item switches edit mode on and off. Leaving edit mode
 * saves the adapter's current order through the controller. Controller change events trigger a
 * full reload on the UI thread.
 */
package com.hp.wearable_template_app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppUtils;
import app.favoritecontacts.FavoriteContactController;
import app.model.config.WatchPrefs;
import app.activity.callbacks.FavoriteContactsNavListener;
import app.activity.callbacks.FavoriteContactsRefreshRunnable;
import app.decommission.LocationPermissionActivity;
import app.home.FavoriteContactsRecyclerAdapter;
import app.worldclock.list.touch.DragStartListener;
import app.worldclock.list.touch.ReorderCallback;
import app.view.DividerItemDecoration;

import com.hp.controller.MainService;
import com.hp.models.dtos.FavoriteListDto;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFavoriteContactsActivity extends LocationPermissionActivity implements FavoriteContactsRecyclerAdapter.FavoriteContactsHost, FavoriteContactController.ContactsListener, DragStartListener {
    public Button addButton;
    public FavoriteContactsRecyclerAdapter adapter;
    public RelativeLayout emptyContainer;
    public FavoriteContactController favoriteManager;
    /**
     * Attached to recyclerView only while in edit mode, so dragging is possible only then.
     */
    public ItemTouchHelper itemTouchHelper;
    public RecyclerView recyclerView;
    public boolean navigateHome;

    public MainService mainService;
    /**
     * Stored in onCreateOptionsMenu; updateEditMenuItem dereferences it, so the options menu must
     * exist first.
     */
    public Menu menu;
    private boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            NotificationFavoriteContactsActivity.this.mainService = ((MainService.LocalBinder) iBinder).getService();
            favoriteManager = FavoriteContactController.getInstance(mainService);
            if (!favoriteManager.listeners.contains(NotificationFavoriteContactsActivity.this)) {
                favoriteManager.listeners.add(NotificationFavoriteContactsActivity.this);
            }
            // Registered here as well as adding the listener, so contact changes reach
            // onFavoriteContactsChanged and trigger a reload.
            favoriteManager.registerContactObserver();
            reloadFavorites();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainService = null;
        }
    };

    /**
     * Needs mainService to be non-null, which reloadFavorites checks before calling here.
     */
    public void updateFavoritesView(List<FavoriteListDto> items) {
        emptyContainer.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        // The add button is enabled below 12 items and outside edit mode: 11 items enables it, 12
        // disables it, and edit mode disables it at any count.
        addButton.setEnabled(items.size() < 12 && !adapter.inEditMode);

        WatchPrefs WatchPrefs = new WatchPrefs(mainService);
        WatchPrefs.loadPreferences();
        // Every refresh, including the plain reload in onResume, clears hasUploaded, stamps the
        // current time and starts a profile sync.
        WatchPrefs.hasUploaded = false;
        WatchPrefs.lastChangeTime = System.currentTimeMillis();
        WatchPrefs.savePreferences();
        mainService.startProfileSync();
        // Invalidating the menu makes onPrepareOptionsMenu run again, which refreshes the edit
        // item for the new item count.
        invalidateOptionsMenu();
    }

    /**
     * Edit mode shows a done icon; otherwise an edit icon shows only when there are items, and an
     * empty list hides the item.
     */
    public final void updateEditMenuItem(boolean isEditMode, boolean hasItems) {
        MenuItem item = menu.findItem(R.id.action_edit_list);
        if (item != null) {
            if (isEditMode) {
                item.setIcon(getResources().getDrawable(R.drawable.ic_done, null));
                item.setEnabled(true);
                item.setVisible(true);
            } else if (hasItems) {
                item.setIcon(getResources().getDrawable(R.drawable.ic_edit, null));
                item.setEnabled(true);
                item.setVisible(true);
            } else {
                item.setEnabled(false);
                item.setVisible(false);
            }
        }
    }

    public final void reloadFavorites() {
        if (mainService == null) {
            return;
        }
        // The controller's list becomes the adapter's backing list before the view update reads
        // it.
        ArrayList items = (ArrayList) (adapter.items = favoriteManager.getFavoriteContacts());
        ((NotificationFavoriteContactsActivity) adapter.host).updateFavoritesView(items);
        adapter.notifyDataSetChanged();
        emptyContainer.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // The placeholder and add button are set again from the adapter's count after the
        // data-change notification.
        addButton.setEnabled(adapter.getItemCount() < 12 && !adapter.inEditMode);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a row starts a drag, and handed to the touch helper.
        itemTouchHelper.startDrag(viewHolder);
    }

    public void onAddClicked(View view) {
        startActivity(new Intent(this, NotificationFavoriteAddActivity.class));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("NAVIGATION_STRATEGY_HOME", navigateHome);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_favorite_contacts);
        navigateHome = getIntent().getBooleanExtra("NAVIGATION_STRATEGY_HOME", false);
        AppUtils.setupToolbar(this, getString(R.string.notifications_favorites_titletext), new FavoriteContactsNavListener(this), true);
        addButton = (Button) findViewById(R.id.button_add);
        emptyContainer = (RelativeLayout) findViewById(R.id.container_empty_favorites);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_favorites);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter exists before binding, so reloadFavorites can assign items as soon as the
        // connection arrives.
        adapter = new FavoriteContactsRecyclerAdapter(this, this);
        itemTouchHelper = new ItemTouchHelper(new ReorderCallback(adapter));
        recyclerView.setAdapter(adapter);
        // The bind result is kept so onDestroy unbinds only after a successful bind.
        serviceBound = getApplicationContext().bindService(new Intent(this, MainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_favorite_contacts, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            // The flag is cleared before unbinding so the unbind happens at most once.
            serviceBound = false;
            getApplicationContext().unbindService(serviceConnection);
        }
        // Unsubscribes so the controller does not post refreshes to a destroyed activity.
        if (favoriteManager != null && favoriteManager.listeners.contains(this)) {
            favoriteManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_edit_list) {
            return super.onOptionsItemSelected(menuItem);
        } else if (adapter != null) {
            // isEditMode is the new state. When switching off, a copy of the adapter's current
            // order, possibly changed by dragging, is saved before the flag changes.
            boolean isEditMode = !adapter.inEditMode;
            if (!isEditMode) {
                favoriteManager.updateFavoriteContacts(new ArrayList(adapter.items));
            }
            adapter.inEditMode = isEditMode;
            // Every row is rebound so it redraws for the new mode.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            addButton.setEnabled(adapter.getItemCount() < 12 && !adapter.inEditMode);
            if (isEditMode) {
                // The helper is attached to the list while in edit mode and detached with null when
                // edit mode ends.
                itemTouchHelper.attachToRecyclerView(recyclerView);
            } else {
                itemTouchHelper.attachToRecyclerView(null);
            }
            updateEditMenuItem(isEditMode, adapter.getItemCount() != 0);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        // Reads the adapter directly; it is created in onCreate, so it exists before the menu is
        // prepared.
        updateEditMenuItem(adapter.inEditMode, adapter.getItemCount() != 0);
        return onPrepareOptionsMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null favoriteManager means the first connection has not happened yet, and that
        // connection will load the list itself.
        if (favoriteManager != null) {
            reloadFavorites();
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onFavoriteContactsChanged(FavoriteContactController.ChangeType changeType, ArrayList<FavoriteListDto> favorites) {
        // The change type and list are ignored; the runnable reloads the list from the controller.
        runOnUiThread(new FavoriteContactsRefreshRunnable(this));
    }
}
