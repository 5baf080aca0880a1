package app.ble.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.ble.callback.StatusListener;
import app.status.ResultCode;
import app.util.Logger;

import java.io.File;

/**
 * Base controller for DFU operations
 */
public abstract class DfuBaseController {
    public HandlerThread workThread;                        // Thread for running task
    public Handler workHandler;                             // Handler for thread
    public Activity activity;
    public String address;                                  // Target BLE device address
    public String filePath;                                 // Target firmware file
    public int retryLimit = 3;                              // Current max retry number limit
    public int retryInterval = 20000;                       // Current retry interval delay time
    public boolean retryPending;                            // Current thread processing status
    public int retryCount;                                  // Current count of retry times
    public long lastRetryTime = 0;                          // Last retry time
    public StatusListener listener;                         // Current dfu status listener
    public boolean initReady;                               // Init setup is finished or not
    public ResultCode result;                               // Last result code
    public String resultMessage;                            // Last result message
    public final Object lock = new Object();                // Lock for shared variable
    /**
     * Each run is one attempt. The runnable re-posts itself every retryInterval until the attempt
     * count reaches retryLimit, then stops and sends the stored result.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            long aCurrentTime = System.currentTimeMillis();
            // lastRetryTime starts at 0, so the first run always passes this gate. stopRetry and
            // reset do not clear it, so a relaunch within retryInterval of the previous attempt
            // waits one more full interval.
            if (aCurrentTime - lastRetryTime < retryInterval) {
                getLogTag();
                String.format("mTaskRunnable.TimeCheck(%d-%d<%d).TryLater", aCurrentTime, lastRetryTime, retryInterval);
                workHandler.postDelayed(retryRunnable, retryInterval);
                return;
            }

            boolean aRetryAvail;
            synchronized (lock) {
                retryCount++;
                // The count is taken before the limit check. With the default limit of 3, attempts
                // run when the count becomes 1, 2 and 3; on reaching 4 the retries end.
                aRetryAvail = retryCount <= retryLimit;
            }

            if (aRetryAvail) {
                boolean aIsSuccess = retryTransfer();
                getLogTag();
                String.format("mTaskRunnable.Try(%d/%d)@(%s)=%s"
                        , retryCount, retryLimit, toString(), aIsSuccess);
                if (workHandler == null) {
                    Log.e(getLogTag(), "mTaskRunnable.mWorkHandler.null");
                } else {
                    // The next run is scheduled whether this attempt started a transfer or not.
                    // retryTransfer returning false still uses up one count.
                    workHandler.postDelayed(retryRunnable, retryInterval);
                    // Refresh last retry time
                    lastRetryTime = aCurrentTime;
                }
            } else {
                // Handler callbacks are cleared and counters reset before the result is posted, so
                // no further attempt can follow the final result.
                stopRetry();
                sendResult(result);
            }
        }
    };

    /**
     * Constructor
     */
    public DfuBaseController() {
        try {
            workThread = new HandlerThread(getLogTag());
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("initializeThreadHandler.Exception = "), "DfuCtrl.Base");
        }
        // Every controller starts in the torn-down state, with an empty address and file, no
        // activity or listener, and initReady false. This call runs subclass overrides before
        // subclass fields are initialised.
        teardown();
    }

    /**
     * Check if able to start
     *
     * @return Success or not
     */
    public abstract boolean canStart();

    /**
     * Try to retry
     *
     * @return Success or not
     */
    public abstract boolean retryTransfer();

    /**
     * Try to cleanup
     *
     * @return Success or not
     */
    public abstract boolean cleanup();

    /**
     * Check prerequisites
     *
     * @return Success or not
     */
    public boolean checkPrerequisites() {
        return true;
    }

    /**
     * Register receiver
     *
     * @return Success or not
     */
    public abstract boolean registerReceiver();

    /**
     * Release extras
     *
     * @return Success or not
     */
    public boolean releaseExtras() {
        return true;
    }

    /**
     * Check if able to dispose
     *
     * @return Success or not
     */
    public abstract boolean canDispose();

    /**
     * Get log tag
     * @return Log Tag
     */
    public abstract String getLogTag();

    /**
     * Check if a file is available
     *
     * @param aFilePath Target file path
     * @return Available or not
     */
    public static boolean isValidFilePath(final String aFilePath) {
        // Null or empty paths fail without touching the file system. A directory also fails
        // because it must be a regular file.
        boolean aIsValid = ((aFilePath != null) && !aFilePath.isEmpty());
        if (aIsValid) {
            File aFile = new File(aFilePath);
            aIsValid = aFile.exists() && aFile.isFile();
        }
        return aIsValid;
    }

    /**
     * Config retry settings
     *
     * @param aInterval Interval
     * @param aLimit    Limit count
     */
    public final boolean configRetry(final int aInterval, final int aLimit) {
        // The interval is in milliseconds, from 1 s to 10 min. The limit is from 1 to 100. If
        // either is out of range, both keep their old values.
        boolean aIsValidRetryInterval = (aInterval >= 1000)
                && (aInterval <= 600000);
        boolean aIsValidRetryLimit = (aLimit >= 1)
                && (aLimit <= 100);
        boolean aIsSuccess = aIsValidRetryInterval && aIsValidRetryLimit;
        if (aIsSuccess) {
            retryInterval = aInterval;
            retryLimit = aLimit;
        } else {
            Log.e(getLogTag(), "configRetry.(!isValidRetryInterval || !isValidRetryLimit)");
        }
        return aIsSuccess;
    }

    /**
     * Reset stored values
     *
     * @return Success or not
     */
    public final boolean reset() {
        getLogTag();
        synchronized (lock) {
            result = ResultCode.UndefinedUnknown;
            resultMessage = "";
        }
        // Only the stored result is cleared here. The retry counters are cleared by stopRetry.
        return canStart();
    }

    /**
     * Dispose the controller
     */
    public final boolean dispose() {
        getLogTag();
        boolean aIsSuccess;
        aIsSuccess = canDispose();
        // Both steps always run, and the method reports true only if both succeed. teardown must
        // run while the handler still exists, so stopRetry can remove queued attempts.
        aIsSuccess &= teardown();
        try {
            workThread.quitSafely();
            workThread = null;
            // After this, sendResult, sendProgress and launch only log an error and do nothing.
            workHandler = null;
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("disposeThreadHandler.Exception = "), "DfuCtrl.Base");
        }
        return aIsSuccess;
    }

    /**
     * Launch the retry task
     */
    public final void launch() {
        boolean aIsInitReady;
        synchronized (lock) {
            aIsInitReady = initReady;
        }
        if (aIsInitReady) {
            // Clears any result left from an earlier run, so the result sent at the end reflects
            // only this run's setResult calls.
            reset();
            if (workHandler == null) {
                Log.e(getLogTag(), "launchRun.mWorkHandler.null");
            } else {
                workHandler.post(retryRunnable);
            }
            getLogTag();
            String.format("launchRun()@(%s)", toString());
        } else {
            Log.e(getLogTag(), getLogTag() + ".launchRun.!mIsInitReady");
        }
    }

    /**
     * Stop retrying, clean up, delete the firmware file and clear the settings
     *
     * @return Result of cleanup
     */
    public final boolean teardown() {
        getLogTag();
        // Queued attempts are removed first, so none can start while state is being cleared. An
        // attempt already running is not interrupted.
        stopRetry();
        reset();
        // cleanup runs before activity is cleared below, because the subclass needs the activity
        // to stop its service and unregister its receiver.
        boolean aIsSuccess = cleanup();
        releaseExtras();
        // The path is read before it is cleared further down. The firmware file is deleted on
        // every teardown, including from dispose.
        String aFilePath = filePath;
        if (aFilePath != null && !aFilePath.isEmpty()) {
            File aFile = new File(filePath);
            if (aFile.exists()) {
                aFile.delete();
            }
        }
        synchronized (lock) {
            activity = null;
            listener = null;
            address = "";
            filePath = "";
            initReady = false;
            // After this, setupInit fails until the activity, listener, address and file are set
            // again.
            return aIsSuccess;
        }
    }

    /**
     * Stop retry runnable
     *
     * @return Success or not
     */
    public final boolean stopRetry() {
        Handler aHandler;
        boolean aIsSuccess;
        synchronized (lock) {
            aHandler = workHandler;
            // With no handler, such as after dispose, this returns false and leaves retryPending
            // and retryCount unchanged.
            aIsSuccess = (aHandler != null);
        }
        if (aIsSuccess) {
            if (aHandler == null) {
                Log.e(getLogTag(), "stopRetry.mWorkHandler.null");
            } else {
                aHandler.removeCallbacks(retryRunnable);
            }
            synchronized (lock) {
                retryPending = false;
                retryCount = 0;
            }
        }
        return aIsSuccess;
    }

    /**
     * Send result to the listener
     *
     * @param aResultCode Result code
     */
    public final void sendResult(final ResultCode aResultCode) {
        // Reading the field once into a local keeps a concurrent dispose from nulling it between
        // the check and the post.
        Handler aHandler = workHandler;
        if (aHandler == null) {
            Log.e(getLogTag(), "sendResult.mWorkHandler.null");
        } else {
            // The listener is notified on the work thread, not the caller's thread.
            aHandler.post(new ResultSender(this, aResultCode));
        }
    }

    /**
     * Send progress value to the listener
     *
     * @param aProgress Progress value
     */
    public final void sendProgress(final int aProgress) {
        Handler aHandler = workHandler;
        if (aHandler == null) {
            Log.e(getLogTag(), "sendProgress.mWorkHandler.null");
        } else {
            aHandler.post(new ProgressSender(this, aProgress));
        }
    }

    /**
     * Set result value to be sent later
     *
     * @param aResultCode Result code
     */
    public final void setResult(final ResultCode aResultCode) {
        synchronized (lock) {
            // Stored only. The value is delivered when the retries end, or by a later sendResult
            // call.
            result = aResultCode;
        }
    }

    /**
     * Set parent Activity
     *
     * @param aActivity Target Activity
     * @return Success or not
     */
    public final boolean setActivity(final Activity aActivity) {
        boolean aIsSuccess = (aActivity != null);
        if (aIsSuccess) {
            synchronized (lock) {
                activity = aActivity;
            }
        } else {
            Log.e(getLogTag(), getLogTag() + ".setActivity.aActivity.null");
        }
        return aIsSuccess;
    }

    /**
     * Set address of target BLE device
     *
     * @param aAddress Target device address
     * @return Success or not
     */
    public final boolean setAddress(final String aAddress) {
        // Android accepts only uppercase, colon-separated addresses such as "00:11:22:AA:BB:CC".
        boolean aIsSuccess = BluetoothAdapter.checkBluetoothAddress(aAddress);
        if (aIsSuccess) {
            synchronized (lock) {
                address = aAddress;
            }
        } else {
            Log.e(getLogTag(), getLogTag() + ".setAddress.aAddress.!isValidAddress");
        }
        return aIsSuccess;
    }

    /**
     * Set target firmware file path
     *
     * @param aFilePath Firmware file path
     * @return Success or not
     */
    public final boolean setFile(final String aFilePath) {
        boolean aIsSuccess = isValidFilePath(aFilePath);
        if (aIsSuccess) {
            synchronized (lock) {
                filePath = aFilePath;
            }
        } else {
            Log.e(getLogTag(), getLogTag() + ".setFile.aFilePath.!isValidFilePath");
        }
        return aIsSuccess;
    }

    /**
     * Specify listener to listen the result
     *
     * @param aDfuListener Target DfuListener to be set
     * @return Success or not
     */
    public final boolean setListener(StatusListener aDfuListener) {
        boolean aIsSuccess = (aDfuListener != null);
        if (aIsSuccess) {
            synchronized (lock) {
                listener = aDfuListener;
            }
        } else {
            Log.e(getLogTag(), getLogTag() + ".setListener.aDfuListener.null");
        }
        return aIsSuccess;
    }

    /**
     * From Object
     *
     * @return String to be displayed
     */
    @Override
    public String toString() {
        return String.format("Handler=%s, Retry=(%s, %d/%d, %d), Ready=%s, Activity=%s, Listener=%s, Address=%s, File=%s, Result=(%s, %s)",
                workHandler, retryPending, retryCount, retryLimit, retryInterval,
                initReady, activity, listener, address, filePath, result, resultMessage);
    }

    /**
     * Setup the initialization status
     *
     * @return Success or not
     */
    public final boolean setupInit() {

        synchronized(lock) {
            // The checks short-circuit in order, so registerReceiver runs only if an activity and
            // listener are set and the prerequisites pass. It runs while lock is held.
            initReady = activity != null && listener != null
                    && checkPrerequisites() && registerReceiver();
            getLogTag();
            String.format("setupInit()@(%s)=%s", toString(), initReady);
        }

        return initReady;
    }
}
