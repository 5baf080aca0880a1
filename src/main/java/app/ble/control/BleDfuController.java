/*
 * Drives a firmware update over Bluetooth Low Energy by starting a DFU background service and
 * turning the library broadcasts it emits into progress values and result codes. It builds on the
 * base controller: setupInit calls registerReceiver, and each retry run calls retryTransfer to
 * start the service unless it is already running. The receiver feeds sendProgress and setResult,
 * which hand work to the shared work thread. A final cleanup stops the service and unregisters the
 * receiver. The activity, address and file path must be set before setupInit, because both
 * registerReceiver and retryTransfer read them.
 */
package app.ble.control;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.status.ResultCode;
import app.settings.AppUtils;
import app.util.Logger;

import com.hp.bluetoothservices.DfuRadioNordicService;

/**
 * DFU operation controller based on BLE(Bluetooth Low Energy)
 */
public class BleDfuController extends DfuBaseController {

    /**
     * Fully qualified name of the DFU service class, compared by isServiceRunning against each
     * running service's class name.
     */
    public static final String serviceClassName = DfuRadioNordicService.class.getName();
    /**
     * Registered with LocalBroadcastManager in registerReceiver for the four DFU actions and
     * unregistered in cleanup; it writes only progress, the delayed success task and the stored
     * result code back to the controller.
     */
    public final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String aAction = intent.getAction();
            // The same extra means different things per action: a state or percentage for progress
            // broadcasts and a flagged error code for error broadcasts; it reads as 0 when absent.
            final int aToken = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);

            switch (aAction) {
                case "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS":
                final int aPartCurrent = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 0);
                final int aPartsTotal = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 0);
                final int aOverallProgress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS", 0);
                String aStatus;
                // Negative tokens are named states, and positive ones are percentages.
                switch (aToken) {
                    case -1:
                        aStatus = "Connecting";
                        break;
                    case -2:
                        aStatus = "Starting";
                        break;
                    case -3:
                        aStatus = "Enabling";
                        break;
                    case -4:
                        aStatus = "Validating";
                        break;
                    case -5:
                        aStatus = "Disconnecting";
                        break;
                    case -6:
                        aStatus = "Completed";
                        // Completion forces 100 because the percentage branch below only forwards
                        // 1 to 99.
                        sendProgress(100);
                        // Queued on the work thread two seconds after the 100% progress post, so
                        // listeners see full progress before the success task runs.
                        workHandler.postDelayed(new SuccessNotifier(BleDfuController.this), 2000);
                        break;
                    case -7:
                        aStatus = "Aborted";
                        break;
                    default:
                        aStatus = "Unknown";
                        // Only 1 to 99 count as progress; 0, 100 and negative tokens without a
                        // case stay "Unknown" and send nothing.
                        if ((aToken > 0) && (aToken < 100)) {
                            aStatus = "Progress";
                            sendProgress(aToken);
                        }
                        break;
                }
                String.format(".%s(%d)(%d @ %d/%d)", aStatus, aOverallProgress, aToken, aPartCurrent, aPartsTotal);
                break;

                case "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR":
                    final int aErrorType = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE", 0);
                    int aErrorCodeFiltered = 0;
                    int aParsedType = 0;
                    // These defaults remain only on the final else path, which calls no setResult,
                    // so an unrecognised token leaves the previously stored result untouched.
                    ResultCode aResultCode = ResultCode.LibraryError;
                    String aErrorMessage = "Unknown";
                    // The flag bits are tested in a fixed order: 0x1000, then 0x2000, 0x4000 and
                    // 0x8000. A token carrying more than one flag is classified by the first
                    // match, so reordering these branches changes the outcome.
                    if (hasFlag(aToken, 0x1000)) {
                        // Clears only the 0x1000 bit to get the sub-code; for example, 4097
                        // (0x1001) & 0xFFFFEFFF = 1.
                        aErrorCodeFiltered = aToken & 0xFFFFEFFF;
                        // This switch tests the full token, not the filtered value, so the cases
                        // are written as 4096 plus the sub-code. A value with no case, such as
                        // 4103, falls to "Unspecified".
                        switch(aToken) {
                            case 4096:
                                aErrorMessage = "DeviceDisconnected";
                                break;
                            case 4097:
                                aErrorMessage = "FileNotFound";
                                break;
                            case 4098:
                                aErrorMessage = "FileError";
                                break;
                            case 4099:
                                aErrorMessage = "FileInvalid";
                                break;
                            case 4100:
                                aErrorMessage = "FileIOException";
                                break;
                            case 4101:
                                aErrorMessage = "ServiceDiscoveryNotStarted";
                                break;
                            case 4102:
                                aErrorMessage = "ServiceNotFound";
                                break;
                            case 4104:
                                aErrorMessage = "InvalidResponse";
                                break;
                            case 4105:
                                aErrorMessage = "FileTypeUnsupported";
                                break;
                            case 4106:
                                aErrorMessage = "BluetoothDisabled";
                                break;
                            case 4107:
                                aErrorMessage = "InitPackageRequired";
                                break;
                            case 4108:
                                aErrorMessage = "FileSizeInvalid";
                                break;
                            case 4109:
                                aErrorMessage = "CrcError";
                                break;
                            case 4110:
                                aErrorMessage = "DeviceNotBonded";
                                break;
                            default:
                                aErrorMessage = "Unspecified";
                        }
                        aResultCode = ResultCode.LibraryError;
                        BleDfuController.this.setResult(aResultCode);
                        aParsedType = 0;
                    } else if (hasFlag(aToken, 0x2000)) {
                        // Clears the 0x2000 bit, so 0x2002 gives 2 and maps to
                        // "TypeCommunication"; any sub-code other than 1 to 3 stays "TypeOther".
                        aErrorCodeFiltered = aToken & 0xFFFFDFFF;
                        aErrorMessage = "TypeOther";
                        switch (aErrorCodeFiltered) {
                            case 1:
                                aErrorMessage = "TypeCommunicationState";
                                break;

                            case 2:
                                aErrorMessage = "TypeCommunication";
                                break;

                            case 3:
                                aErrorMessage = "TypeDfuRemote";
                                break;
                        }
                        aResultCode = ResultCode.LibraryError;
                        BleDfuController.this.setResult(aResultCode);
                        aParsedType = 3;
                    } else if (hasFlag(aToken, 0x4000)) {
                        // Clears the 0x4000 bit, so 0x4085 gives 0x85 and maps to "GattError";
                        // sub-codes without a case keep "GattUnknownError".
                        aErrorCodeFiltered = aToken & 0xFFFFBFFF;
                        aErrorMessage = "GattUnknownError";
                        switch (aErrorCodeFiltered) {
                            case 0x0001: aErrorMessage = "GattInvalidHandle"; break;
                            case 0x0002: aErrorMessage = "GattReadNotPermitted"; break;
                            case 0x0003: aErrorMessage = "GattWriteNotPermitted"; break;
                            case 0x0004: aErrorMessage = "GattInvalidPDU"; break;
                            case 0x0005: aErrorMessage = "GattInsufficientAuthentication"; break;
                            case 0x0006: aErrorMessage = "GattRequestNotSupported"; break;
                            case 0x0007: aErrorMessage = "GattInvalidOffset"; break;
                            case 0x0008: aErrorMessage = "GattInsufficientAuthorization"; break;
                            case 0x0009: aErrorMessage = "GattPrepareQueueFull"; break;
                            case 0x000A: aErrorMessage = "GattNotFound"; break;
                            case 0x000B: aErrorMessage = "GattNotLong"; break;
                            case 0x000C: aErrorMessage = "GattInsufficientKeySize"; break;
                            case 0x000D: aErrorMessage = "GattInvalidAttributeLength"; break;
                            case 0x000E: aErrorMessage = "GattErrorUnlikely"; break;
                            case 0x000F: aErrorMessage = "GattInsufficientEncryption"; break;
                            case 0x0010: aErrorMessage = "GattUnsupportedGRPType"; break;
                            case 0x0011: aErrorMessage = "GattInsufficientResource"; break;
                            case 0x00FD: aErrorMessage = "GattCCCDConfigError"; break;
                            case 0x00FE: aErrorMessage = "GattProcedureInProgress"; break;
                            case 0x00FF: aErrorMessage = "GattValueOutOfRange"; break;
                            case 0x0101: aErrorMessage = "GattTooManyOpenConnections"; break;
                            case 0x0080: aErrorMessage = "GattNoResources"; break;
                            case 0x0081: aErrorMessage = "GattInternalError"; break;
                            case 0x0082: aErrorMessage = "GattWrongState"; break;
                            case 0x0083: aErrorMessage = "GattDBFull"; break;
                            case 0x0084: aErrorMessage = "GattBusy"; break;
                            case 0x0085: aErrorMessage = "GattError"; break;
                            case 0x0086: aErrorMessage = "GattCMDStarted"; break;
                            case 0x0087: aErrorMessage = "GattIllegalParameter"; break;
                            case 0x0088: aErrorMessage = "GattPending"; break;
                            case 0x0089: aErrorMessage = "GattAuthorizationFail"; break;
                            case 0x008A: aErrorMessage = "GattMore"; break;
                            case 0x008B: aErrorMessage = "GattInvalidConfig"; break;
                            case 0x008C: aErrorMessage = "GattServiceStarted"; break;
                            case 0x008D: aErrorMessage = "GattEncryptedNoMITM"; break;
                            case 0x008E: aErrorMessage = "GattNotEncrypted"; break;
                            case 0x008F: aErrorMessage = "GattCongested"; break;
                        }
                        // GATT failures and connection failures below both record BleGattError,
                        // while the other two flagged groups record LibraryError.
                        aResultCode = ResultCode.BleGattError;
                        BleDfuController.this.setResult(aResultCode);
                        aParsedType = 2;
                    } else if (hasFlag(aToken, 0x8000)) {
                        // Clears the 0x8000 bit, so 0x8008 gives 8 and maps to "ConnTimeout"; a
                        // bare 0x8000 yields 0 and "ConnSuccess".
                        aErrorCodeFiltered = aToken & 0xFFFF7FFF;
                        aErrorMessage = "ConnUnknownError";
                        switch (aErrorCodeFiltered) {
                            case 0x0100: aErrorMessage = "ConnCancel"; break;
                            case 0x0085: aErrorMessage = "ConnUnreachable"; break;
                            case 0x003E: aErrorMessage = "ConnFailEstablish"; break;
                            case 0x0022: aErrorMessage = "ConnLMPTimeout"; break;
                            case 0x0016: aErrorMessage = "ConnTerminateLocalHost"; break;
                            case 0x0013: aErrorMessage = "ConnTerminatePeerUser"; break;
                            case 0x0008: aErrorMessage = "ConnTimeout"; break;
                            case 0x0001: aErrorMessage = "ConnL2CFailure"; break;
                            case 0x0000: aErrorMessage = "ConnSuccess"; break;
                        }
                        aResultCode = ResultCode.BleGattError;
                        BleDfuController.this.setResult(aResultCode);
                        aParsedType = 1;
                    } else {
                        aErrorCodeFiltered = 0;
                        aErrorMessage = "Unknown";
                        aParsedType = 0;
                        String.format("parseErrorCode(%d, %d).Unknown", aErrorType, aToken);
                    }

                    // The parsed type numbering set in the branches above is 0 for 0x1000 or no
                    // flag, 3 for 0x2000, 2 for 0x4000 and 1 for 0x8000. It is compared with the
                    // error type the library supplied in its own extra.
                    if (aErrorType != aParsedType) {
                        String.format("parseErrorCode.Mismatch(%d != %d)", aErrorType, aParsedType);
                    }

                    String.format("parseErrorCode(%d, %d) = (%d, %d) = %s", aErrorType, aToken, aParsedType, aErrorCodeFiltered, aErrorMessage);
                    // Of all the actions handled here, only errors are written to the Android log,
                    // with the library's error type and the resolved name.
                    Log.e("DfuCtrl.BLE", Logger.builder("mBleDfuReceiver.onReceive")
                            .append(String.format(".Error(%d = %s)", aErrorType, aErrorMessage)).toString());
                    break;

                // Action and log broadcasts change no controller state and send nothing to the
                // listener.
                case "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION":
                    final int aActionCode = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
                    String.format(".Action(%d)", aActionCode);
                    break;

                case "no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG":
                    final int aLevel = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_LEVEL", 0);
                    final String aMessage = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_INFO");
                    String.format(".Log(%d @ %s)", aLevel, aMessage);
                    break;

                default:
                    String.format(".Unknown(%s)", aAction);
                    break;
            }
        }
    };

    /**
     * True only when every bit of aFlag is set in anInput; for example, hasFlag(0x4005, 0x4000) is
     * true and hasFlag(0x0005, 0x4000) is false.
     */
    public static boolean hasFlag(int anInput, int aFlag) {
        return ((anInput & aFlag) == aFlag);
    }

    /**
     * Get log tag
     *
     * @return Log tag
     */
    @Override
    public String getLogTag() {
        return "DfuCtrl.BLE";
    }

    /**
     * Check if able to start
     *
     * @return Able to start or not
     */
    @Override
    public boolean canStart() {
        return true;
    }

    /**
     * Start the DFU service if it is not running yet
     *
     * @return Started or not
     */
    @Override
    public boolean retryTransfer() {

        // Called from the base retry runnable on the work thread. A false return is only logged
        // there, and the retry keeps being rescheduled until the limit is reached.
        if (activity == null) {
            Log.e("DfuCtrl.BLE", "myRetryLogic.mActivity.null");
            return false;
        }

        // A service that is still running from an earlier attempt is left alone rather than
        // started a second time.
        if (isServiceRunning()) {
            return false;
        }

        // The service reads the target address and firmware path from these extras, so both must
        // already be set; registerReceiver has already checked their format and that the file
        // exists.
        final Intent aService = new Intent(activity, DfuRadioNordicService.class);
        aService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
        aService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        aService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
        // Both bond options are passed as true.
        aService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_RESTORE_BOND", true);
        aService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", true);

        activity.startService(aService);

        return true;
    }

    /**
     * Cleanup the performer
     *
     * @return Always true
     */
    @Override
    public boolean cleanup() {
        // Recorded only if stopping the service or releasing the receiver throws; the method still
        // returns true in every case.
        ResultCode aResultCode = ResultCode.SystemError;

        // The base constructor calls teardown, which reaches this method before this class's own
        // fields are initialised. The activity is null at that point, so both blocks are skipped
        // and the not-yet-created receiver is never touched.
        if (activity != null) {
            if (isServiceRunning()) {
                try {
                    final Intent aService = new Intent(activity, DfuRadioNordicService.class);
                    activity.stopService(aService);
                    String.format("stopService()@(%s)", activity);
                } catch (Exception e) {
                    Log.e("DfuCtrl.BLE", Logger.builder("stopService.Exception = ").append(e.getMessage()).toString());
                    setResult(aResultCode);
                }
            }
        }

        // Runs whether or not the service was running, so the notification and receiver are
        // released even after a transfer that has already ended.
        if (activity != null) {
            try {
                NotificationManager aNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                aNotificationManager.cancel(283);
                LocalBroadcastManager.getInstance(activity)
                        .unregisterReceiver(dfuReceiver);
                String.format("cancelReceiver()@(%s, %s)", activity, dfuReceiver);
            } catch (Exception e) {
                Log.e("DfuCtrl.BLE", Logger.builder("cancelReceiver.Exception = ").append(e.getMessage()).toString());
                setResult(aResultCode);
            }
        }
        return true;
    }

    /**
     * Register receiver for recognizing state of transfer
     *
     * @return Success or not
     */
    @Override
    public boolean registerReceiver() {

        // The file check runs before the address check, so when both are bad the stored result is
        // FileNotFound.
        if (!isValidFilePath(filePath)) {
            Log.e("DfuCtrl.BLE", Logger.builder("mySetupInit.!isValidFilePath = ").append(filePath).toString());
            setResult(ResultCode.FileNotFound);
            return false;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e("DfuCtrl.BLE", Logger.builder("mySetupInit.!isValidAddress = ").append(address).toString());
            setResult(ResultCode.InvalidAddress);
            return false;
        }

        // Exposes the current activity through a shared static field before the receiver starts
        // listening.
        AppUtils.currentActivity = activity;

        // The filter holds exactly the four actions that onReceive switches on; any other action
        // reaching it would fall to the default case.
        final IntentFilter aFilter = new IntentFilter();
        aFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
        aFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        aFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        aFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        try {
            // Registration is local to this app's process. On success the method returns true,
            // which lets setupInit mark the controller ready.
            LocalBroadcastManager.getInstance(activity).registerReceiver(dfuReceiver, aFilter);
            return true;
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("mySetupInit.Exception = "), "DfuCtrl.BLE");
            setResult(ResultCode.SystemError);
        }
        return false;
    }

    /**
     * From Object
     *
     * @return String to be displayed
     */
    @Override
    public String toString() {
        // Adds the receiver to the base class description of handler, retry counters, target
        // settings and result.
        return Logger.appendFormatted(", Receiver=(%s)", new Object[]{dfuReceiver}, new StringBuilder().append(super.toString()));
    }

    /**
     * Check if able to dispose
     *
     * @return Able to dispose or not
     */
    @Override
    public boolean canDispose() {
        return true;
    }

    /**
     * Check if already running
     *
     * @return Running or not
     */
    public final boolean isServiceRunning() {
        // With no activity there is no context to query, so the service is reported as not
        // running.
        if (activity == null) {
            Log.e("DfuCtrl.BLE", "isAlreadyRunning.mActivity.null");
            return false;
        }

        ActivityManager aManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on the number of returned services, so the whole list is
        // searched for a class-name match.
        for (ActivityManager.RunningServiceInfo aService : aManager.getRunningServices(Integer.MAX_VALUE)) {
            if (aService.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
