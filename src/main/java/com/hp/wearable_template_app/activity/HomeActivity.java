/*
 * Shows the home screen for a paired watch: battery and connection status, an optional watch
 * image, feature tiles and a firmware update banner. Almost everything waits for the MainService
 * binding started in onCreate. On connect it records analytics user properties, builds the tiles
 * from WatchConfig, and registers the reminder and connection listeners. It then starts the
 * battery monitor and the firmware refresh controller. Battery updates, the SoftwareUpdate
 * broadcast, create and resume all funnel into refreshFirmwareUpdateStatus, and every view change
 * is posted through runOnUiThread. onPause stops polling, onResume restarts it, and onDestroy
 * undoes each registration before unbinding.
 */
package com.hp.wearable_template_app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;
import app.ble.callback.FlagListener;
import app.ble.callback.StatusListener;
import app.status.ResultCode;
import app.settings.AppUtils;
import app.model.config.WatchConfig;
import app.location.ResourceResolver;
import app.sync.DurationListener;
import app.sync.ReadBatteryInfoHelper;
import app.dfu.RefreshController;
import app.activity.callbacks.DialogHideListener;
import app.activity.callbacks.FirmwareNewFeaturesLauncher;
import app.activity.callbacks.FirmwareUpdateRefresher;
import app.activity.callbacks.HomeBatteryStatusRunnable;
import app.activity.callbacks.HomeBatteryUnavailableRunnable;
import app.activity.callbacks.HomeConnectedRunnable;
import app.activity.callbacks.HomeHideStatusTask;
import app.activity.callbacks.HomeShowDisconnectedTask;
import app.activity.callbacks.HomeStatusRunnable;
import app.activity.callbacks.HomeTickListener;
import app.activity.callbacks.NonScrollingGridLayoutManager;
import app.activity.callbacks.NonScrollingLayoutManager;
import app.activity.callbacks.SupportContactClickListener;
import app.decommission.LocationPermissionActivity;
import app.home.HomeTilesAdapter;
import app.dialog.MessageDialog;
import app.menu.HomeMenuItem;
import app.view.DividerItemDecoration;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;

import java.util.ArrayList;

public class HomeActivity extends LocationPermissionActivity implements View.OnClickListener,
        HomeTilesAdapter.HomeTileActionListener {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Null until onServiceConnected runs and again after disconnect; most methods check it before
     * use.
     */
    public MainService mainService;
    public LinearLayout batteryBluetoothStatusContainer,watchImageContainer;
    public ImageView batteryChargingImage,watchImage;
    public TextView batteryStatusLabel,connectionStatusLabel,connectionHelpLabel;
    public ProgressBar batteryProgress;
    public RelativeLayout firmwareUpdateButtonContainer,firmwareUpdateContainer;
    /**
     * Created only in onServiceConnected, so onResume and onDestroy must tolerate it being null.
     */
    public RefreshController refreshController;
    /**
     * Constructed in onCreate but only started in onServiceConnected, because setupStart needs the
     * service.
     */
    public ReadBatteryInfoHelper batteryMonitor;

    public HomeTilesAdapter adapter;

    public FlagListener connectionListener = new ConnectionCallback(this);

    /**
     * Static, so it holds the activity through an explicit field rather than an implicit outer
     * reference.
     */
    public static final class ConnectionCallback implements FlagListener {
        public final HomeActivity activity;

        public ConnectionCallback(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFlag(boolean isPhoneOpen) {
            activity.runOnUiThread(new HomeStatusRunnable(this));
        }
    }

    public ReadBatteryInfoHelper.Callback batteryInfoListener = new ReadBatteryInfoHelper.Callback() {
        @Override
        public void onUpdate(ReadBatteryInfoHelper.BatteryState state, int value, long valueTimeMs) {
            String.format("mBatteryInfoListener.onUpdate(%s, %d, %d)", state, value, valueTimeMs);
            // battery states by declaration order
            switch (state.ordinal()) {
                case 0:
                    HomeActivity.hideStatus(HomeActivity.this);
                    runOnUiThread(new HomeBatteryUnavailableRunnable(HomeActivity.this));
                    break;
                case 1:
                case 5:
                    // These two states also push the config sync and show the connected status
                    // instead of a battery level.
                    mainService.syncConfigOnAppUpdate();
                    HomeActivity.showConnectedStatus(HomeActivity.this);
                    break;
                case 2:
                case 4:
                    HomeActivity.hideStatus(HomeActivity.this);
                    HomeActivity.showBatteryStatus(HomeActivity.this, value, false);
                    break;
                case 3:
                    HomeActivity.hideStatus(HomeActivity.this);
                    // Only this branch passes charging as true; 2 and 4 show the same label
                    // without the charging flag.
                    HomeActivity.showBatteryStatus(HomeActivity.this, value, true);
                    break;
            }
            // Runs after every update, whichever branch was taken.
            HomeActivity.this.refreshFirmwareUpdateStatus();
        }

    };

    public StatusListener dfuRefreshListener = new StatusListener() {
        @Override
        public void onProgress(int value) {
        }

        @Override
        public void onResult(ResultCode mErrorCode) {
            if (refreshController == null) {
                Log.e("HOM010(MainHome)", "mDfuRefreshListener.onResult.mRefreshController.null");
                return;
            }
            int foundTarget = refreshController.foundTarget.ordinal();
            // Compares the ordinal of foundTarget, so this also depends on the declaration order
            // of that enum.
            if (foundTarget == 2 || foundTarget == 3) {
                runOnUiThread(new FirmwareNewFeaturesLauncher(HomeActivity.this, true));
            } else {
                runOnUiThread(new FirmwareNewFeaturesLauncher(HomeActivity.this, false));
            }
        }
    };

    public ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;
            mainService = localBinder.getService();
            // If the binder yields no service, none of the setup below runs, and the tiles and
            // monitors are left unset.
            if (mainService == null) {
                return;
            }

            short modelId = mainService.getPairedWatchModelId();
            // The serial attribute becomes the analytics user id. When it is missing, an "Error"
            // event is logged, and the serial user property below still receives null.
            if(mainService.getSystemAttributeOne() != null) {
                Context mContext = HomeActivity.this;
                String userId = mainService.getSystemAttributeOne();
                // sets the analytics user id
                FirebaseAnalytics.getInstance(mContext).setUserId(userId);
            }else {
                Context mContext = HomeActivity.this;
                Bundle bundle = new Bundle();
                bundle.putString("description", "No_Watch_Serial_Number");
                FirebaseAnalytics.getInstance(mContext).logEvent("Error", bundle);
            }

            AnalyticsLogger.Companion companion = AnalyticsLogger.Companion;
            // Masking with 0xFFFF stops sign extension: model id -2 becomes 0xFFFE and prints
            // "FFFE" rather than "FFFFFFFE"; 0x1A prints "001A".
            companion.logUserProperty(HomeActivity.this, AnalyticsEvent.USER_PROPERTY_WATCH_MODEL, String.format("%04X", modelId & 0xFFFF));
            companion.logUserProperty(HomeActivity.this, AnalyticsEvent.USER_PROPERTY_WATCH_MCU_VERSION, mainService.getSystemAttributeThree());
            companion.logUserProperty(HomeActivity.this, AnalyticsEvent.USER_PROPERTY_WATCH_DFU_VERSION, mainService.getSystemAttributeFour());
            companion.logUserProperty(HomeActivity.this, AnalyticsEvent.USER_PROPERTY_WATCH_SERIAL, mainService.getSystemAttributeOne());
            companion.logUserProperty(HomeActivity.this, AnalyticsEvent.USER_PROPERTY_WATCH_IDENTIFIER, mainService.getSystemAttributeTwo());

            WatchConfig config = WatchConfig.defaults;
            // The watch image is shown only when the config enables it and there is a "_background_home"
            // drawable for the paired model. A resource id of 0 or less hides the container.
            if (config.watchImageHomeScreen) {
                short pairedWatchModelId = mainService.getPairedWatchModelId();
                ResourceResolver resourceResolver = ResourceResolver.getInstance();
                String packageName = getPackageName();
                int index = resourceResolver.indexOfCode(pairedWatchModelId);
                int drawableBackgroundHome = resourceResolver.getDrawableId("_background_home", index, packageName);
                // getDrawableId returns 0 or less when no drawable with that suffix exists for the
                // resolved index.
                if (drawableBackgroundHome > 0) {
                    watchImageContainer.setVisibility(View.VISIBLE);
                    watchImage.setImageResource(drawableBackgroundHome);
                }else{
                    watchImageContainer.setVisibility(View.GONE);
                }
            }else{
                watchImageContainer.setVisibility(View.GONE);
            }

            RecyclerView homeScreenContainer = findViewById(R.id.homeScreen_ctn);

            // Grid mode uses two columns and passes 2 to the adapter as the column count; list
            // mode keeps the count at 1.
            final int homeGridLayoutSpanSize = 2;
            int homeLayoutColumnCount = 1;
            boolean useGridLayout = config.gridLayout;
            if (useGridLayout) {
                homeScreenContainer.setLayoutManager(new NonScrollingGridLayoutManager(HomeActivity.this, HomeActivity.this,homeGridLayoutSpanSize));
                homeScreenContainer.addItemDecoration(new DividerItemDecoration(HomeActivity.this, 3));
                homeLayoutColumnCount = homeGridLayoutSpanSize;
            } else {
                homeScreenContainer.setLayoutManager(new NonScrollingLayoutManager(HomeActivity.this, HomeActivity.this));
                homeScreenContainer.addItemDecoration(new DividerItemDecoration(HomeActivity.this, 1));
            }

            // Feature names are mapped in config order, so duplicates in the config produce
            // duplicate tiles.
            ArrayList<String> homeList = config.homeScreenFeatures;
            ArrayList<HomeMenuItem> homeMenuItemList = new ArrayList<HomeMenuItem>(homeList.size());
            for (int i = 0; i < homeList.size(); i++) {
                String feature = homeList.get(i);
                HomeMenuItem menuItem = HomeMenuItem.BRAND_URL;
                switch (feature) {
                    case "WorldClock":
                        menuItem = HomeMenuItem.WORLD_CLOCK;
                        break;
                    case "Activity":
                        menuItem = HomeMenuItem.ACTIVITY;
                        break;
                    case "BrandUrl":
                        menuItem = HomeMenuItem.BRAND_URL;
                        break;
                    case "Settings":
                        menuItem = HomeMenuItem.SETTINGS;
                        break;
                    case "Notifications":
                        menuItem = HomeMenuItem.NOTIFICATIONS;
                        break;
                    default:
                        // Unknown names become null and are then dropped, because indexOf(null) is
                        // -1 unless the allowed list holds a null.
                        menuItem = null;
                        break;
                }

                // The paired model picks which allowed list filters the tiles: defaultItems
                // normally, defaultItemsNoClock for the models isLimerickOneOrTralee accepts.
                if (!AppUtils.isLimerickOneOrTralee(mainService.getPairedWatchModelId())) {
                    if (HomeMenuItem.defaultItems.indexOf(menuItem) != -1)
                    homeMenuItemList.add(menuItem);
                } else {
                    if (HomeMenuItem.defaultItemsNoClock.indexOf(menuItem) != -1)
                    homeMenuItemList.add(menuItem);
                }

            }
            adapter = new HomeTilesAdapter(homeScreenContainer, homeMenuItemList, homeLayoutColumnCount, HomeActivity.this, useGridLayout);

            homeScreenContainer.setAdapter(adapter);

            // The listener and cache are undone in onDestroy, which also clears valuesByKey.
            mainService.getReminderHelper().addListener(cacheUpdateListener);
            mainService.getReminderHelper().setEnableCache(true);
            // When the watch is already connected at bind time, the sync runs and the connected
            // status is shown at once.
            if (mainService.isBleConnected()) {
                mainService.syncConfigOnAppUpdate();
                HomeActivity.showConnectedStatus(HomeActivity.this);
            }

            batteryMonitor.setupStart(mainService);

            // The controller is built only here, once the service exists; onResume relaunches it
            // on later resumes.
            refreshController = new RefreshController();
            refreshController.configRetry(30000, 4);
            refreshController.setActivity(HomeActivity.this);
            refreshController.setMainService(mainService);
            refreshController.setListener(dfuRefreshListener);
            refreshController.setupInit();
            if (refreshController != null) {
                refreshController.launch();
            }

            mainService.launchRefreshCheck(true, true);

            // Removed again in onDestroy while mainService is still set.
            mainService.addConnectionStatusListener(connectionListener);

            mainService.setupStepsAlarm();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainService = null;
        }

    };

    public DurationListener cacheUpdateListener = HomeTickListener.INSTANCE;

    public View.OnClickListener clickListener = new SupportContactClickListener(this);

    /**
     * Does nothing until both the service and the monitor exist, so the call in onCreate has no
     * effect because the binding is still pending.
     */
    public final void refreshFirmwareUpdateStatus() {
        if (mainService != null && batteryMonitor != null) {
            FirmwareUpdateRefresher firmwareUpdateRefresher = new FirmwareUpdateRefresher(this);
            runOnUiThread(firmwareUpdateRefresher);
        }
    }

    public static void showBatteryStatus(HomeActivity activity, int value, boolean charging) {
        // For value 80 the label is "80" followed by the battery label string.
        String label =String.valueOf(value) + activity.getString(R.string.home_menu_battery_label);
        activity.runOnUiThread(new HomeBatteryStatusRunnable(activity, label, value, charging));

    }

    public static void hideStatus(HomeActivity activity) {
        activity.runOnUiThread(new HomeHideStatusTask(activity));
    }

    public static void showConnectedStatus(HomeActivity activity) {
        activity.runOnUiThread(new HomeConnectedRunnable(activity));
    }

    @Override
    public void onClick(View v) {
        // Only the firmware install button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.installFw_btn) {

            // The update may start when the battery reports ready, or when the watch is already in
            // MCU or radio DFU mode. A missing service or monitor falls through to the low-battery
            // dialog.
            boolean batteryOk = (mainService != null && batteryMonitor != null && (batteryMonitor.isReadyForFirmwareUpdate() || mainService.isMcuDfuMode() || mainService.isRadioDfuMode()
            ));
            if (batteryOk) {
                Intent intent = new Intent(HomeActivity.this, FirmwareNewFeaturesActivity.class);
                startActivity(intent);
            } else {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setTitle(getString(R.string.firmware_battery_too_low_title));
                messageDialog.setMessage(getString(R.string.firmware_battery_too_low_message));
                messageDialog.setButtons(getString(R.string.btn_OK), new DialogHideListener(messageDialog), null, null);
                messageDialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        connectionStatusLabel = (TextView) findViewById(R.id.connectionStatus_lbl);
        connectionHelpLabel =(TextView) findViewById(R.id.connectionHelp_lbl);
        batteryBluetoothStatusContainer = (LinearLayout) findViewById(R.id.container_battery_bluetooth_status);
        batteryStatusLabel = (TextView) findViewById(R.id.batteryStatus_lbl);
        batteryChargingImage = (ImageView) findViewById(R.id.batteryCharging_img);
        batteryProgress = (ProgressBar) findViewById(R.id.loading_battery_status);

        watchImageContainer=(LinearLayout)findViewById(R.id.container_watch_image);
        watchImage=(ImageView)findViewById(R.id.watch_image);

        // Shows the disconnected state first; the service callbacks replace it once the status is
        // known.
        runOnUiThread(new HomeShowDisconnectedTask(this));


        firmwareUpdateButtonContainer = (RelativeLayout) findViewById(R.id.container_firmware_update_button);
        firmwareUpdateContainer = (RelativeLayout) findViewById(R.id.fwUpdate_ctn);

        // Firmware update install button
        Button buttonFwUpdate = (Button) findViewById(R.id.installFw_btn);

        // The monitor reports through batteryInfoListener, which already exists because field
        // initializers run before onCreate.
        batteryMonitor = new ReadBatteryInfoHelper(batteryInfoListener);
        final int testing = 1000;
        final int useRefreshThreshold = 600000;
        final int dispatchThreshold = 30 * 1000;
        final int maxRefreshFactor = 10;
        batteryMonitor.setArguments(testing, useRefreshThreshold,dispatchThreshold, maxRefreshFactor);

        String packageName = getApplicationContext().getPackageName();
        // Scoped to the package name, so only broadcasts with this exact action refresh the
        // banner.
        final String dfuDoneAction = packageName + ".SoftwareUpdate";
        try {
            registerReceiver(firmwareUpdateReceiver, new IntentFilter(dfuDoneAction));
        } catch (Exception e) {
            // Registration failures are logged instead of thrown, so the activity still opens
            // without the receiver.
            Logger.logError(e, Logger.builder("launchCheckFirmwareUpdate.Exception = "), "HOM010(MainHome)");
        }

        refreshFirmwareUpdateStatus();

        Intent mainServiceIntent = new Intent(this, MainService.class);
        bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);

        buttonFwUpdate.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped in try because unregistering a receiver that never registered throws.
            unregisterReceiver(firmwareUpdateReceiver);
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("cancelCheckFirmwareUpdate.Exception = "), "HOM010(MainHome)");
        }
        if (refreshController != null) {
            refreshController.dispose();
            refreshController = null;
        }
        if (batteryMonitor != null) {
            batteryMonitor.stop();
            batteryMonitor = null;
        }
        // Only cleaned up when still bound; after onServiceDisconnected these listeners are not
        // removed here.
        if (mainService != null) {
            mainService.removeConnectionStatusListener(connectionListener);
            mainService.getReminderHelper().setEnableCache(false);
            mainService.getReminderHelper().valuesByKey.clear();
            mainService.getReminderHelper().removeListener(cacheUpdateListener);
        }
        // Unbinding happens after the cleanup above, which still needs mainService.
        unbindService(mainServiceConnection);
        super.onDestroy();
    }

    public BroadcastReceiver firmwareUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions from the refresh are logged so a broadcast cannot crash the activity.
                HomeActivity.this.refreshFirmwareUpdateStatus();
            } catch (Exception e) {
                Logger.logError(e, Logger.builder("mFirmwareUpdateReceiver.onReceive.Exception = "), "HOM010(MainHome)");
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        WatchConfig config = WatchConfig.defaults;
        // The settings menu is inflated only when Settings is not already a home tile, so there
        // are never two routes to it.
        if (!config.homeScreenFeatures.contains("Settings")) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // findItem returns null when the menu was not inflated, hence the check.
        MenuItem item = menu.findItem(R.id.pref_btn);
        if (item != null) {
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.pref_btn) {
            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainService != null) {
            // Polling stops while paused; onResume restarts the battery polling.
            mainService.getReminderHelper().stopPolling();
        }
        if (batteryMonitor != null) {
            batteryMonitor.stopPolling();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller relaunches only when bound; before the binding completes, the first
        // launch happens in onServiceConnected.
        if (mainService != null) {
            if (refreshController != null) {
                refreshController.launch();
            }

            refreshFirmwareUpdateStatus();
        }
        if (batteryMonitor != null) {
            batteryMonitor.schedulePollNormal();
        }
    }
}
