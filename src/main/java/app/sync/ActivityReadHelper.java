/*
 * Reads activity records from the watch one entry at a time over BLE request 20, stores each
 * non-empty entry as an ActivityRecordDto, and reports the outcome to the registered
 * ReadResultListeners. A read starts when requestNextRead posts a ReadActivityStarter to the
 * main-looper handler. Each reply reaches activityListener, which cancels the pending timeoutTask,
 * ends the request, and then either posts another ActivityReadTask or ends the sequence. Every
 * ending path, including timeout and exceptions, calls notifyResult and then finishRead, which
 * posts a FlagResetTask on the same handler.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util.Logger;

import app.ble.callback.ActivityEntryListener;
import app.device.command2.ActivityEntry;
import app.model.config.WatchConfig;
import app.request.result.NodeIds;
import app.settings.AppUtils;

import com.hp.controller.MainService;
import com.hp.models.dtos.ActivityRecordDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads activity entries from the watch, stores them and notifies the registered
 * {@link ReadResultListener}s of the result.
 */
public class ActivityReadHelper {

    public MainService service;
    /**
     * Bound to the main looper in the constructor; starters, follow-up reads and flag resets are
     * all posted here, and timeoutTask is cancelled from it.
     */
    public Handler handler;
    public Timer timer;
    public List<ReadResultListener> listeners;
    /**
     * Cleared by timeoutTask when the watch does not answer.
     */
    public boolean reading = false;


    /**
     * Handles one reply per request, so a multi-entry read is a chain of request, reply and a
     * posted ActivityReadTask.
     */
    public ActivityEntryListener activityListener = new ActivityEntryListener() {
        @Override
        public void onActEntry(ActivityEntry daily) {
            try {
                daily.toString();
                // Stop the timeout timer.
                handler.removeCallbacks(timeoutTask);
                // Each reply ends this request-20 registration; if more data remains, a fresh
                // ActivityReadTask starts the next one.
                service.stopBleRequest((byte) 20, activityListener);
                if (daily.ok) {
                    // Store read activity data to database.
                    if (daily.counter != 0) {
                        final ActivityRecordDto record = new ActivityRecordDto();
                        // Multiplies the entry timestamp by 1000, so 1700 becomes 1700000 in the
                        // record.
                        record.setEventTime(daily.timestamp * 1000L);
                        record.setStepCount(daily.counter);
                        record.setAccount(service.getAccessToken().getAccountId());
                        // Builds the device id from two system attributes and
                        // WatchConfig.defaults, so every record from the same watch gets the same
                        // node id.
                        final String nodeId = NodeIds.makeWatchNodeId(service.getSystemAttributeTwo(), service.getSystemAttributeFive(), WatchConfig.defaults);
                        record.setDevice(nodeId);
                        boolean result = service.dataService.saveActivityRecord(record);
                        // A failed insert aborts the whole sequence with failure, and later
                        // entries are not requested.
                        if (!result) {
                            Log.e("ReadActivityEntryHelper", "ReadActivityEntryHelper - Unable to insert activity record to database, stop reading and reset state");
                            notifyResult(false);
                            finishRead();
                            return;
                        }
                    }
                    // Status 0 marks the last entry. Any other status posts another read on the
                    // handler instead of finishing.
                    boolean allDataRead = daily.status == 0;
                    if (allDataRead) {
                        // All data is read.
                        Context context = service.getApplicationContext();
                        // The action is the app package name followed by ".ActivityDataAvailable".
                        // The same intent is sent once directly and once through
                        // AppUtils.sendExplicitBroadcast.
                        Intent intent = new Intent(context.getApplicationContext().getPackageName() + ".ActivityDataAvailable");
                        context.getApplicationContext().sendBroadcast(intent);
                        AppUtils.sendExplicitBroadcast(context, intent);
                        notifyResult(true);
                        finishRead();
                    } else {
                        handler.post(new ActivityReadTask(ActivityReadHelper.this));
                    }
                } else {
                    // Error code 5 ends the read as a success rather than a failure. Every other
                    // error code reports failure.
                    if (daily.errorCode == 5) {
                        notifyResult(true);
                        finishRead();
                    } else {
                        Log.e("ReadActivityEntryHelper", "ReadActivityEntryHelper - Status of activity response is failed, stop reading and reset state");
                        notifyResult(false);
                        finishRead();
                    }
                }
            } catch (Exception e) {
                // An exception anywhere above, including a null access token or service field,
                // still ends the read with failure and a flag reset.
                Logger.logError(e, Logger.builder("mActivityEntryListener.onReceive.Exception = "), "ReadActivityEntryHelper");
                notifyResult(false);
                finishRead();
            }
        }
    };

    public class ActivityReadTimerTask extends TimerTask  {
        @Override
        public void run() {
            // Posts a read on the handler and then posts an HourlyTaskScheduler, so both run on
            // the main looper after this timer thread returns.
            requestNextRead();
            handler.post(new HourlyTaskScheduler(ActivityReadHelper.this));
        }
    }

    /**
     * Only reaches the watch-silence path if activityListener did not remove it first.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Read activity timeout reached.
            Log.e("ReadActivityEntryHelper", "ReadActivityEntryHelper - Read activity timeout reached, Device No Response");
            reading = false;
            service.stopBleRequest((byte) 20, activityListener);
            notifyResult(false);
            finishRead();

        }
    };

    /**
     * The reset is posted rather than run inline, so it runs after the current handler message,
     * such as a reply callback, has returned.
     */
    public final void finishRead() {
        handler.post(new FlagResetTask(this));
    }

    /**
     * Runs synchronously on the caller's thread and skips null entries. An empty or null list
     * notifies nobody.
     */
    public final void notifyResult(boolean success) {
        if (listeners != null && listeners.size() > 0) {
            for (final ReadResultListener listener : listeners) {
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        }
    }

    public ActivityReadHelper(MainService mainService) {
        service = mainService;
        handler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        listeners = new ArrayList<>();
    }

    public void requestNextRead() {
        handler.post(new ReadActivityStarter(this));
    }

    /**
     * Receives true on a finished read, including error code 5, and false on a save failure, other
     * errors, an exception or a timeout.
     */
    public interface ReadResultListener {
        void onResult(boolean success);
    }
}
