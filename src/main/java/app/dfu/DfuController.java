/*
 * Brings the watch into the mode that a task needs: normal, BLE DFU or MCU DFU, each tied to a
 * service UUID from WatchConfig. registerReceiver reads and checks the watch address and update
 * identifier, and setTaskMode chooses the mode and its UUID. retryTransfer then either reconnects
 * in normal mode, or sends request 112 with a switchDfuMode call and waits for the link to drop.
 * After the drop it scans until the same watch reappears. Results go out through the base class's
 * sendProgress, sendResult and setResult. The mRetryScheduled flag links scheduleRetry, the scan
 * listener and the teardown so only one switch scan is posted.
 */
package app.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.ble.callback.DeviceListener;
import app.ble.callback.EntryListener;
import app.ble.callback.FlagListener;
import app.ble.callback.ScanListener;
import app.device.command2.BaseObj;
import app.event.codec.ByteUtils;
import app.model.config.WatchConfig;
import app.status.ResultCode;
import app.status.WatchFailure;

import java.util.Map;
import java.util.UUID;

public class DfuController extends DfuControllerBase {
    public static final UUID  NORMAL_SERVICE_UUID   = UUID.fromString(WatchConfig.defaults.normalPrimaryServiceUuid);
    public static final UUID  DFU_BLE_SERVICE_UUID  = UUID.fromString(WatchConfig.defaults.dfuBlePrimaryServiceUuid);
    public static final UUID  DFU_MCU_SERVICE_UUID  = UUID.fromString(WatchConfig.defaults.dfuMcuPrimaryServiceUuid);

    /**
     * Set by registerReceiver and cleared by the first Normal-mode reconnect, so only that
     * reconnect passes true.
     */
    public boolean mNeedsWriteConfig;

    /**
     * Address taken from mainService and compared with scan results; cleanup resets these strings
     * to empty.
     */
    public String  myRefAddress;
    public String  myUpdateId;
    public TaskMode myTaskMode;
    /**
     * Key used to pick this mode's service data out of each scan result; it is null in Nothing
     * mode.
     */
    public UUID    myTaskUuid;

    /**
     * On connection, reports the stored reference address as the result at 100 percent.
     */
    public DeviceListener mCreateConnectListener = new DeviceListener() {
        @Override
        public void onConnected(boolean connected) {
            final String fun = "mCreateConnectListener.onConnected";
            resultMessage = myRefAddress;
            final int percent = 100;
            sendProgress(percent);
            sendResult(ResultCode.SuccessComplete);
        }

        @Override
        public void onPaired(boolean paired) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onDeviceError(WatchFailure failure, int message) {
            final String fun = "mCreateConnectListener.onCreateConnectionFailed";
            final String FORMAT = fun + " = %s";
            final String msg = String.format(FORMAT, failure);
            // Every failure value is reported the same way, as ConnectionLost.
            setResult(ResultCode.ConnectionLost);
        }
    };

    public EntryListener mSwitchToDfuListener = new EntryListener() {
        @Override
        public void onReceive(BaseObj cmd) {
            final String fun = "mSwitchToDfuListener.onReceive";
            {
                final String FORMAT = fun + "(%s)";
                final String msg = String.format(FORMAT, cmd.toString());
            }
            // An ok reply stops request 112 and unregisters this listener; the scan after the
            // disconnect then delivers the final result. Any other reply ends the task with
            // CommandError.
            if (cmd.ok) {
                mainService.stopBleRequest((byte) 112, mSwitchToDfuListener);
            } else {
                setResult(ResultCode.CommandError);
            }
        }
    };

    public FlagListener mDisconnectListener = new FlagListener() {
        @Override
        public void onFlag(boolean isDisc) {
            // Acts only when the flag is false: it unregisters itself, so it fires once, and then
            // starts the switch scan.
            if (!isDisc) {
                mainService.removeConnectionStatusListener(mDisconnectListener);

                scheduleRetry();
            }
        }
    };

    /**
     * True while a switch scan is posted or running. Scan results are ignored while it is false,
     * and each stop path clears it before posting StopSwitchScanTask, so the stop is posted once.
     */
    public boolean mRetryScheduled = false;
    /**
     * Looks for the watch in scan results after it switched mode.
     */
    public ScanListener mScanListener = new ScanListener() {
        @Override
        public void onScanResult(BluetoothDevice device
                                 , byte[] scanRecord, int rssi
                                 , Map<UUID, byte[]> serviceData)
        {
            final String fun = "mScanListener.onScanResult";
            if (!mRetryScheduled) {
                return;
            }

            final String devAddress = device.getAddress();
            String advData = ByteUtils.toHex(scanRecord);
            // Service data for the current task's UUID is converted to hex and later appended to
            // the advertisement hex, so the match sees both.
            final String sriData = ByteUtils.toHex(serviceData.get(
                                                  myTaskUuid));
            final String devName = device.getName();
            final int devType = device.getType();
            final int bondState = device.getBondState();
            {
                final String FORMAT = "(%s=%s, Type=%d, Bond=%d, Data=%s/%s, SigStr=%d)";
                final String msg = String.format(FORMAT
                                                 , devAddress, devName
                                                 , devType, bondState
                                                 , advData, sriData
                                                 , rssi);
            }

            // Calculation and result delivery
            advData += sriData;
            // isSameWatch compares the reference address and update identifier with this device's
            // address and combined data; only a match ends the scan with success.
            if (MasterController.isSameWatch(
                myRefAddress, myUpdateId, devAddress, advData) == true) {
                // The flag is checked again so that a second matching result does not post another
                // stop task.
                if (mRetryScheduled) {
                    mRetryScheduled = false;
                    workHandler.post(new StopSwitchScanTask(DfuController.this));
                }
                resultMessage = devAddress;
                final int percent = 100;
                DfuController.this.sendProgress(percent);
                DfuController.this.sendResult(ResultCode.SuccessComplete);
            }
        }

        // A scan that ends without a match reports ScanNotFound; the stop task is posted only if
        // the flag was still set.
        @Override
        public void onScanStop() {
            final String fun = "onReceiveTimeOut";
            android.util.Log.e(getLogTag(), fun);

            if(mRetryScheduled) {
                mRetryScheduled = false;
                workHandler.post(new StopSwitchScanTask(DfuController.this));
            }
            setResult(ResultCode.ScanNotFound);
        }
    };

    @Override
    public boolean retryTransfer() {
        final String fun = "myRetryLogic";

        final ResultCode rc = ResultCode.SuccessComplete;
        if(mainService == null) {
            android.util.Log.e(getLogTag(), fun + ".mainService.null");
            setResult(ResultCode.NullAccess);
            return false;
        }

        switch(myTaskMode) {
            case Normal: {
                // Normal mode reconnects when no result is held yet or the link is down; otherwise
                // it succeeds with the reference address.
                if((resultMessage == null) || resultMessage.isEmpty() || !mainService.isBleConnected()) {
                    mainService.addCreateConnectionListener(mCreateConnectListener);
                    mainService.setPairingMode(true);
                    // Only the first reconnect after registerReceiver passes true, because the
                    // flag is cleared right after.
                    if (mNeedsWriteConfig) {
                        mainService.reconnect(true);
                        mNeedsWriteConfig = false;
                    } else {
                        mainService.reconnect(false);
                    }
                } else {
                    resultMessage = myRefAddress;
                    final int percent = 100;
                    sendProgress(percent);
                    sendResult(rc);
                }
            } break;

            case DfuBle: {
                // Pairing mode stays off while the switch command is sent. If the link is already
                // down, pairing mode is turned on and the scan starts directly, since no
                // disconnect will come.
                mainService.setPairingMode(false);
                if((resultMessage == null) || resultMessage.isEmpty()) {
                    if(mainService.isBleConnected()) {
                        // The request listener and the disconnect listener are registered before
                        // switchDfuMode so neither event is missed; this mode sends 1 and DfuMcu
                        // sends 2.
                        mainService.startBleRequest((byte) 112, mSwitchToDfuListener);
                        mainService.addConnectionStatusListener(mDisconnectListener);
                        mainService.switchDfuMode((byte) 1);
                    } else {
                        mainService.setPairingMode(true);
                        scheduleRetry();
                    }
                } else {
                    sendProgress(100);
                    sendResult(rc);
                }
            } break;

            case DfuMcu: {
                mainService.setPairingMode(false);
                if((resultMessage == null) || resultMessage.isEmpty()) {
                    if(mainService.isBleConnected()) {
                        mainService.startBleRequest((byte) 112, mSwitchToDfuListener);
                        mainService.addConnectionStatusListener(mDisconnectListener);
                        mainService.switchDfuMode((byte) 2);
                    } else {
                        mainService.setPairingMode(true);
                        scheduleRetry();
                    }
                } else {
                    sendProgress(100);
                    sendResult(rc);
                }
            } break;

            // Nothing mode, or any value not listed above, only logs and starts the scan.
            default: {
                final String FORMAT = "mRetryRunnable.mNowTaskMode = " + myTaskMode;
                android.util.Log.e(getLogTag(), FORMAT);
                scheduleRetry();
            } break;
        }

        // Every mode returns true once mainService exists; the outcome arrives later through the
        // listeners.
        return true;
    }

    @Override
    public boolean canStart() {
        final String fun = "myTearDownExit";

        if (mainService != null) {
            if(mRetryScheduled) {
                mRetryScheduled = false;
                workHandler.post(new StopSwitchScanTask(this));
            }
            mainService.removeConnectionStatusListener(mDisconnectListener);
            mainService.removeCreateConnectionListener(mCreateConnectListener);
            mainService.stopBleRequest((byte) 112, mSwitchToDfuListener);
        }

        return true;
    }

    @Override
    public boolean registerReceiver() {
        final String fun = "mySetupInit";

        ResultCode rc = ResultCode.InvalidAddress;
        if (mainService == null) {
            android.util.Log.e(getLogTag(), fun + ".mainService.null");
            setResult(ResultCode.NullAccess);
            return false;
        }

        // Check if address is valid
        final String Address = mainService.getBtAddress();
        myRefAddress = Address;
        // checkBluetoothAddress accepts only the upper-case, colon-separated form, for example
        // 00:11:22:AA:BB:CC.
        if (!BluetoothAdapter.checkBluetoothAddress(myRefAddress)) {
            final String FORMAT = fun
                                  + ".!isValidAddress = %s";
            final String msg = String.format(FORMAT, myRefAddress);
            android.util.Log.e(getLogTag(), msg);
            setResult(rc);
            return false;
        }

        // Check if update identifier is valid.
        final String UpdateId = mainService.selectSystemAttribute(6);
        myUpdateId = UpdateId;
        if ((myUpdateId == null) || (myUpdateId.isEmpty())) {
            final String msg = fun + ".mUpdateIdentifier.null";
            android.util.Log.e(getLogTag(), msg);
            setResult(rc);
            return false;
        }
        // Set only after both checks pass, so the next Normal-mode reconnect passes true.
        mNeedsWriteConfig = true;

        return true;
    }

    @Override
    public boolean cleanup() {
        // Reset under the same lock as setTaskMode so the mode and UUID change together; the
        // strings become empty, not null.
        synchronized (lock) {
            myTaskMode = TaskMode.Nothing;
            myTaskUuid = null;

            myRefAddress = "";
            myUpdateId = "";
        }
        return true;
    }

    @Override
    public String toString() {
        final String FORMAT = ", Ref=(%s/%s), Mode=(%s, %s)";
        return super.toString() + String.format(FORMAT
                                                , myRefAddress, myUpdateId
                                                , myTaskMode, myTaskUuid);
    }

    public void setTaskMode(TaskMode taskMode) {
        // Each mode is paired with its service UUID; Nothing clears both the mode and the UUID.
        synchronized (lock) {
            switch (taskMode) {
                case Normal: {
                    myTaskMode = TaskMode.Normal;
                    myTaskUuid = NORMAL_SERVICE_UUID;
                } break;

                case DfuBle: {
                    myTaskMode = TaskMode.DfuBle;
                    myTaskUuid = DFU_BLE_SERVICE_UUID;
                } break;

                case DfuMcu: {
                    myTaskMode = TaskMode.DfuMcu;
                    myTaskUuid = DFU_MCU_SERVICE_UUID;
                } break;

                default: {
                    myTaskMode = TaskMode.Nothing;
                    myTaskUuid = null;
                } break;
            }
        }
    }

    /** Starts the switch-mode scan unless one is already scheduled. */
    public final void scheduleRetry() {
        // Schedule Switch Mode
        if (!mRetryScheduled) {
            // Set before posting, so a second call made before the task runs does not post another
            // scan.
            mRetryScheduled = true;
            workHandler.post(new StartSwitchScanTask(this));
        }
    }

    public DfuController() {
        super();
    }

    /* interface manager */
    @Override
    public String getLogTag() {
        return "DfuCtrl.Switch";
    }

    @Override
    public boolean canDispose() {
        return true;
    }

    /* enum manager */
    public enum TaskMode {
        Nothing, Normal, DfuBle, DfuMcu
    }
}
