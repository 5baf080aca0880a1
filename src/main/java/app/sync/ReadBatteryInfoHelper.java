/*
 * Polls a watch's battery status on a private HandlerThread. setupStart creates the thread and
 * handler, registers connection and battery listeners with the MainService and schedules the first
 * poll, and stop undoes all of this. Each battery reply chooses the next poll delay through
 * scheduleNext and posts the new state and level to the handler as a StateUpdateRunnable. A
 * connect event restarts polling at the normal interval. The interval settings and the battery
 * state are written under lock.
 */
package app.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.ble.callback.BatteryListener;
import app.ble.callback.DeviceListener;
import app.ble.callback.FlagListener;
import app.device.command2.BatteryInfo;
import app.model.config.WatchConfig;
import app.status.WatchFailure;
import app.util.Logger;
import com.hp.controller.MainService;

public class ReadBatteryInfoHelper {
    /**
     * Accepts delays in milliseconds from one second to one hour inclusive, so 1000 and 3600000
     * pass while 999 and 3600001 fail. postPoll and setArguments both check it, so no out-of-range
     * delay is ever stored or scheduled.
     */
    public static boolean isValidInterval(int aInterval) {
        return (1000 <= aInterval) && (aInterval <= 3600 * 1000);
    }

    public interface Callback {
        void onUpdate(
            BatteryState aBatteryState,
            int aBatteryLevel,
            long aTime
        );
    }

    /**
     * resetState sets NotAvailable. Loading is posted on connect and for a failed or unknown
     * reply, and the last four states map from reply status codes 0 to 3.
     */
    public enum BatteryState {
        NotAvailable,
        Loading,
        NormalUse,
        Charging,
        Damaged,
        Calculating;

        BatteryState() {
        }
    }

    // Main Logic
    public final Object lock = new Object();
    /**
     * The thread and handler exist only between setupStart and stop. The lock above guards
     * mainService, callback, the interval arguments and the state fields where they are written.
     */
    public HandlerThread thread = null;
    public Handler handler = null;
    public MainService mainService = null;
    public Callback callback = null;
    // Argument
    public int normalInterval = 1000;
    /**
     * By default the first poll comes after one second (above), the next after one hour following
     * a good reply, and retries one second apart, up to 10 of them.
     */
    public int chargingInterval = 3600 * 1000;
    public int retryInterval = 1 * 1000;
    public int maxRetries = 10;
    // State
    public BatteryState state;
    /**
     * resetState sets these to NotAvailable, 0, 0 and 0. isReadyForFirmwareUpdate and isCharging
     * read state and level.
     */
    public int level;
    public long lastUpdateTime;
    public int retryCount;
    public ReadBatteryInfoHelper(Callback aCallback) {
        super();
        synchronized (lock) {
            this.callback = aCallback;
        }
    }

//  Listener:

    public FlagListener stateListener = new ConnectivityListener(this);
    /**
     * On each connection the pending poll is moved to the normal interval and Loading is posted
     * with level 0.
     */
    public DeviceListener controllerListener = new DeviceListener() {
        @Override
        public void onReady() {

        }

        @Override
        public void onConnected(boolean aActiveReconnection) {
            schedulePollNormal();
            postState(ReadBatteryInfoHelper.this, BatteryState.Loading, 0);
        }

        @Override
        public void onPaired(boolean aPaired) {
        }

        @Override
        public void onDeviceError(WatchFailure aFailure, int aCommandCode) {

        }
    };
    /**
     * Every poll in this class is scheduled through postPoll, which first removes this runnable,
     * so only one poll is pending at a time.
     */
    public Runnable pollRunnable = new StatusCheckRunnable(this);
    public BatteryListener batteryListener = new BatteryListener() {
        @Override
        public void onBattery(BatteryInfo aBatteryInfo) {

            String.format(
                "%s = %s",
                "mBatteryInfoListener.onReceive",
                aBatteryInfo
            );

            // Status 0, 1 and 2 are good reads that keep the level and wait the full charging
            // interval. Status 3, any other code and a reply that is not ok all take the retry
            // path with level 0.
            if (aBatteryInfo.ok) {
                switch (aBatteryInfo.status) {
                case 0:
                    // Normal Use.
                    scheduleNext(true);
                    postState(ReadBatteryInfoHelper.this, BatteryState.NormalUse, aBatteryInfo.level);
                    break;
                case 1:
                    // Charging.
                    scheduleNext(true);
                    postState(ReadBatteryInfoHelper.this, BatteryState.Charging, aBatteryInfo.level);
                    break;
                case 2:
                    // Damaged.
                    scheduleNext(true);
                    postState(ReadBatteryInfoHelper.this, BatteryState.Damaged, aBatteryInfo.level);
                    break;
                case 3:
                    // Calculating.
                    scheduleNext(false);
                    postState(ReadBatteryInfoHelper.this, BatteryState.Calculating, 0);
                    break;
                default:
                    scheduleNext(false);
                    postState(ReadBatteryInfoHelper.this, BatteryState.Loading, 0);
                }
            } else {
                scheduleNext(false);
                postState(ReadBatteryInfoHelper.this, BatteryState.Loading, 0);
            }
        }
    };

    /**
     * On success it records the time, clears the retry count and waits chargingInterval. On
     * failure it waits retryInterval until the count passes maxRetries, then resets the count and
     * falls back to chargingInterval. With the defaults, failures 1 to 10 retry after one second
     * and the 11th waits an hour.
     */
    public final void scheduleNext(boolean aSucceeded) {
        if (aSucceeded) {
            synchronized (lock) {
                lastUpdateTime = System.currentTimeMillis();
            }
            retryCount = 0;
            postPoll(chargingInterval);
        } else {
            retryCount += 1;
            if (retryCount <= maxRetries) {
                postPoll(retryInterval);
            } else {
                retryCount = 0;
                postPoll(chargingInterval);
            }
        }
    }

    /**
     * Returns false and drops the update when no handler exists, as before setupStart or after
     * stop. Otherwise the update runs on the helper thread.
     */
    public static boolean postState(
        final ReadBatteryInfoHelper aHelper,
        final BatteryState aBatteryState,
        final int aBatteryLevel
    ) {

        Handler localHandler = aHelper.handler;
        if (localHandler == null) {
            return false;
        }

        localHandler.post(new StateUpdateRunnable(
            aHelper,
            aBatteryState,
            aBatteryLevel
        ));

        return true;
    }

//  Method:

    public boolean isReadyForFirmwareUpdate() {
        // True only while a MainService is set, the watch is Charging and its level reaches the
        // configured minimum for a firmware update. Any exception here is logged and treated as
        // not ready.
        try {
            return null != mainService &&
                (
                    (BatteryState.Charging == state && level >= WatchConfig.defaults.dfuBatteryMinRequiredLevel)
                );
        } catch (Exception exp) {
            Logger.logError(
                exp,
                Logger.builder("isReadyForFirmwareUpdate.Exception = "),
                "ReadBatteryInfoHelper"
            );
        }
        return false;
    }

    public boolean isCharging() {
        return BatteryState.Charging == state;
    }

    /**
     * Cancels the pending poll. Returns false when there is no handler.
     */
    public boolean stopPolling() {
        Handler localHandler = handler;
        if (localHandler == null) {
            return false;
        }

        localHandler.removeCallbacks(pollRunnable);
        return true;
    }

    /**
     * Refuses a missing handler or a delay outside isValidInterval. Removing the runnable first
     * replaces any earlier schedule, so posting 1000 while a 3600000 poll is pending leaves only
     * the one-second poll.
     */
    public final boolean postPoll(int aDelayMillis) {

        Handler localHandler = handler;
        if (
            (null == localHandler) ||
                !isValidInterval(aDelayMillis)
        ) {
            return false;
        }

        localHandler.removeCallbacks(pollRunnable);
        localHandler.postDelayed(
            pollRunnable,
            aDelayMillis
        );
        return true;
    }

    public final void resetState() {
        synchronized (lock) {
            state = BatteryState.NotAvailable;
            level = 0;
            lastUpdateTime = 0;
            retryCount = 0;
        }
    }

    public boolean schedulePollNormal() {
        return postPoll(normalInterval);
    }

    /**
     * Checks each argument on its own and stores every valid one even when others fail, returning
     * true only if all four pass. maxRetries must lie in 1..10. For example, (500, 60000, 2000, 3)
     * keeps the old normal interval, stores the other three values and returns false.
     */
    public boolean setArguments(int aNormalInterval, int aChargingInterval, int aRetryInterval, int aMaxRetries) {
        boolean localResult = true;

        if (isValidInterval(aNormalInterval)) {
            synchronized (lock) {
                normalInterval = aNormalInterval;
            }
        } else {
            localResult = false;
        }

        if (isValidInterval(aChargingInterval)) {
            synchronized (lock) {
                chargingInterval = aChargingInterval;
            }
        } else {
            localResult = false;
        }

        if (isValidInterval(aRetryInterval)) {
            synchronized (lock) {
                retryInterval = aRetryInterval;
            }
        } else {
            localResult = false;
        }

        if ((1 <= aMaxRetries) && (aMaxRetries <= 10)) {
            synchronized (lock) {
                maxRetries = aMaxRetries;
            }
        } else {
            localResult = false;
        }

        String.format(
            "setArgument(%d, %d, %d, %d)=(%d, %d, %d, %d)=%s",
            aNormalInterval, aChargingInterval, aRetryInterval, aMaxRetries,
            normalInterval, chargingInterval, retryInterval, maxRetries,
            localResult
        );

        return localResult;
    }

    /**
     * Refuses a null service, or a handler that already exists, so a second start without stop
     * fails. The thread is started before getLooper so that the handler can bind to its looper.
     * The listeners are registered before resetState and the first poll, and any exception gives
     * false.
     */
    public boolean setupStart(final MainService aMainService) {
        boolean localResult = false;
        Handler localHandler;

        localParse:
        {
            if ((null == aMainService) || (null != handler)) {
                Log.e("ReadBatteryInfoHelper", "setupStart.(aMainService.null || !mHandler.null)");
                break localParse;
            }

            try {
                thread = new HandlerThread("ReadBatteryInfoHelper");
                thread.start();

                localHandler = new Handler(thread.getLooper());
                handler = localHandler;

                synchronized (lock) {
                    mainService = aMainService;
                }

                aMainService.addConnectionStatusListener(stateListener);
                aMainService.addCreateConnectionListener(controllerListener);

                // Registers batteryListener with request code 14, and stop removes it with the
                // same code.
                aMainService.startBleRequest((byte) 14, batteryListener);

                resetState();
                localResult = schedulePollNormal();
            } catch (Exception exp) {
                Logger.logError(
                    exp,
                    Logger.builder("setupStart.Exception = "),
                    "ReadBatteryInfoHelper"
                );
                localResult = false;
            }
        }

        // Return
        String.format(
            "%s@{%s}=%s",
            "setupStart",
            toString(),
            localResult
        );

        return localResult;
    }

    /**
     * Clears the state and the pending poll, detaches each listener that setupStart added and ends
     * the thread once messages already due are handled. Clearing handler lets setupStart run again
     * and makes postState and postPoll return false.
     */
    public boolean stop() {
        resetState();
        stopPolling();

        if (null != mainService) {
            mainService.removeConnectionStatusListener(stateListener);
            mainService.removeCreateConnectionListener(controllerListener);
            mainService.stopBleRequest(
                (byte) 14,
                batteryListener
            );
        }

        HandlerThread localThread = thread;
        if (null != localThread) {
            localThread.quitSafely();
            thread = null;
            handler = null;
        }

        return true;
    }

    @Override
    public String toString() {
        // The elapsed time prints as now minus lastUpdateTime, so after resetState it shows the
        // whole current time in milliseconds.
        StringBuilder sb = Logger.builder("ReadBatteryInfoHelper");
        return Logger.appendFormatted(
            "@Ctrl(%s, %s, %s); Arg(%d, %d, %d, %s); State(%s, %d, %d, %d/%d);",
            new Object[]{
                thread, handler, mainService,
                normalInterval, chargingInterval, retryInterval, callback,
                state, level,
                System.currentTimeMillis() - lastUpdateTime, retryCount, maxRetries
            },
            sb
        );
    }
}
