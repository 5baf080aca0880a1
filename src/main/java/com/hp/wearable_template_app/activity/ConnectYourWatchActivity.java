/*
 * Runs the watch pairing flow on one screen. It binds to MainService, checks that location is on,
 * then swaps the search, pairing-video and result fragments into R.id.frame_content as the flow
 * moves on. The user picks a watch in the search fragment, onPairRequested asks the service to
 * pair, and DeviceListener callbacks report progress: a connection starts the ReadSysAttHelper
 * read, and its result calls finishSetup. A successful finishSetup writes the watch preferences
 * and notification filter settings, then starts the preference profile download, whose completion
 * shows the success result. The state, scanning and paused fields are shared by all these steps,
 * and onResume redraws the fragment that state names when a pause held a change back.
 */
package com.hp.wearable_template_app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.ProfileConstant;
import com.hp.wearable.tommy.R;

import app.util.Logger;
import app.ble.control.BluetoothStateMonitor;
import app.ble.callback.DeviceListener;
import app.status.WatchFailure;
import app.settings.AppUtils;
import app.notification.NotificationKeys;
import app.notification.NotificationSourceManager;
import app.filter.mode.FilterListMode;
import app.filter.mode.FilterStrictness;
import app.filter.rule.FilterType;
import app.filter.rule.OverrideType;
import app.data.WearablePrefs;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.location.LocaleHelper;
import app.location.ResourceResolver;
import app.sync.AppListManager;
import app.sync.NotificationCategory;
import app.sync.PriorityUpdateTask;
import app.sync.ProximityReading;
import app.sync.ReadSysAttHelper;
import app.activitydownload.ProfileDownloadTask;
import app.activitydownload.TaskListener;
import app.notification.access.NotificationAccessController;
import app.activity.callbacks.BluetoothStateHandler;
import app.activity.callbacks.ConnectWatchReadyRunnable;
import app.activity.callbacks.ConnectWatchResetTask;
import app.activity.callbacks.ConnectWatchVerifyTask;
import app.decommission.LocationPermissionActivity;
import app.pairing.ConnectResultFragment;
import app.pairing.PairingVideoFragment;
import app.pairing.WatchSearchFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ConnectYourWatchActivity extends LocationPermissionActivity implements WatchSearchFragment.WatchSearchListener, ConnectResultFragment.ConnectResultListener {

	public MainService service;
	/**
	 * The screen the flow is on. The show methods and finishSetup set it even while paused, so
	 * onResume can draw the matching fragment later.
	 */
	public ViewState state = ViewState.SEARCHING;
	/**
	 * True once the connected watch read has started or succeeded, and false after a device error
	 * or a failed read. onDestroy keeps the bond only when it is true, and the RESULT branch of
	 * onResume shows success only when it is true.
	 */
	public boolean scanning = false;
	/**
	 * Set in onPause and cleared only in the redraw branch of onResume. While it is true, the show
	 * methods record state but commit no fragment transaction.
	 */
	public boolean paused = false;
	/**
	 * When true, showPairingFragment keeps the back stack instead of clearing it.
	 * showSearchFragment and finishSetup reset it to false.
	 */
	public boolean pendingResult = false;
	/**
	 * Set when the selected watch's model id is not in WatchConfig.defaults.sensorIds. It turns a
	 * failed result into view mode 2 instead of 1.
	 */
	public boolean badModel = false;
	/**
	 * Read from the launching intent's SEARCH_ATTEMPTS extra, 1 when the extra is absent, and
	 * handed to each new search fragment.
	 */
	public int searchAttempts;
	/**
	 * Model id of the chosen watch. It is set on pairing, on retry or when a model is rejected,
	 * but not when a model is accepted. It is passed to the result fragment and to the feature
	 * loader.
	 */
	public short modelId;
	public ReadSysAttHelper scanner;
	public BluetoothStateMonitor btManager;
	public NotificationAccessController helper;
	public WatchSearchFragment searchFragment;
	public PairingVideoFragment pairingFragment;
	/**
	 * Watch chosen in the search fragment. onPairRequested and onRetryClicked read its id and
	 * device address, so onWatchSelected must have run before them.
	 */
	public ProximityReading watch;

	public static final int DEFAULT_VALUE = 0;

	public enum ViewState {
		SEARCHING, PAIRING, RESULT;
	}

	/**
	 * On connect, any bond is removed before the search shows, and the location receiver is
	 * registered on the service; onDestroy unregisters it there. If location is disabled, the user
	 * goes to LocationPermissionRequestActivity in a fresh task and this activity finishes instead
	 * of searching.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;
			service = localBinder.getService();
			service.triggerBondRemoval();
			service.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

			if (!AppUtils.isLocationEnabled(getContentResolver())) {
				Intent intent = new Intent(ConnectYourWatchActivity.this, LocationPermissionRequestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showSearchFragment();
			}
			// The notification access controller gets the service only after the fragment choice
			// above, and it gets it even when finish() has just been called.
			helper.service = service;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clears every copy of the service reference, so the fragments and the controller no
			// longer hold the disconnected service.
			service = null;
			if (searchFragment != null) {
				searchFragment.watchService = null;
			}
			if (pairingFragment != null) {
				pairingFragment.watchService = null;
			}
			helper.service = null;
		}
	};

	public DeviceListener statusListener = new ConnectWatchRunner();

	/**
	 * Receives pairing progress from the service once onPairRequested registers it. The UI work is
	 * posted with runOnUiThread, while onConnected starts the read directly on the calling thread.
	 */
	public final class ConnectWatchRunner implements DeviceListener {
		/**
		 * Gives the UI task classes, which receive the runner, a way back to the activity.
		 */
		public final ConnectYourWatchActivity activity = ConnectYourWatchActivity.this;

		@Override
		public void onDeviceError(WatchFailure error, int code) {
			// Inside these listener methods, "this" is the ConnectWatchRunner, not the activity.
			// The UI tasks receive the runner.
			scanning = false;
			runOnUiThread(new ConnectWatchResetTask(this));
		}

		@Override
		public void onPaired(boolean success) {
			runOnUiThread(new ConnectWatchVerifyTask(this));
		}

		@Override
		public void onConnected(boolean success) {
			scanning = true;
			// scanning is set first, so onDestroy keeps the bond while the read runs. The read's
			// outcome arrives in scanCallback.
			scanner.startup(service, scanCallback, 10_000, 5);
		}

		@Override
		public void onReady() {
			runOnUiThread(new ConnectWatchReadyRunnable(this));
		}
	}

	public BluetoothStateMonitor.StateListener bluetoothCallback = new BluetoothStateHandler(this);

	/**
	 * Handles the outcome of the read started in onConnected. Success goes on to
	 * finishSetup(true). Failure drops the connection, the bond and the service's data, then shows
	 * the error result through finishSetup(false).
	 */
	public ReadSysAttHelper.Callback scanCallback = new ReadSysAttHelper.Callback() {
		@Override
		public void onResult(boolean success) {
			if (success) {
				// Completed scan successfully
				scanning = true;
				finishSetup(true);
			} else {
				if (service != null) {
					service.clearConnection();
					service.triggerBondRemoval();
					service.clearAllData();
				}
				scanning = false;
				finishSetup(false);
			}
		}
	};

	/**
	 * Attached to the profile download in finishSetup. Only completion acts, showing the success
	 * result. onDestroy detaches it.
	 */
	public TaskListener nodeListener = new TaskListener() {
		@Override
		public void onProgress(String result) {
		}

		@Override
		public void onComplete(String result) {
			showResultFragment(true);
		}
	};
	/**
	 * Registered on the service in onServiceConnected. If location is switched off during the
	 * flow, the permission screen replaces this task and the activity finishes.
	 */
	public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!AppUtils.isLocationEnabled(getContentResolver())) {
				Intent permissionIntent = new Intent(context, LocationPermissionRequestActivity.class);
				permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(permissionIntent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_your_watch);
		AppUtils.setupToolbar(this, getString(R.string.pairing_navtitle), null, true);

		scanner = new ReadSysAttHelper();
		helper = new NotificationAccessController(this);

		searchAttempts = getIntent().getIntExtra("SEARCH_ATTEMPTS", 1);

		Intent serviceIntent = new Intent(this, MainService.class); 
		// Binds through the application context. onServiceConnected continues the setup once
		// MainService is up.
		getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		helper.disconnect();
		if (service != null) {
			// With no read running or done and the watch not enabled, the connection and bond made
			// so far are dropped, so leaving the screen does not keep them.
			if (!scanning && !service.isWatchEnabled()) {
				service.clearConnection();
				service.triggerBondRemoval();
			}
			// The listener, the receiver and the connection listener were attached to the service,
			// so they are removed from it here.
			service.getDataTask().removeListener(nodeListener);
			service.unregisterReceiver(locationReceiver);
			service.removeCreateConnectionListener(statusListener);
		}
		getApplicationContext().unbindService(serviceConnection);
		if (scanner != null) {
			scanner.stop();
			scanner = null;
		}
		if (btManager != null) {
			btManager.stop();
			btManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new monitor is created on every resume. The previous one is stopped here, and the last
		// one in onDestroy.
		if (btManager != null) {
			btManager.stop();
		}
		btManager = new BluetoothStateMonitor();
		btManager.start(this, bluetoothCallback);
		if (!btManager.isBluetoothEnabled()) {
			startActivity(new Intent(this, BluetoothOffActivity.class));
		} else if (!helper.tryConnect() && paused) {
			paused = false;
			switch (state) {
			case SEARCHING:
				showSearchFragment();
				break;
			case PAIRING:
				showPairingFragment();
				break;
			case RESULT:
				// In RESULT, a running or finished read shows success again directly. Otherwise
				// finishSetup(false) shows the error or unsupported-model result.
				if (scanning) {
					showResultFragment(true);
				} else {
					finishSetup(false);
				}
				break;
			}
		}
	}

	/* *******************************************************************************************/
	/* METHOD: Fragment */
	/* *******************************************************************************************/

	public final void showSearchFragment() {
		// Without the service nothing changes, not even state.
		if (service == null) {
			return;
		}

		pendingResult = false;
		state = ViewState.SEARCHING;

		// state is already SEARCHING, so onResume redraws the search after the pause.
		if (paused) {
			return;
		}

		// The search starts a fresh flow, so all earlier fragments are popped first.
		clearBackStack();

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		Bundle arguments = new Bundle();
		arguments.putInt("SEARCH_ATTEMPTS", searchAttempts);
		searchFragment = new WatchSearchFragment();
		searchFragment.setArguments(arguments);
		searchFragment.watchService = service;
		transaction.replace(R.id.frame_content, searchFragment);
		transaction.commit();
	}

	public final void clearBackStack() {
		// Pops every entry down to the root, because the name is null and POP_BACK_STACK_INCLUSIVE
		// is set.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The watch is ready: the overlay goes and the pairing view shows, keeping the back stack.
	 */
	public final void completePendingResult() {
		hideLoadingOverlay();
		showPairingFragment();
	}

	/**
	 * Bluetooth went off: the overlay goes and the next resume redraws the search.
	 */
	public final void onBluetoothDisabled() {
		hideLoadingOverlay();
		state = ViewState.SEARCHING;
	}

	public final void showPairingFragment() {
		if (service == null) {
			return;
		}

		state = ViewState.PAIRING;

		if (paused) {
			return;
		}

		// A pending result keeps the earlier entries so back still reaches them; otherwise the
		// pairing view starts a clean stack.
		if (!pendingResult) {
			clearBackStack();
		}

		pairingFragment = new PairingVideoFragment();
		pairingFragment.watchService = service;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.frame_content, pairingFragment);
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Picks the view mode, records RESULT and, unless paused, replaces the content with a
	 * ConnectResultFragment that carries the mode and modelId. Example: success false with
	 * badModel true gives mode 2, and success false with badModel false gives 1.
	 */
	public final void showResultFragment(boolean success) {
		// Create Activity View Mode: 0 = success, 1 = error, 2 = unsupported model
		int mode;
		if (success) {
			mode = 0;
		} else if (!badModel) {
			mode = 1;
		} else {
			mode = 2;
		}

		state = ViewState.RESULT;

		if (paused) {
			return;
		}

		clearBackStack();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// Create Fragment
		Fragment fragment = new ConnectResultFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("VIEW_MODE_SUCCESS", mode);
		arguments.putShort("paired_watch_model_id", modelId);
		fragment.setArguments(arguments);
		transaction.replace(R.id.frame_content, fragment);
		transaction.commit();
	}

	/**
	 * Ends a pairing attempt. Failure only hides the overlay and shows the error result. Success
	 * loads the model features, writes the watch preferences, resets and rebuilds the notification
	 * filters and priorities, then starts the preference profile download. While paused only the
	 * fields change, and onResume later shows success without running the setup below.
	 */
	public final void finishSetup(boolean success) {
		if (service == null) {
			return;
		}

		pendingResult = false;
		state = ViewState.RESULT;

		if (paused) {
			return;
		}

		if (!success) {
			// The attempt is over: as when the watch is ready, the overlay goes.
			hideLoadingOverlay();
			showResultFragment(false);
			return;
		}

		WatchConfig defaults = WatchConfig.defaults;
		// Features are loaded into the shared defaults object for this model and locale before its
		// values are copied into the preferences below.
		defaults.loadWatchFeatures(this, modelId, LocaleHelper.getInstance().isUsLocale());

		// Save watch preferences
		WatchPrefs prefs = new WatchPrefs(getApplicationContext());
		// A watch the service does not yet report as paired gets the model defaults, and an
		// already paired one keeps its stored settings. savePreferences writes both cases back.
		if (!service.isWatchPaired()) {
			// Default preferences
			prefs.needSyncToWatch = false;
			prefs.hasUploaded = false;
			prefs.lastChangeTime = 0L;
			prefs.notificationEnabled = true;
			prefs.dndEnabled = defaults.dndEnabled;
			prefs.dndStartHour = defaults.dndStartHour;
			prefs.dndStartMinute = defaults.dndStartMinute;
			prefs.dndEndHour = defaults.dndEndHour;
			prefs.dndEndMinute = defaults.dndEndMinute;
			prefs.brightness = defaults.brightnessValue;
			prefs.dateFormatMetric = false;
			prefs.clockFormat24H = prefs.resolveClockFormat(defaults.clockFormat);
			prefs.activityTrackingEnabled = defaults.activityTrackingEnabled;
			prefs.dailyGoalStep = defaults.dailyGoalValue;
		} else {
			// Retrieve existing settings
			prefs.loadPreferences();
		}

		// Reapply preferences
		prefs.savePreferences();

		// Notification Settings
		NotificationCategory others = NotificationCategory.Others;
		NotificationCategory social = NotificationCategory.Social;
		NotificationCategory email = NotificationCategory.Email;
		NotificationCategory messaging = NotificationCategory.Messaging;
		ArrayList<NotificationCategory> enabledCategories = new ArrayList<>();
		ArrayList<NotificationCategory> watchCategories = new ArrayList<>();
		// Limerick One or Tralee models enable only incoming calls and add messaging to the watch
		// categories. Other models enable all calls and messaging. Favorites, email, social and
		// others join the watch list for every model.
		if (AppUtils.isLimerickOneOrTralee(modelId)) {
			enabledCategories.add(NotificationCategory.IncomingCall);
			watchCategories.add(messaging);
		} else {
			enabledCategories.add(NotificationCategory.AllCall);
			enabledCategories.add(messaging);
		}
		watchCategories.add(NotificationCategory.Favorites);
		watchCategories.add(email);
		watchCategories.add(social);
		watchCategories.add(others);

		// Apply settings
		AppListManager appListManager = AppListManager.getInstance(this);
		// The listener store is reset and filter slots 0 and 1 are cleared before any rule is
		// added.
		appListManager.listenerStore.reset();
		appListManager.callTypes = enabledCategories;
		service.clearFilter(0);
		service.clearFilter(1);
		appListManager.appContext.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("call_surrogate_enabled", true).apply();
		appListManager.appContext.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("sms_surrogate_enabled", true).apply();

		// Map a package name or notification key to a category or priority, stored as decimal
		// strings. HashMap.put overwrites, so a package found in several lists takes the value of
		// the last loop that holds it. Example: a package in both the dialer and social lists ends
		// with category 11.
		HashMap<String, String> categoryMap = new HashMap<>();
		HashMap<String, String> priorityMap = new HashMap<>();
		for (String packageName : NotificationSourceManager.getInstance().getDialerPackages(appListManager.appContext)) {
			categoryMap.put(packageName, Integer.toString(2));
			priorityMap.put(packageName, Integer.toString(3));
		}
		for (String packageName : NotificationSourceManager.getInstance().getSmsPackages(appListManager.appContext)) {
			categoryMap.put(packageName, Integer.toString(6));
			priorityMap.put(packageName, Integer.toString(3));
		}
		for (String packageName : NotificationSourceManager.getInstance().getMessengerPackages(appListManager.appContext)) {
			categoryMap.put(packageName, Integer.toString(6));
			priorityMap.put(packageName, Integer.toString(3));
		}
		for (String packageName : NotificationSourceManager.getInstance().getEmailPackages(appListManager.appContext)) {
			categoryMap.put(packageName, Integer.toString(3));
			priorityMap.put(packageName, Integer.toString(3));
		}
		for (String packageName : NotificationSourceManager.getInstance().getSocialPackages(appListManager.appContext)) {
			categoryMap.put(packageName, Integer.toString(11));
			priorityMap.put(packageName, Integer.toString(3));
		}
		// Packages in the other list get a priority but no category entry.
		for (String packageName : NotificationSourceManager.getInstance().getOtherPackages(appListManager.appContext)) {
			priorityMap.put(packageName, Integer.toString(3));
		}
		// The three notification keys get their own category values. In the priority map, incoming
		// calls alone get 5 and every other entry gets 3.
		categoryMap.put(NotificationKeys.incomingCallKey, Integer.toString(240));
		categoryMap.put(NotificationKeys.missedCallKey, Integer.toString(241));
		categoryMap.put(NotificationKeys.smsKey, Integer.toString(242));
		// Both override types are set to STRICT, with the maps above and default values of 255 for
		// category and 3 for priority.
		appListManager.listenerStore.strictness.put(OverrideType.CATEGORY, FilterStrictness.STRICT);
		appListManager.listenerStore.overrides.put(OverrideType.CATEGORY, categoryMap);
		appListManager.listenerStore.defaultValues.put(OverrideType.CATEGORY, Integer.toString(255));
		priorityMap.put(NotificationKeys.incomingCallKey, Integer.toString(5));
		priorityMap.put(NotificationKeys.missedCallKey, Integer.toString(3));
		priorityMap.put(NotificationKeys.smsKey, Integer.toString(3));
		appListManager.listenerStore.strictness.put(OverrideType.PRIORITY, FilterStrictness.STRICT);
		appListManager.listenerStore.overrides.put(OverrideType.PRIORITY, priorityMap);
		appListManager.listenerStore.defaultValues.put(OverrideType.PRIORITY, Integer.toString(3));

		// Adds one slot-0 filter per watch category, picked by enum ordinal, so reordering
		// NotificationCategory changes which filter each category maps to. Ordinals 0 to 2 share
		// filter 0, and ordinal 8 also disables the contact filter. applyFilterChanges(0) commits
		// them once, after the loop.
		for (NotificationCategory category : watchCategories) {
			switch (category.ordinal()) {
			case 0:
			case 1:
			case 2:
				service.addFilter(0, 0);
				break;
			case 3:
				service.addFilter(0, 1);
				break;
			case 4:
				service.addFilter(0, 2);
				break;
			case 5:
				service.addFilter(0, 3);
				break;
			case 6:
				service.addFilter(0, 4);
				break;
			case 7:
				service.addFilter(0, 5);
				break;
			case 8:
				service.addFilter(0, 6);
				appListManager.listenerStore.filterModes.put(FilterType.CONTACT, FilterListMode.DISABLED);
				break;
			default:
				break;
			}
		}
		service.applyFilterChanges(0);

		// Only forward notifications from the enabled sources
		HashSet<String> whitelist = new HashSet<>();
		// The app's own package is always allowed. Each enabled category adds its sources by
		// ordinal, which again ties this to the enum order; ordinal 3 adds nothing.
		whitelist.add(appListManager.appContext.getPackageName());
		for (NotificationCategory category : enabledCategories) {
			switch (category.ordinal()) {
			case 0:
				whitelist.addAll(NotificationSourceManager.getInstance().getCallKeys());
				break;
			case 1:
				whitelist.add(NotificationKeys.incomingCallKey);
				break;
			case 2:
				whitelist.add(NotificationKeys.missedCallKey);
				break;
			case 4:
				whitelist.addAll(NotificationSourceManager.getInstance().getEmailPackages(appListManager.appContext));
				break;
			case 5:
				whitelist.addAll(NotificationSourceManager.getInstance().getMessengerPackages(appListManager.appContext));
				whitelist.add(NotificationKeys.smsKey);
				break;
			case 6:
				whitelist.addAll(NotificationSourceManager.getInstance().getOtherPackages(appListManager.appContext));
				break;
			case 7:
				whitelist.addAll(NotificationSourceManager.getInstance().getSocialPackages(appListManager.appContext));
				break;
			default:
				break;
			}
		}
		// The set is stored as a whitelist and the whole store is saved before the three sync
		// flags are turned off.
		appListManager.listenerStore.filterSets.put(FilterType.PACKAGE, whitelist);
		appListManager.listenerStore.filterModes.put(FilterType.PACKAGE, FilterListMode.WHITELIST);
		appListManager.listenerStore.save();
		appListManager.appContext.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("filter_change_notification_sync_enabled", false).apply();
		appListManager.appContext.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("listener_change_notification_sync_enabled", false).apply();
		appListManager.appContext.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("connection_change_notification_sync_enabled", false).apply();
		// These updates go to the manager's executor, so they may finish after this method
		// returns. Messaging gets 3 and the other three categories get 1.
		appListManager.executor.execute(new PriorityUpdateTask(appListManager, messaging, 3));
		appListManager.executor.execute(new PriorityUpdateTask(appListManager, email, 1));
		appListManager.executor.execute(new PriorityUpdateTask(appListManager, social, 1));
		appListManager.executor.execute(new PriorityUpdateTask(appListManager, others, 1));

		// Download the preference profile
		service.getDataTask().addListener(nodeListener);
		ProfileDownloadTask dataTask = service.getDataTask();
		ProfileConstant.DataScope scope = ProfileConstant.DataScope.Preference;
		if (!dataTask.isInProgress()) {
			String dataScope = ProfileConstant.parseDataScope(scope);
			// The arguments are set under the task's lock before launchStart. When a download is
			// already running, they are left as they are and no new one starts.
			synchronized (dataTask.lock) {
				dataTask.argOne = null;
				dataTask.argTwo = dataScope;
				dataTask.argThree = null;
			}
			dataTask.launchStart("", 250L);
		}
	}

	@Override
	public void onBackPressed() {
		// Scanning requires back handling
		if (state == ViewState.SEARCHING) {
			if (searchFragment != null) {
				if (searchFragment.isShowingSearch) {
					handleBack();
				} else {
					super.onBackPressed();
				}
			}
		} else {
			handleBack();
		}
	}

	/**
	 * Back from PAIRING returns to the search and drops the connection and bond. Back from RESULT
	 * does the same and also clears the stored address and model id, unless the watch is enabled,
	 * in which case nothing happens. Without the service nothing happens either.
	 */
	public final void handleBack() {
		if (service == null) {
			return;
		}
		switch (state) {
		case SEARCHING:
			// Restart watch scanning
			showSearchFragment();
			break;
		case PAIRING:
			// Return to watch scanning
			showSearchFragment();

			// Clear connection and bond
			service.clearConnection();
			service.triggerBondRemoval();

			break;
		case RESULT:
			if (service.isWatchEnabled()) {
				// Do nothing
			} else {
				// Reset pairing details
				service.clearConnection();
				service.triggerBondRemoval();
				service.dataService.setBtAddress("");
				service.setPairedWatchModelId((short) 0);

				// Return to watch scanning
				showSearchFragment();
			}
			break;
		}
	}

	/* *******************************************************************************************/
	/* METHOD: Search Listener */
	/* *******************************************************************************************/

	@Override
	public void onWatchSelected(ProximityReading watch) {
		// Store details for next steps
		this.watch = watch;

		// Verify selected watch model
		short watchId = watch.getProximityValue();
		// Checks the model id against WatchConfig.defaults.sensorIds one by one; the first match
		// accepts it.
		boolean permitted = false;
		for (short i : WatchConfig.defaults.sensorIds) {
			if (i == watchId) {
				permitted = true;
				break;
			}
		}
		// Cancel if not verified
		if (!permitted) {
			// A rejected model records badModel and its id, so finishSetup(false) shows view mode
			// 2, and a Watch analytics event is logged.
			badModel = true;
			modelId = watch.getProximityValue();
			finishSetup(false);
			Bundle analyticsPayload = new Bundle();
			analyticsPayload.putString("description", "Bad_Model");
			FirebaseAnalytics.getInstance(this).logEvent("Watch", analyticsPayload);
			return;
		}

		// Store the image index for the selected model
		badModel = false;
		// This local modelId shadows the field, which stays unchanged until onPairRequested sets
		// it.
		short modelId = watch.getProximityValue();
		int index = ResourceResolver.getInstance().indexOfCode(modelId);
		WearablePrefs preferencesHelper = service.dataService.databaseHolder.sharedPreferencesHelper;
		// A missing preferences helper or SharedPreferences throws an exception built by Logger
		// instead of skipping the image index.
		if (preferencesHelper == null) {
			throw Logger.createException("DataService", "DataStorage, setWatchImageIndex() mSharedPreferencesHelper is null",
					"DataService DataStorage, setWatchImageIndex() mSharedPreferencesHelper is null");
		}
		SharedPreferences sharedPreferences = preferencesHelper.sharedPreferences;
		if (sharedPreferences == null) {
			throw Logger.createException("DataService",
					"SharedPreferencesHelper, setWatchImageIndex() mSharedPreferences is null",
					"DataService SharedPreferencesHelper, setWatchImageIndex() mSharedPreferences is null");
		}
		// The image index is saved to preferences and also set on the resolver for the running
		// app.
		sharedPreferences.edit().putInt("watchImageIndex", index).apply();
		ResourceResolver.getInstance().setIndex(index);
	}

	@Override
	public void onPairRequested() {
		if (service == null) {
			return;
		}
		showLoadingOverlay();

		// The status listener is registered before pairing is requested, so it is in place for
		// every callback. onDestroy removes it.
		service.addCreateConnectionListener(statusListener);
		modelId = watch.getProximityValue();
		String address = watch.device.getAddress();

		// The model id and address are stored on the service before pairing starts.
		service.setPairedWatchModelId(this.modelId);
		service.dataService.setBtAddress(address);
		service.requestPairing(address);
	}

	/* *******************************************************************************************/
	/* METHOD: Fragment Listener */
	/* *******************************************************************************************/

	@Override
	public void onRetryClicked() {
		if (service == null) {
			return;
		}
		// Repeats the pairing request for the same watch. The status listener from onPairRequested
		// is still registered, so it is not added again.
		showLoadingOverlay();
		modelId = watch.getProximityValue();
		String address = watch.device.getAddress();
		service.setPairedWatchModelId(modelId);
		service.dataService.setBtAddress(address);
		service.requestPairing(address);

	}

	@Override
	public void onNextClicked() {
		// Stores the model id again when the service is bound, then lets the notification access
		// controller connect and finish the activity afterwards.
		showLoadingOverlay();

		if (service != null) {
			service.setPairedWatchModelId(modelId);
		}

		helper.connectAndThen(this::finish);
	}
}
