/*
 * Reads each attribute type in SysAttribute.validTypes from the watch, one at a time, and stores
 * its value in the system attributes table. startup sets the arguments, starts a HandlerThread,
 * registers attributeListener for replies and schedules pollRunnable. pollRunnable sends a request
 * for the current index and reposts itself as a timeout. attributeListener cancels that timeout
 * when a reply comes, saves an ok value, advances the index and posts the next request. The
 * outcome reaches the Callback through sendResult.
 */
package app.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.database.SQLException;

import app.ble.callback.SysAttributeListener;
import app.ble.control.NormalModeController;
import app.data.DatabaseHolder;
import app.data.db.DeviceStore;
import app.device.command2.SysAttribute;
import app.event.codec.CommandBuilder;
import app.settings.AppUtils;
import app.util.Logger;
import com.hp.controller.MainService;
import com.hp.models.dtos.SystemAttributeDto;

/**
 * Helper to read system attributes.
 **/

public class ReadSysAttHelper {

//  Method:

    public static void sendResult(ReadSysAttHelper aHelper, boolean aResult) {
        // Posts the outcome to the helper thread as a StateForwardRunnable. The result is dropped
        // with a log when there is no handler or when stop has already cleared callback.
        Handler localHandler = aHelper.handler;
        if (null == localHandler) {
            Log.e("ReadSysAttHelper", "sendResult.mHandler.null");
            return;
        }

        Callback localCallback = aHelper.callback ;
        if (null == localCallback) {
            Log.e("ReadSysAttHelper", "sendResult.mCallBack.null");
            return;
        }

        localHandler.post(new StateForwardRunnable(aHelper, aResult));
    }

    /*
     * Data
     */

    public final static int attributeCount = SysAttribute.validTypes.length;
    /**
     * Guards waitingForReply, retryCount and attributeIndex, which both the poll runnable and the
     * reply listener change. attributeCount above is the number of types to read, and an index
     * that reaches it ends the run.
     */
    public final Object lock = new Object();
    public HandlerThread thread;
    public Handler handler;
    public ReadSysAttHelper.Callback callback;
    public MainService mainService;
    /**
     * Both come from startup: retryDelayMs spaces the attempts and maxRetries caps the attempts
     * for one attribute.
     */
    public int retryDelayMs;
    public int maxRetries;
    // State
    public boolean waitingForReply;
    /**
     * waitingForReply (above) is set just before a request is sent and cleared by the first reply,
     * so a reply with no pending request is ignored. retryCount counts attempts for the current
     * attribute, and attributeIndex points into SysAttribute.validTypes.
     */
    public int retryCount;
    public int attributeIndex;
    // Logic
    public Runnable pollRunnable = new Runnable() {
        // Each run counts as one attempt. It reports success once every attribute is read, and
        // failure once retryCount exceeds maxRetries. Otherwise it sends a request for the current
        // attribute when connected and reposts itself after retryDelayMs as the reply timeout.
        // With maxRetries 2, runs 1 and 2 send a request and run 3 reports false.
        @Override
        public void run() {
            ReadSysAttHelper.this.toString();

            boolean localFinished;
            boolean localRetry;
            synchronized (lock) {
                localFinished = attributeIndex >= attributeCount;
                // The pre-increment counts this run before the comparison, so maxRetries 0 fails
                // on the first run.
                localRetry = ++retryCount <= maxRetries;
            }

            if (localFinished) {
                sendResult(ReadSysAttHelper.this, true);
                return;
            }

            if (localRetry) {
                MainService localMainService = mainService;
                if (null == localMainService) {
                    Log.e("ReadSysAttHelper", "mRunnable.mMainService.null");
                } else if (localMainService.isBleConnected()) {
                    // The flag is set before sending so that a quick reply handled on another
                    // thread is still accepted.
                    synchronized (lock) {
                        waitingForReply = true;
                    }
                    MainService localService = mainService;
                    byte localType = SysAttribute.validTypes[attributeIndex];
                    if (null != localService.bleController && localService.isBleConnected()) {
                        SysAttribute localRequest = new SysAttribute(localType);
                        NormalModeController localController = (NormalModeController) localService.bleController;
                        if (localController.isConnected()) {
                            // Encodes the request with command code 21, the same code used to
                            // register attributeListener, and writes it through the GATT
                            // controller.
                            byte[] localPacket = ((CommandBuilder) localController.mCodec).encode((byte) 21, localRequest);
                            localController.mGattController.sendCommand(localPacket);
                        } else {
                            Log.e("NormalModeController", "readSystemAttribute.NotConnected");
                        }
                    } else {
                        Log.e("MainService", "readSystemAttribute.NotConnected");
                    }
                }
            } else {
                sendResult(ReadSysAttHelper.this, false);
                return;
            }

            handler.postDelayed(pollRunnable, retryDelayMs);
        }
    };
    /**
     * Claims the pending request under lock, so each request is handled at most once and a reply
     * with nothing pending returns at once.
     */
    public SysAttributeListener attributeListener = new SysAttributeListener() {
        @Override
        public void onSysAtt(SysAttribute aControllerSysAtt) {
            boolean localTransit;
            synchronized (lock) {
                localTransit = waitingForReply;
                if (localTransit) {
                    waitingForReply = false;
                }
            }

            if (!localTransit) {
                return;
            }

            // Any reply cancels the pending attempt. Only an ok reply gives the next attribute a
            // fresh set of retries.
            handler.removeCallbacks(pollRunnable);

            // retryCount resets only on ok replies, so all not-ok replies for one attribute share
            // its retry budget.
            synchronized (lock) {
                if (aControllerSysAtt.ok) {
                    retryCount = 0;
                }
            }

            boolean localFinished = false;
            if (aControllerSysAtt.ok) {
                byte localType = aControllerSysAtt.type;
                MainService localMainService = mainService;
                String localValue = aControllerSysAtt.formatValue();
                boolean localSaved;
                // A new row is inserted when selectSystemAttribute returns empty for this type.
                // Otherwise the existing row is updated.
                if (localMainService.selectSystemAttribute(localType).isEmpty()) {
                    DatabaseHolder localDatabase = localMainService.dataService.databaseHolder;
                    SystemAttributeDto localDto = new SystemAttributeDto(localType, localValue);
                    DeviceStore localDao = localDatabase.systemAttributeStore;
                    // Without an open database the value is not saved, yet the index still
                    // advances below.
                    if (null == localDao.database) {
                        Log.e("SysAttDao", "insertSystemAttribute.mSqlDb.null");
                        localSaved = false;
                    } else {
                        // Values are bound as arguments, never concatenated into the statement
                        String localSql = "INSERT INTO system_attributes_table (system_attribute_id , system_attribute_value ) VALUES (? , ? );";
                        String.format("insertSystemAttribute(%s) = {%s}", localDto, "");
                        try {
                            localDao.database.execSQL(localSql, new Object[]{
                                String.valueOf(localDto.getId()),
                                String.valueOf(localDto.getValue())
                            });
                            localSaved = true;
                        } catch (SQLException exp) {
                            exp.printStackTrace();
                            localSaved = false;
                        }
                    }
                } else {
                    DatabaseHolder localDatabase = localMainService.dataService.databaseHolder;
                    SystemAttributeDto localDto = new SystemAttributeDto(localType, localValue);
                    DeviceStore localDao = localDatabase.systemAttributeStore;
                    if (null == localDao.database) {
                        Log.e("SysAttDao", "updateSystemAttribute.mSqlDb.null");
                        localSaved = false;
                    } else {
                        // Binds the value first and the id second, to match the order of the
                        // placeholders.
                        String localSql = "UPDATE system_attributes_table SET system_attribute_value = ? WHERE system_attribute_id = ? ;";
                        String.format("updateSystemAttribute(%s) = {%s}", localDto, "");
                        try {
                            localDao.database.execSQL(localSql, new Object[]{
                                String.valueOf(localDto.getValue()),
                                String.valueOf(localDto.getId())
                            });
                            localSaved = true;
                        } catch (SQLException exp) {
                            exp.printStackTrace();
                            localSaved = false;
                        }
                    }
                }

                // Types 4 and 3 also set AppUtils.radVersion and AppUtils.mcuVersion, but only
                // when the write succeeded.
                if (localSaved) {
                    if (4 == localType) {
                        AppUtils.radVersion = localValue;

                    } else if (3 == localType) {
                        AppUtils.mcuVersion = localValue;
                    }
                }

                // The index advances after any ok reply. With three types, the third ok reply sets
                // the index to 3 and finishes the run.
                synchronized (lock) {
                    attributeIndex += 1;
                    // Return
                    localFinished = attributeIndex >= attributeCount;
                }
            } else {
                // A not-ok reply leaves the index unchanged, so the same attribute is requested
                // again after the retry delay.
                Log.e(
                    "ReadSysAttHelper",
                    Logger.builder("mSysAttListener.onReceive = ").append(aControllerSysAtt.toString()).toString()
                );
            }

            if (localFinished) {
                sendResult(ReadSysAttHelper.this, true);
            } else {
                // After an ok reply the next attribute is requested at once. After a not-ok reply
                // the same attribute is asked for again after retryDelayMs.
                handler.postDelayed(pollRunnable, aControllerSysAtt.ok ? 0 : retryDelayMs);
            }

            ReadSysAttHelper.this.toString();
        }
    };
    public ReadSysAttHelper() {
        super();
    }

//  Interface:

    public interface Callback {
        void onResult(boolean aSucceeded);
    }

    /**
     * Refuses a null controller or callback, a negative delay and a negative retry count. It
     * resets progress, starts the thread before asking for its Looper, registers for replies with
     * code 21 and waits one second before the first request.
     */
    public boolean startup(
        MainService aController,
        ReadSysAttHelper.Callback aCallback,
        int aRetryDelayMillis, int aMaxRetries
    ) {
        if (
            (null == aController) ||
                (null == aCallback) ||
                (aRetryDelayMillis < 0) ||
                (aMaxRetries < 0)
        ) {
            Log.e("ReadSysAttHelper", "startup.InvalidArgument");
            return false;
        }

        // Handler
        mainService = aController;
        callback = aCallback;
        retryDelayMs = aRetryDelayMillis;
        maxRetries = aMaxRetries;
        synchronized (lock) {
            waitingForReply = false;

            attributeIndex = 0;
            retryCount = 0;
        }

        // Thread
        thread = new HandlerThread("ReadSysAttHelper");
        // Start it now to ensure its Looper will be created.
        thread.start();

        handler = new Handler(thread.getLooper());

        // Listener
        aController.startBleRequest((byte) 21, attributeListener);
        handler.postDelayed(pollRunnable, 1000);

        toString();

        return true;
    }

    /**
     * Unregisters the reply listener and quits the thread, and quit discards pending messages, so
     * a scheduled poll or result does not run. Clearing callback makes any later sendResult log
     * and return.
     */
    public void stop() {
        MainService localMainService = mainService;
        if (null != localMainService) {
            localMainService.stopBleRequest((byte) 21, attributeListener);
            mainService = null;
        }

        HandlerThread localThread = thread;
        if (null != localThread) {
            localThread.quit();
            thread = null;
        }

        callback = null;
    }

    @Override
    public String toString() {
        return String.format(
            "%s(%s, %s)Retry(%d/%d, %d)State(%s, %d/%d)Thread(%s, %s)",
            "ReadSysAttHelper",
            mainService, callback,
            retryCount, maxRetries, retryDelayMs,
            waitingForReply, attributeIndex, attributeCount,
            thread, handler
        );
    }
}
