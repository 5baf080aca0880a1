/*
 * Finds the watch and works out whether it is running normally or sitting in one of two DFU modes.
 * registerReceiver records the watch's address and identifier. retryTransfer either accepts an
 * existing BLE connection as Normal or starts a scan. scanListener matches scan results against
 * the recorded pair with MasterController.isSameWatch. Each path ends in applyTarget, which stores
 * foundTarget, updates the main service's DFU flags and reports the outcome; MasterController
 * reads foundTarget when this controller reports success.
 */
package app.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.ble.callback.ScanListener;
import app.event.codec.ByteUtils;
import app.model.config.WatchConfig;
import app.status.ResultCode;

import java.util.Map;
import java.util.UUID;

// dfu 노드 검색 클래스
public class RefreshController extends DfuControllerBase {

    // device uuid
    public static final UUID normalServiceUuid = UUID.fromString(WatchConfig.defaults.normalPrimaryServiceUuid);
    public static final UUID dfuBleUuid = UUID.fromString(WatchConfig.defaults.dfuBlePrimaryServiceUuid);
    public static final UUID dfuMcuUuid = UUID.fromString(WatchConfig.defaults.dfuMcuPrimaryServiceUuid);

    // 스캔 진행 중 여부
    public boolean scanning = false;

    public String deviceAddress;
    public String deviceIdentifier;
    /**
     * Unknown after cleanup; otherwise only applyTarget sets it.
     */
    public ScanTarget foundTarget;


    public RefreshController() {
    }

    // 스캔 중이면 스캔을 중지함
    @Override
    public boolean canStart() {
        // scanning is cleared before the stop is posted, so results that arrive in the meantime
        // are ignored.
        if (scanning) {
            if (workHandler == null) {
                Log.e("DfuCtrl.Refresh", "stopScanProcess.workHandler.null");
                setResult(ResultCode.NullAccess);
            } else {
                scanning = false;
                workHandler.post(new StopScanTask(this));
            }
        }
        return true;
    }

    @Override
    public boolean canDispose() {
        return true;
    }

    @Override
    public boolean cleanup() {
        synchronized (lock) {
            // With empty reference strings, isSameWatch can match only by address distance.
            deviceAddress = "";
            deviceIdentifier = "";
            foundTarget = ScanTarget.Unknown;
        }
        return true;
    }

    @Override
    public boolean retryTransfer() {
        if (mainService == null) {
            Log.e("DfuCtrl.Refresh", "myRetryLogic.mainService.null");
            setResult(ResultCode.NullAccess);
            return false;
        }

        // A live BLE connection settles the mode as Normal without scanning. A scan starts only
        // when the service is paused or in a DFU mode and no scan is running; otherwise nothing
        // happens and no result is sent.
        if (mainService.isBleConnected()) {
            applyTarget(ScanTarget.Normal);
        } else if ((mainService.isPaused || mainService.isMcuDfuMode() || mainService.isRadioDfuMode()) && !scanning) {
            if (workHandler != null) {
                scanning = true;
                workHandler.post(new StartScanTask(this));
            } else {
                Log.e("DfuCtrl.Refresh", "startScanProcess.workHandler.null");
                setResult(ResultCode.NullAccess);
            }
        }
        return true;
    }

    @Override
    public boolean registerReceiver() {
        if (mainService == null) {
            Log.e("DfuCtrl.Refresh", "mySetupInit.mainService.null");
            setResult(ResultCode.ControllerError);
            return false;
        }

        deviceAddress = mainService.getBtAddress();
        // checkBluetoothAddress accepts only the upper-case, colon-separated form, so any other
        // format fails here with InvalidAddress.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            Log.e("DfuCtrl.Refresh", "mySetupInit.!isValidAddress = " + deviceAddress);
            setResult(ResultCode.InvalidAddress);
            return false;
        }

        // An empty identifier is also reported as InvalidAddress.
        deviceIdentifier = mainService.selectSystemAttribute(6);

        if (deviceIdentifier == null || deviceIdentifier.isEmpty()) {
            Log.e("DfuCtrl.Refresh", "mySetupInit.mUpdateIdentifier.null");
            setResult(ResultCode.InvalidAddress);
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return super.toString() + String.format(", Ref=(%s/%s), State=%s", deviceAddress, deviceIdentifier, foundTarget);
    }

    @Override
    public String getLogTag() {
        return "DfuCtrl.Refresh";
    }

    // dfu mode device를 찾기 위한 콜백 리스너
    public ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanResult(BluetoothDevice device, byte[] record, int signal, Map<UUID, byte[]> serviceDataMap) {
            // Normal is the default used when a BLE connection already exists.
            ScanTarget target = ScanTarget.Normal;
            if (!scanning) return;

            if (mainService == null) {
                Log.e("DfuCtrl.Refresh", "mScanResultListener.onScanResult.mainService.null");
                setResult(ResultCode.NullAccess);
                return;
            }

            // 이미 BLE로 연결되어 있으면 일반 모드로 처리
            if (mainService.isBleConnected()) {
                applyTarget(target);
                return;
            }

            String macAddr = device.getAddress();
            // The raw advertisement record, converted to hex, is the string searched for the
            // identifier.
            String addr = ByteUtils.toHex(record);

            if (MasterController.isSameWatch(deviceAddress, deviceIdentifier, macAddr, addr)) {
                // The UUIDs are checked in order, so a record carrying the normal service UUID
                // counts as Normal even if it also carries a DFU UUID. A matching device with none
                // of the three becomes Unknown.
                target = serviceDataMap.containsKey(normalServiceUuid) ? ScanTarget.Normal
                        : serviceDataMap.containsKey(dfuBleUuid) ? ScanTarget.DfuBle
                        : serviceDataMap.containsKey(dfuMcuUuid) ? ScanTarget.DfuMcu
                        : ScanTarget.Unknown;

                applyTarget(target);
            }
        }

        @Override
        public void onScanStop() {
            Log.e("DfuCtrl.Refresh", "onReceiveTimeOut");
            // A scan that ends without a match is reported as not found.
            applyTarget(ScanTarget.Unknown);
        }
    };

    // 찾은 노드의 dfu mode를 저장하고 결과를 보냄
    public final void applyTarget(ScanTarget target) {
        synchronized (lock) {
            foundTarget = target;
        }

        switch (target) {
            case Normal:
                // Normal clears both DFU flags, while each DFU case sets only its own flag and
                // leaves the other as it was.
                mainService.setMcuDfuModeStatus(false);
                mainService.setRadioDfuModeStatus(false);
                sendResult(ResultCode.SuccessComplete);
                break;
            case DfuBle:
                mainService.setRadioDfuModeStatus(true);
                sendResult(ResultCode.SuccessComplete);
                break;
            case DfuMcu:
                mainService.setMcuDfuModeStatus(true);
                sendResult(ResultCode.SuccessComplete);
                break;
            default:
                // Unknown reports ScanNotFound through setResult rather than sendResult.
                setResult(ResultCode.ScanNotFound);
                break;
        }
    }

    // dfu mode device를 찾았을 때 사용함
    public enum ScanTarget {
        /**
         * Set by cleanup, by a scan stop, or when a matching device advertises none of the known
         * service UUIDs.
         */
        Unknown,
        Normal,
        DfuBle,
        DfuMcu
    }
}
