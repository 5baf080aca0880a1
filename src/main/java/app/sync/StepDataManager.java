/*
 * Keeps the watch step count in memory, in shared preferences and on the month chart. The first
 * DurationListener added starts BLE request 19 with dataListener, and removing the last one stops
 * it; each accepted goal entry goes through updateSteps, which fans out to listeners, and
 * setDailySteps, which persists it with a time. Periodic refreshes come either from a Timer in
 * startPolling, whose ticks are posted to the handler, or from a single delayed Runnable in
 * scheduleRefresh. Daily totals are summed from the activity database over a one-day range, and
 * updateChart turns a month of values into labels and bars posted to the fragment's UI thread.
 */
package app.sync;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import app.ble.callback.GoalEntryListener;
import app.data.DataService;
import app.data.WearablePrefs;
import app.data.constants.ActivityRecordSql;
import app.data.db.ActivityRecordStore;
import app.device.command2.GoalEntry;
import app.model.config.WatchConfig;
import app.model.config.WatchPrefs;
import app.progress.ChartUpdateTask;
import app.progress.MonthProgressFragment;
import app.settings.AppUtils;
import app.util.Logger;
import app.view.ChartLabelView;

import com.hp.controller.MainService;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.views.BarChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class StepDataManager {
    /**
     * Also used as its own lock for adding, removing and iterating listeners.
     */
    public final List<DurationListener> listeners = new ArrayList();
    public ChartHost chartHost;
    public MainService service;
    /**
     * A Handler built without a Looper binds to the constructing thread, so the manager must be
     * created on a thread with a Looper, and every posted refresh runs there.
     */
    public final Handler handler = new Handler();
    public Timer syncTimer;
    /**
     * Holds the one pending delayed refresh, so scheduleRefresh can cancel it before posting
     * another.
     */
    public Runnable refreshTask;
    public static final long REFRESH_RETRY_DELAY = 60000L;
    public long stepsUpdatedTime;
    public long currentSteps = 0L;
    /**
     * Only ever raised, in updateSteps, so it keeps the highest count seen while currentSteps
     * follows the latest.
     */
    public long maxSteps = 0L;
    public GoalEntryListener dataListener = new GoalEntryListener() {
        @Override
        public void onGoalEntry(GoalEntry entry) {
            // Entries with ok false are dropped; an accepted entry's timestamp value goes first to
            // updateSteps, for memory and listeners, then to setDailySteps for storage.
            if (entry.ok) {
                long timestamp = entry.timestamp;
                StepDataManager.this.updateSteps(timestamp);
                StepDataManager.this.setDailySteps(timestamp);
            }
        }
    };
    public boolean enabled = false;
    public Map<String, StepDataManager.ValuesWithTotal> valuesByKey = new HashMap();
    public Set<String> keys = new HashSet();
    public final Object lock = new Object();

    public StepDataManager(MainService service) {
        this.service = service;
    }

    /**
     * Calendar field 2 is MONTH and is zero-based, so January gives 0 + 1 = 1.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(2) + 1;
    }

    /**
     * Calendar field 1 is YEAR.
     */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(1);
    }

    /**
     * An empty list means request 19 is not running yet, so the first listener starts it; a
     * listener already present is not added twice.
     */
    public void addListener(DurationListener listener) {
        if (this.listeners.size() == 0) {
            this.service.startBleRequest((byte)19, this.dataListener);
        }

        synchronized(this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    /**
     * Reloads WatchPrefs on each call and narrows dailyGoalStep to int; defaultSteps is returned
     * only when there is no service.
     */
    public int loadStoredValue(int defaultSteps) {
        if (this.service != null) {
            WatchPrefs s = new WatchPrefs(this.service.getApplicationContext());
            s.loadPreferences();
            int steps = (int)s.dailyGoalStep;
            return steps;
        } else {
            return defaultSteps;
        }
    }

    /**
     * The day is shifted by one, so month 3 with zero-based day 4 gives "3.5".
     */
    public final String formatMonthDay(int month, int day) {
        return String.format("%d.%d", new Object[]{Integer.valueOf(month), Integer.valueOf(day + 1)});
    }

    /**
     * Joins stored count and update time as "steps:time" and splits them back, e.g. 1200 and 5000
     * give "1200:5000", returning 1200 and saving 5000 to stepsUpdatedTime. With no service it
     * returns 0; a missing helper or preferences object throws.
     */
    public long getDailySteps() {
        long steps = 0L;
        String[] split = null;
        if (this.service != null) {
            WearablePrefs prefsHelper = this.service.dataService.databaseHolder.sharedPreferencesHelper;
            if (prefsHelper == null) {
                throw Logger.createException("DataService", "DataStorage, getDailySteps() mSharedPreferencesHelper is null",
                        "DataService DataStorage, getDailySteps() mSharedPreferencesHelper is null");
            }
            SharedPreferences preferences = prefsHelper.sharedPreferences;
            if (preferences == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, getLastUpdatedStepsTime() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper getLastUpdatedStepsTime() mSharedPreferences is null");
            }
            long dailySteps = preferences.getLong("dailySteps", 0L);
            long updatedTime = prefsHelper.sharedPreferences.getLong("dailyStepsUpdatedTime", 0L);
        	split = String.format("%d:%d", new Object[]{Long.valueOf(dailySteps), Long.valueOf(updatedTime)}).split(":");
            steps = Long.parseLong(split[0]);
            this.stepsUpdatedTime = Long.parseLong(split[1]);
            return steps;
        }
        return steps;
    }

    /**
     * The month here goes straight into Calendar.set and so is zero-based, unlike getCurrentMonth.
     * Returns -1 when the query fails and 0 when the service or dataService is missing, so failure
     * and an empty day can be told apart.
     */
    public final long getSumOfStepsByDay(int year, int month, int day) {
        String.format("%s, getSumOfStepsByDay() called", new Object[]{"ActivityUtility"});
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long dateTimeStampInMilliseconds = cal.getTimeInMillis();
        // 86399999 is one day in milliseconds less one, so the two bounds span one 24-hour period
        // from local midnight.
        long millis = dateTimeStampInMilliseconds + 86399999L;
        if (this.service != null && this.service.dataService != null) {
            DataService ds = this.service.dataService;
            ActivityRecordStore store = ds.databaseHolder.activityDbHelper;
            String query = String.format(ActivityRecordSql.sumStepsQuery,
                    new Object[]{Long.valueOf(dateTimeStampInMilliseconds), Long.valueOf(millis)});
            long sum = -1L;
            try {
                Cursor cursor = store.database.rawQuery(query, null);
                // The sum query yields one row, read from column 0 after moving to it.
                cursor.moveToFirst();
                sum = cursor.getLong(0);
                cursor.close();
            } catch (Exception e) {
                Logger.logError(e, Logger.builder("getSumOfStepOfRecordsByDate.Exception = "),
                        "DataService.ActivityRec");
            }
            return sum;
        } else {
            Log.e("MainService", String.format("%s, getSumOfStepsByDay() failed, mDataService not initialized", new Object[]{"ActivityUtility"}));
            return 0L;
        }
    }

    /**
     * Stores the value, raises the maximum if needed, then hands the same value to every listener.
     */
    public final void updateSteps(long steps) {
        this.currentSteps = steps;
        if (steps >= this.maxSteps) {
            this.maxSteps = steps;
        }

        synchronized(this.listeners) {
            // Iterates a copy, so a listener that removes itself in onValue (the lock is
            // reentrant) cannot break the loop.
            for (DurationListener listener : new ArrayList<>(this.listeners)) {
                listener.onValue(steps);
            }

        }
    }

    /**
     * Turns the monthly cache on or off; valuesByKey is kept either way.
     */
    public void setEnableCache(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * When the list becomes empty, request 19 is stopped with the same dataListener that started
     * it.
     */
    public void removeListener(DurationListener listener) {
        synchronized(this.listeners) {
            this.listeners.remove(listener);
            if (this.listeners.size() == 0) {
                this.service.stopBleRequest((byte)19, this.dataListener);
            }

        }
    }

    /**
     * chartHost must be a MonthProgressFragment. The update is posted only when
     * fg.getActivity() is non-null, otherwise nothing is drawn.
     */
    public final void updateChart(int year, int month, StepDataManager.ValuesWithTotal valuesWithTotal) {
        // Without a chartHost nothing is built or drawn.
        if (this.chartHost == null) {
            String.format("%s.sendNotification().NoListenerExisted", new Object[]{"ActivityUtility"});
        } else {
            MonthProgressFragment fg = (MonthProgressFragment)this.chartHost;
            // Colors come from the fragment's resources first and are replaced by the activity's
            // when the fragment is attached.
            int textColor = fg.getResources().getColor(R.color.ui_graph_inactive);
            if (fg.getActivity() != null) {
                textColor = fg.getActivity().getResources().getColor(R.color.ui_graph_inactive);
            }

            ArrayList labels = new ArrayList();

            for(int i = 0; i < valuesWithTotal.values.size(); ++i) {
                long value = ((Long)valuesWithTotal.values.get(i)).longValue();
                String label = "";
                // Only the first, middle and last bars get labels: with 30 values, 30 / 2 = 15
                // minus 1 is index 14, giving labels "1", "15" and "30".
                if (i == 0 || i == Math.round(valuesWithTotal.values.size() / 2) - 1 || i == valuesWithTotal.values.size() - 1) {
                    label = String.valueOf(i + 1);
                }

                labels.add(new ChartLabelView.ChartItem(textColor, value, label));
            }

            WatchConfig defaults = WatchConfig.defaults;
            int dailyGoal = defaults.dailyGoalValue;
            StepDataManager stepManager = fg.stepManager;
            // The scale is 1.2 times the stored goal, e.g. a goal of 10000 gives 12000, leaving
            // headroom above the goal bar.
            float maxValue = (float)(stepManager != null ? stepManager.loadStoredValue(dailyGoal) : dailyGoal) * 1.2F;

            int goal = defaults.dailyGoalValue;
            StepDataManager goalManager = fg.stepManager;
            if (goalManager != null) {
                goal = goalManager.loadStoredValue(goal);
            }

            ArrayList barEntries = new ArrayList();
            int colorInactive = fg.getResources().getColor(R.color.ui_graph_inactive);
            int backgroundColor = fg.getResources().getColor(R.color.ui_accent);
            if (fg.getActivity() != null) {
            	colorInactive = fg.getActivity().getResources().getColor(R.color.ui_graph_inactive);
                backgroundColor = fg.getActivity().getResources().getColor(R.color.ui_accent);
            }

            // A full-height inactive bar at maxValue and an accent bar at the goal, labelled with
            // the formatted goal.
            barEntries.add(new BarChartView.BarEntry(colorInactive, true, "", 5, maxValue));
            barEntries.add(new BarChartView.BarEntry(backgroundColor, false, AppUtils.formatCount(goal), 5, goal));

            int lineGoal = defaults.dailyGoalValue;
            StepDataManager lineManager = fg.stepManager;
            // Same 1.2 times goal as maxValue, so the goal line meets the top of the scale bar.
            final float goalLineY = 1.2F * (float)(lineManager != null ? lineManager.loadStoredValue(lineGoal) : lineGoal);
            if (fg.getActivity() != null) {
                // Chart drawing runs on the UI thread and is dropped when the fragment has no
                // activity.
                fg.getActivity().runOnUiThread(new ChartUpdateTask(fg, year, month, valuesWithTotal, labels, barEntries, goalLineY));
            }

        }
    }

    /**
     * Saves the count together with the current wall-clock time as its update time; with no
     * service nothing is stored, and a missing helper or preferences object throws.
     */
    public void setDailySteps(long steps) {
        if (this.service != null) {
            long rememberTimestamp = (new Date()).getTime();
            WearablePrefs prefsHelper = this.service.dataService.databaseHolder.sharedPreferencesHelper;
            if (prefsHelper == null) {
                throw Logger.createException("DataService", "DataStorage, setDailySteps() mSharedPreferencesHelper is null",
                        "DataService DataStorage, setDailySteps() mSharedPreferencesHelper is null");
            }
            SharedPreferences preferences = prefsHelper.sharedPreferences;
            if (preferences == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, setLastUpdatedStepsTime() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper, setLastUpdatedStepsTime() mSharedPreferences is null");
            }
    		Logger.putLong(preferences, "dailySteps", steps);
    	    Logger.putLong(prefsHelper.sharedPreferences, "dailyStepsUpdatedTime", rememberTimestamp);
        }
    }

    public void startPolling(long intervalMs) {
        if (this.service != null) {
            // Any earlier timer is cancelled first, so only one polls at a time.
            this.stopPolling();
            this.syncTimer = new Timer();
            // First tick runs at once, then every intervalMs; Timer rejects a period of zero or
            // less with IllegalArgumentException.
            this.syncTimer.schedule(new RefreshTimerTask(), 0L, intervalMs);
        }
    }

    /**
     * Posts the next step-count refresh (command 19) after delayMs. A refresh still pending is
     * replaced, so only one waits at a time.
     */
    public void scheduleRefresh(long delayMs) {
        if (this.refreshTask != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }
        this.refreshTask = new RefreshScheduleTask(this);
        this.handler.postDelayed(this.refreshTask, delayMs);
    }

    /**
     * Delay before a refresh is tried again when the watch was not connected or tracking was off.
     */
    public long getRefreshDelay() {
        return REFRESH_RETRY_DELAY;
    }

    /** One tick of the polling timer. */
    public class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            StepDataManager.this.handler.post(new TimerRefreshTask(this));
        }

        public StepDataManager getOwner() {
            return StepDataManager.this;
        }
    }

    public void stopPolling() {
        if (this.syncTimer != null) {
            // A cancelled Timer cannot be rescheduled, so it is cleared and startPolling makes a
            // new one.
            this.syncTimer.cancel();
            this.syncTimer = null;
        }

    }

    public interface ChartHost {
    }

    /**
     * Inner class, so an instance needs an enclosing StepDataManager; updateChart draws one bar
     * per value and passes total along unchanged.
     */
    public class ValuesWithTotal {
        public List<Long> values;
        public long total;

        public ValuesWithTotal(List<Long> values, long total) {
            this.values = values;
            this.total = total;
        }
    }
}
