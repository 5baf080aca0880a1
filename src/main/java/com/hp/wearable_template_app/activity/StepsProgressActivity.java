/*
 * Shows the daily step count, goal and day, week or month progress tabs, fed by the main service.
 * When the service binds, the connection registers listeners on the service, its polling task and
 * its step data manager, starts polling and shows the selected tab. Three broadcast receivers on
 * the application context handle connection changes, new activity data and the midnight alarm:
 * they restart or stop polling and post refreshes. Most UI changes are posted through
 * runOnUiThread as small task objects that receive this activity or one of its listeners. Polling
 * stops in onPause and restarts in onResume, and onDestroy removes every listener and receiver.
 */
package com.hp.wearable_template_app.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.settings.AppUtils;
import app.ble.callback.FlagListener;
import app.activitydownload.TaskListener;
import app.sync.DurationListener;
import app.sync.StepDataManager;
import app.sync.ServiceStateListener;
import app.activity.callbacks.StepsRefreshRunnable;
import app.activity.callbacks.StepsDelayedUpdate;
import app.activity.callbacks.StepsInvalidateTask;
import app.activity.callbacks.StepsCountDisplayTask;
import app.activity.callbacks.StepsGoalDisplayTask;
import app.activity.callbacks.StepsShowEmptyTask;
import app.activity.callbacks.StepsButtonClickableRunnable;
import app.activity.callbacks.StepsProgressUpdateRunnable;
import app.activity.callbacks.StepsLastUpdatedRunnable;
import app.activity.callbacks.StepsShowContentRunnable;
import app.activity.callbacks.StepsDataRefreshRunnable;
import app.activity.callbacks.StepsShowProgressRunnable;
import app.activity.callbacks.StepsProgressTask;
import app.activity.callbacks.StepsProgressRefreshTask;
import app.decommission.LocationPermissionActivity;
import app.dialog.GoalDialogFragment;
import app.progress.ProgressListener;
import app.progress.DayProgressFragment;
import app.progress.MonthProgressFragment;
import app.progress.WeekProgressFragment;
import app.location.LocaleHelper;
import app.model.config.WatchPrefs;
import app.util.Logger;

import com.hp.controller.MainService;
import com.hp.ringpiechart.RingPieChart;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.views.ProgressTabsView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StepsProgressActivity extends LocationPermissionActivity implements ProgressTabsView.OnProgressTabCheckedListener, GoalDialogFragment.GoalSelectionListener {
	public final Handler handler = new Handler();
		
	/**
	 * Passed as the count to showStatus when a download ends without success.
	 */
	public static final int DEFAULT_CODE = 0;

	public MainService mainService;
	public ProgressTabsView progressTabs;
	public RingPieChart pieChart;
	public TextView lastUpdatedText;
	public RelativeLayout progressContainer;
	public LinearLayout downloadProgressContainer;
	public LinearLayout downloadFailedContainer;

	public DayProgressFragment dayFragment;
	public MonthProgressFragment monthFragment;
	/**
	 * The tab fragment last shown by showProgressTab; it receives the step data manager.
	 */
	public ProgressListener currentFragment;
	
	/**
	 * Last known step count for today; it is reset to 0 by the midnight receiver and when
	 * updateLastUpdated finds the data is from an earlier day.
	 */
	public long dailySteps = 0;
	/**
	 * Lets the connection receiver ignore broadcasts while paused, so polling is not restarted in
	 * the background.
	 */
	public boolean resumed = false;
	/**
	 * Null until the service connects; onBtnActivityGoalClick checks for this, but
	 * StepsCountCallback and StepsGoalListener use it without a check.
	 */
	public WatchPrefs stepsStore;
	/**
	 * Read by onPrepareOptionsMenu to enable the refresh item; onBtnActivityGoalClick sets it to
	 * false.
	 */
	public boolean refreshEnabled = true;
	
	// ServiceConnection
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			// Any failure here is logged and swallowed, which can leave only some listeners
			// registered.
			try {
				MainService.LocalBinder binder = (MainService.LocalBinder) localBinder;
				mainService = binder.getService();
				mainService.addConnectionStatusListener(stateListener);
				mainService.getPollingTask().addListener(syncCallback);
				mainService.getReminderHelper().addListener(stepsListener);
				mainService.getReminderHelper().startPolling(10000L);
				
				// Application prefrences
				WatchPrefs prefs = new WatchPrefs(getApplicationContext());
				prefs.loadPreferences();
				stepsStore = prefs;
				
				// Runs after mainService is set, because showProgressTab returns early without it.
				showProgressTab(progressTabs, progressTabs.getSelectedTab());
				dailySteps = mainService.getReminderHelper().getDailySteps();
				
				refreshView(StepsProgressActivity.this);
							
			} catch (Exception e) {
				Logger.logError(e, Logger.builder("ServiceConnection.Exception = "), "ProgressActivity");
			}		
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mainService = null;
		}
	};

	// Sync call back
	public TaskListener syncCallback = new ActivityDownloadListener();

	/**
	 * Reports download progress and results. "SentWait" shows the polling task's retry count.
	 * "Success" schedules StepsProgressTask after 500 ms. "Failure" shows the content view and any
	 * other status shows the progress view, both with a status count of 0. The view is refreshed
	 * in every case.
	 */
	public final class ActivityDownloadListener implements TaskListener {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		@Override
		public void onProgress(String progress) {
			if (progress.equals("SentWait")) {
				int failureCount = mainService.getPollingTask().retryCount;
				runOnUiThread(new StepsProgressUpdateRunnable(StepsProgressActivity.this, failureCount));
			}			
		}

		@Override
		public void onComplete(String status) {
			if (status.equals("Success")) {
				handler.postDelayed(new StepsProgressTask(this), 500);
			}else {
				if (status.equals("Failure")) {
					runOnUiThread(new StepsShowContentRunnable(StepsProgressActivity.this));
					showStatus(StepsProgressActivity.this, DEFAULT_CODE);
				}else {
					runOnUiThread(new StepsShowProgressRunnable(StepsProgressActivity.this));
					showStatus(StepsProgressActivity.this, DEFAULT_CODE);
				}
			}
			
			refreshView(StepsProgressActivity.this);
		}
	}
	
	// Broadcast receiver to check BT connectivity
	public BroadcastReceiver connectionReceiver = new StepsRefreshHandler();

	/**
	 * Polling follows the connection: it starts when the broadcast reports connected and stops
	 * otherwise. A missing extra counts as disconnected.
	 */
	public final class StepsRefreshHandler extends BroadcastReceiver {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = intent.getBooleanExtra("ConnectionStatusChange", false);
			if (resumed && mainService != null) {
				
				//update polling
				if (connected) mainService.getReminderHelper().startPolling(10000L);
				else mainService.getReminderHelper().stopPolling();
				
				refreshView(StepsProgressActivity.this);
			}
		}
	}
	
	// Broadcast receiver for new activity data
	public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hands the step listener to the refresh task, so new data goes through the same path
			// as polled values.
			runOnUiThread(new StepsProgressRefreshTask(stepsListener));
		}
	};
	
	// MidnightReceiver to reset UI
	public BroadcastReceiver midnightReceiver = new StepsRefresher();

	/**
	 * At midnight, polling stops and StepsDelayedUpdate runs 10000 ms later. The displayed count
	 * is zeroed even when no service is bound.
	 */
	public final class StepsRefresher extends BroadcastReceiver {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (mainService != null) {
				mainService.getReminderHelper().stopPolling();
				handler.postDelayed(new StepsDelayedUpdate(this), 10000);
			}
			dailySteps = 0;
			runOnUiThread(new StepsRefreshRunnable(this));
		}
	}
	
	public StepsCountCallback stepsListener = new StepsCountCallback();

	/**
	 * Receives step values from the step data manager. A value is written back to the manager only
	 * while tracking is enabled and BLE is connected. updateLastUpdated may reset the count to 0
	 * for stale data before the refresh is posted.
	 */
	public final class StepsCountCallback implements DurationListener {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		public void onValue(long value) {
			dailySteps = value;

			if(stepsStore.activityTrackingEnabled && mainService.isBleConnected()){
				mainService.getReminderHelper().setDailySteps(dailySteps);
			}

			updateLastUpdated();

			runOnUiThread(new StepsProgressRefreshTask(this));	
		}
	}
	
	public ServiceStateListener connectionListener = new StepsGoalListener();

	/**
	 * Removes itself from the device manager's sync listeners on the first state change, then
	 * reloads preferences and redraws the goal.
	 */
	public final class StepsGoalListener implements ServiceStateListener {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		public void onStateChanged(boolean isConnected) {
			if (mainService != null) {
				mainService.getDeviceManager().removeSyncListener(this);
			}
			
			stepsStore.loadPreferences();
			runOnUiThread(new StepsGoalDisplayTask(this));
		}
	}

	public FlagListener stateListener = new ButtonOwner();

	/**
	 * Forwards the service's connection flag to a UI task that sets whether buttons can be
	 * clicked.
	 */
	public final class ButtonOwner implements FlagListener {
		public final StepsProgressActivity activity = StepsProgressActivity.this;

		public void onFlag(boolean flag) {			
			runOnUiThread(new StepsButtonClickableRunnable(this, flag));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_steps_progress);
		
		String title = getString(R.string.activity_screens_titletext);
		AppUtils.setupToolbar(this, title, null, true);
		
		LinearLayout contentView = (LinearLayout) this.findViewById(R.id.container_activity_content_view);
		LayoutInflater child = this.getLayoutInflater();
		// The partial layout is inflated into the content container first, so the findViewById
		// calls below can reach the views it holds.
		contentView.addView(child.inflate(R.layout.partial_steps_progress, null));
		
		this.lastUpdatedText = (TextView) findViewById(R.id.text_view_last_updated_time);
		this.progressContainer = (RelativeLayout) findViewById(R.id.container_activity_progress);
		this.downloadProgressContainer = (LinearLayout) findViewById(R.id.container_download_progress);
		this.downloadFailedContainer = (LinearLayout) findViewById(R.id.container_download_failed);
		this.pieChart = (RingPieChart) findViewById(R.id.pie_chart_progress);
		this.progressTabs = (ProgressTabsView) findViewById(R.id.progress_tabs);
		
		// Bound on the application context to match the unbind in onDestroy; receivers listen for
		// the package name plus a fixed suffix.
		getApplicationContext().bindService(new Intent(this, MainService.class), this.serviceConnection, BIND_AUTO_CREATE);

		getApplicationContext().registerReceiver(this.connectionReceiver,
				new IntentFilter(getApplicationContext().getPackageName() + ".ConnectionStatusChange"));
		getApplicationContext().registerReceiver(this.dataReceiver,
				new IntentFilter(getApplicationContext().getPackageName() + ".ActivityDataAvailable"));
		getApplicationContext().registerReceiver(this.midnightReceiver,
				new IntentFilter(getApplicationContext().getPackageName() + ".MidNightAlarm"));
		
		this.progressTabs.setOnProgressTabCheckeChangeListener(this);

	}
	
	//Inflate the menu; this adds items to the action bar if it is present.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_steps_progress, menu);
		return true;
	}
	
	public void onDestroy() {
		// Everything is inside one try, so a failure such as an unregistered receiver skips the
		// remaining cleanup, but super.onDestroy still runs.
		try {
			if (mainService != null) {
				mainService.removeConnectionStatusListener(stateListener);
				
				mainService.getDeviceManager().removeSyncListener(connectionListener);
				mainService.getReminderHelper().stopPolling();
				mainService.getReminderHelper().removeListener(stepsListener);
				mainService.getPollingTask().removeListener(syncCallback);
			}
			
			getApplicationContext().unregisterReceiver(this.connectionReceiver);
			getApplicationContext().unregisterReceiver(this.dataReceiver);
			getApplicationContext().unregisterReceiver(this.midnightReceiver);
			
			getApplicationContext().unbindService(this.serviceConnection);
		} catch (Exception e) {
			Logger.logError(e, Logger.builder("onDestroy.Exception = "), "ProgressActivity");
		} 
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			//when refresh item is selcted
			case R.id.action_refresh:				
				// Stopping before starting restarts polling from scratch instead of adding a
				// second schedule.
				if (mainService != null) {
					mainService.getReminderHelper().stopPolling();	
					mainService.getReminderHelper().startPolling(10000L);
				}
				runOnUiThread(new StepsInvalidateTask(this));				
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void onPause() {
		resumed = false;
	
		if (mainService != null) {
			mainService.getReminderHelper().stopPolling();
		}
		
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.action_refresh);
		refreshItem.setEnabled(this.refreshEnabled);
		
		return true;
	}
	
	public void onResume() {
		super.onResume();
		resumed = true;
		if (mainService != null) {
			mainService.getReminderHelper().startPolling(10000L);
		}

	}
	
	
	/**
	 * Moves back one month with year wrap: month 1 of year Y becomes month 12 of Y−1.
	 */
	public void onClickPreviousMonth(View view) {
		if (this.monthFragment != null) {
			if (--this.monthFragment.displayMonth < 1) {
				this.monthFragment.displayMonth = 12;
				this.monthFragment.displayYear--;
			}
			this.monthFragment.refreshMonth();
		}
	}
	
	/**
	 * Moves forward one month with year wrap: month 12 becomes 13, which is over 12, so it becomes
	 * month 1 of year Y+1.
	 */
	public void onClickNextMonth(View view) {
		if (this.monthFragment != null) {
			if (++this.monthFragment.displayMonth > 12) {
				this.monthFragment.displayMonth = 1;
				this.monthFragment.displayYear++;
			}
			this.monthFragment.refreshMonth();
		}
	}
	
	// Fragment
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the day fragment is saved, and only if it is currently attached.
		if (this.dayFragment != null && this.dayFragment.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "mProgressDayFragment", this.dayFragment);
		}
	}

	/**
	 * Replaces the content with a new fragment for the tab: ordinal 0 is day, 1 is week, 2 is
	 * month. The current step count from the manager is passed as the "DAILY_STEPS" argument. The
	 * day and month fragments are kept in fields so the month arrows and state saving can reach
	 * them.
	 */
	public void showProgressTab(View view, ProgressTabsView.ProgressTab tab) {
		if (mainService == null) return;
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		Bundle data = new Bundle();
		if(mainService!=null){
		 dailySteps = mainService.getReminderHelper().getDailySteps();
		}
		data.putLong("DAILY_STEPS", dailySteps); //Update the current step count to Tabs. 
				
		// tabs in order: day, week, month
		switch (tab.ordinal()) {
		case 0:
			this.dayFragment = new DayProgressFragment();
			this.dayFragment.setArguments(data);
			transaction.replace(R.id.container_progress_content, this.dayFragment);
			currentFragment = this.dayFragment;			
			break;
		case 1:
			WeekProgressFragment weekFragment = new WeekProgressFragment();
			weekFragment.setArguments(data);
			transaction.replace(R.id.container_progress_content, weekFragment);
			currentFragment = weekFragment;
			break;
		case 2:
			this.monthFragment = new MonthProgressFragment();
			this.monthFragment.setArguments(data);
			transaction.replace(R.id.container_progress_content, this.monthFragment);
			currentFragment = this.monthFragment;
			break;
		}
				
		// The fragment is given the step data manager before the transaction commits.
		currentFragment.setManager(this.mainService.getReminderHelper());
		transaction.commit();
	}


	public static void refreshView(StepsProgressActivity activity) {
		activity.runOnUiThread(new StepsInvalidateTask(activity));
	}

	/**
	 * Posts a status update with the given count on the UI thread.
	 */
	public static void showStatus(StepsProgressActivity activity, final int count) {
		activity.runOnUiThread(new StepsProgressUpdateRunnable(activity, count));
	}

	/**
	 * Labels the last step update. A time from today is shown as a clock time in the user's 12- or
	 * 24-hour format. Any other day is shown as "MMM dd" and the steps are zeroed both here and in
	 * the manager. For example, data last updated at 23:50 and read the next morning has a
	 * different day of month, so it shows the date and a count of 0.
	 */
	public final void updateLastUpdated() {
		StepDataManager manager = mainService.getReminderHelper();
		manager.getDailySteps();
		long lastUpdated = manager.stepsUpdatedTime;

		Calendar lastCalendar = Calendar.getInstance();
		Calendar currentCalendar = Calendar.getInstance();
		lastCalendar.setTimeInMillis(lastUpdated);
		String dateText = null;
		
		LocaleHelper localiser = LocaleHelper.getInstance();
		
		if (lastCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
				&& lastCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
				&& lastCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
			dateText = localiser.formatTime(lastCalendar.getTime(), stepsStore.clockFormat24H);
		}else {
			dateText = new SimpleDateFormat("MMM dd").format(lastCalendar.getTime());
			dailySteps = 0; // reset steps as this is a previous date
			mainService.getReminderHelper().currentSteps = 0;
		}
		
		final String labelText = dateText;
		runOnUiThread(new StepsLastUpdatedRunnable(this, labelText));
	}
		
	/**
	 * With tracking enabled and BLE connected, this opens the goal dialog pre-filled with the
	 * stored goal truncated to int, sharing this handler. Otherwise it refreshes the last-updated
	 * label and disables refresh. invalidateOptionsMenu makes onPrepareOptionsMenu run again.
	 */
	public void onBtnActivityGoalClick(View view) {
		if (mainService == null || stepsStore == null) return;
		stepsStore.loadPreferences();
		if(stepsStore.activityTrackingEnabled && mainService.isBleConnected()) {
			// Application prefrences
			stepsStore.loadPreferences();
			int currentGoal = (int)stepsStore.dailyGoalStep;
			
			GoalDialogFragment fragment = new GoalDialogFragment();
			Bundle data = new Bundle();
			data.putInt("Current_Goal", currentGoal);
			fragment.setArguments(data);
			fragment.handler = handler;
			fragment.show(getSupportFragmentManager(), "GoalTracker_fragment");
		}else if(mainService != null) {
			updateLastUpdated();
			refreshEnabled = false;
			invalidateOptionsMenu();
		}
	}
	
	@Override
	public void onGoalSelected(int goal) {
		if (mainService != null) {
			runOnUiThread(new StepsCountDisplayTask(this, goal));
		}	
	}
	
	public void onRetryClick(View view) {
		// Runs only if the polling task accepts the retry. It then shows the new retry count and
		// the empty state, and reloads data after 250 ms.
		if (mainService != null && mainService.getPollingTask().retry()) {
			int pollCount = this.mainService.getPollingTask().retryCount;
			runOnUiThread(new StepsProgressUpdateRunnable(StepsProgressActivity.this, pollCount));
			runOnUiThread(new StepsShowEmptyTask(StepsProgressActivity.this));
			handler.postDelayed(new StepsDataRefreshRunnable(StepsProgressActivity.this), 250);
		}
	}

}
