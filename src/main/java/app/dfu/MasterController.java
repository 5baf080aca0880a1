/*
 * Runs a full firmware update as a chain of stages. It owns the refresh, download, switch, BLE and
 * MCU controllers and wires each one to a single shared status listener. The listener moves the
 * run forward whenever the child for the current stage reports success. Each follow-up step is
 * posted to workHandler as a task object instead of running inside the callback. Progress from the
 * children is mapped onto one 0–100 scale: downloading fills 0–5, and the planned upload tasks
 * share 5–100 by weight. registerReceiver must set the stage before retryTransfer runs, because
 * retryTransfer switches on it.
 */
package app.dfu;

import android.util.Log;

import app.ble.callback.StatusListener;
import app.ble.control.BleDfuController;
import app.model.config.WatchConfig;
import app.status.ResultCode;
import app.sync.ReadSysAttHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Dfu Task 생성 및 다른 컨트롤러를 관리하는 마스터 컨트롤러
public class MasterController extends DfuControllerBase {

    // 파일 관련
    public static final List<String> firmwareList = WatchConfig.defaults.dfuBleImageExtensions;
    public static final String firmwareRoot = WatchConfig.defaults.dfuMcuImageExtension;


    /**
     * Current stage, written through setState under lock. retryTransfer and both listener
     * callbacks read it to decide what a report means.
     */
    public DfuStage state;
    public List<DfuTask> taskList;
    /**
     * Exclusive prefix sums of task weights, filled by computeTaskOffsets. With weights 30 and 70
     * it holds 0 and 30, and totalWeight becomes 100.
     */
    public int[] taskOffsets;
    /**
     * When null or empty, startUploadProcedure skips uploading and goes straight to the attribute
     * refresh.
     */
    public List<File> uploadFiles;
    public int totalWeight;
    /**
     * Index of the task whose progress is being reported; scaleProgress returns 100 once it
     * reaches taskList.size().
     */
    public int taskIndex;
    public ReadSysAttHelper.Callback scanCallback;

    // 다른 컨트롤러들
    public ReadSysAttHelper workerManager;
    public RefreshController refreshController;
    public DownloadController downloadController;

    // 메인 컨트롤러가 가지는 컨트롤러들
    public DfuController switchController;
    public BleDfuController bleController;
    public app.ble.control.DfuController mcuController;

    // 컨스트럭터
    public MasterController() {
        scanCallback = new ReturnNormalCallback(this);

        // 여기서 각 컨트롤러 변수를 초기화함
        workerManager = new ReadSysAttHelper();

        refreshController = new RefreshController();
        downloadController = new DownloadController();
        switchController = new DfuController();
        bleController = new BleDfuController();
        mcuController = new app.ble.control.DfuController();

        configRetry(60000, 2);
        refreshController.configRetry(30000, 4);
        downloadController.configRetry(20000, 3);
        switchController.configRetry(15000, 8);
        bleController.configRetry(15000, 4);
        mcuController.configRetry(10000, 6);
        mcuController.twoPageStep = false;
        mcuController.autoSkipEmpty = false;
        mcuController.delayEnabled = true;
        mcuController.delayMillis = 1000;
        mcuController.responseDelayEnabled = false;
        mcuController.responseDelayMillis = 50;

        // The BLE controller inside mcuController may be null, so its write-delay settings are
        // applied only when it is present.
        if (mcuController.bleController != null) {
            mcuController.bleController.writeDelayEnabled = false;
            mcuController.bleController.writeDelayMs = 50;
        }

    }

    @Override
    public String getLogTag() {
        return "DfuCtrl.Master";
    }

    /**
     * Clears per-run planning state so a new run starts with zero weight and no offsets, then
     * resets every child that is still present; children nulled by canDispose are skipped.
     */
    @Override
    public boolean canStart() {
        totalWeight = 0;
        taskOffsets = null;
        taskIndex = 0;
        if (taskList != null) {
            taskList.clear();
        }
        // A fresh list replaces the cleared one, so taskList is never null after this call.
        taskList = new ArrayList<>();

        if(refreshController != null) {
            refreshController.reset();
        }
        if(downloadController != null) {
            downloadController.reset();
        }
        if(switchController != null) {
            switchController.reset();
        }
        if(bleController != null) {
            bleController.reset();
        }
        if(mcuController != null) {
            mcuController.reset();
        }
        return true;
    }

    /**
     * Disposes each child and nulls its field, then stops workerManager. Afterwards
     * registerReceiver returns false, and canStart and cleanup skip the missing children.
     */
    @Override
    public boolean canDispose() {
        if (refreshController != null) {
            refreshController.dispose();
            refreshController = null;
        }

        if (downloadController != null) {
            downloadController.dispose();
            downloadController = null;
        }

        if (switchController != null) {
            switchController.dispose();
            switchController = null;
        }

        if (bleController != null) {
            bleController.dispose();
            bleController = null;
        }

        if (mcuController != null) {
            mcuController.dispose();
            mcuController = null;
        }

        if (workerManager != null) {
            workerManager.stop();
            workerManager = null;
        }
        return true;
    }

    @Override
    public boolean cleanup() {
        if (refreshController != null) {
            refreshController.cleanup();
        }
        if (downloadController != null) {
            downloadController.cleanup();
        }
        if (switchController != null) {
            switchController.cleanup();
        }
        if (bleController != null) {
            bleController.cleanup();
        }
        if (mcuController != null) {
            mcuController.cleanup();
        }
        // Once the children are cleaned, the stage returns to NothingIdling, which lets
        // retryTransfer restart from the download.
        setState(DfuStage.NothingIdling);
        return true;
    }

    /**
     * Switching on a null state throws NullPointerException, so registerReceiver or cleanup must
     * have set it first. Only the idle and initializing stages restart here, by posting
     * DownloadStartTask. In later stages each child retries on its own, so this call does nothing
     * but still returns true.
     */
    @Override
    public boolean retryTransfer() {
        switch (state) {
            case NothingIdling:
            case Initializing: {
                if (workHandler != null) {
                    workHandler.post(new DownloadStartTask(this));
                } else {
                    Log.e("DfuCtrl.Master", "startDownloadProcedure.workHandler.null");
                    sendResult(ResultCode.NullAccess);
                }
            }
            break;

            default: {
                String.format("myRetryLogic.(OtherState=%s).RetryHandledByItsOwnController", state);
            }
        }
        return true;
    }

    /**
     * Keeps wiring the remaining children when one is missing, so it returns false if any child is
     * null, yet the stage still moves to Initializing.
     */
    @Override
    public boolean registerReceiver() {
        // 각 컨트롤러에 activity, 리스너(masterListener), 메인 서비스를 설정함
        boolean ready = true;
        if (refreshController != null) {
            refreshController.setActivity(activity);
            refreshController.setListener(masterListener);
            refreshController.setMainService(mainService);
        } else {
            Log.e("DfuCtrl.Master", "mySetupInit.mDfuRefreshController.null");
            ready = false;
        }

        if (downloadController != null) {
            downloadController.setActivity(activity);
            downloadController.setListener(masterListener);
            downloadController.setMainService(mainService);
        } else {
            Log.e("DfuCtrl.Master", "mySetupInit.mDfuDownloadController.null");
            ready = false;
        }

        if (switchController != null) {
            switchController.setActivity(activity);
            switchController.setListener(masterListener);
            switchController.setMainService(mainService);
        } else {
            Log.e("DfuCtrl.Master", "mySetupInit.mDfuSwitchController.null");
            ready = false;
        }

        // The BLE and MCU controllers receive no main service here, unlike the first three.
        if (bleController != null) {
            bleController.setActivity(activity);
            bleController.setListener(masterListener);
        } else {
            Log.e("DfuCtrl.Master", "mySetupInit.mDfuBleController.null");
            ready = false;
        }

        if (mcuController != null) {
            mcuController.setActivity(activity);
            mcuController.setListener(masterListener);
        } else {
            Log.e("DfuCtrl.Master", "mySetupInit.mDfuMcuController.null");
            ready = false;
        }
        setState(DfuStage.Initializing);
        return ready;
    }

    @Override
    public String toString() {
        return super.toString() + String.format(", State=%s, Task=%d/%d", state, taskIndex, taskList == null ? 0 : taskList.size());
    }

    /**
     * Shared by all five children, so each report is interpreted by the current stage rather than
     * by which child sent it.
     */
    public StatusListener masterListener = new StatusListener() {
        @Override
        public void onProgress(int address) {
            String.format("mMasterListener.onProgress(%d)@%s", address, state);

            switch (state) {
                case NothingIdling:
                    sendProgress(0);
                    break;

                case Initializing:
                    sendProgress(0);
                    break;

                case FileDownloading:
                    // 0~5%
                    sendProgress(address * 5 / 100);
                    break;

                case StateRefreshing:
                    // Nothing
                    break;

                case SwitchingMCUDFU:
                    // Nothing
                    break;

                case UpdatingMCUDFU:
                    // Upload and reconnect reports are spread over the 5–100 band by
                    // scaleProgress.
                    sendProgress(scaleProgress(MasterController.this, address));
                    break;

                case ReconnectingNormal:
                    sendProgress(scaleProgress(MasterController.this, address));
                    break;

                case SwitchingBLEDFU:
                    // Nothing
                    break;

                case UpdatingBLEDFU:
                    sendProgress(scaleProgress(MasterController.this, address));
                    break;

                case AttributeRefreshing:
                    // Nothing
                    break;

                case NodeRegistering:
                    // Nothing
                    break;

                default:
                    Log.e("DfuCtrl.Master", "myRetryLogic.UnknownState = " + state);
                    break;
            }
        }

        @Override
        public void onResult(ResultCode code) {
            String.format("mMasterListener.onResult(%s)@%s", code, state);

            // Any failure is forwarded as the overall result straight away, whatever the stage.
            if (code != ResultCode.SuccessComplete) {
                sendResult(code);
                return;
            }

            switch (state) {
                case NothingIdling: {
                } //Not use
                break;

                case Initializing: {
                }
                break;

                case FileDownloading: {
                    // The download is finished, so progress is pinned at the top of the download
                    // band.
                    sendProgress(5);
                    DownloadController downloadController = MasterController.this.downloadController;
                    // Throws NullPointerException if canDispose has already nulled the download
                    // controller.
                    Objects.requireNonNull(downloadController);
                    // The pending files are copied into a new list, so RefreshListTask keeps them
                    // even if a later canStart or registerReceiver on the download controller
                    // clears its own list.
                    ArrayList<File> fil = new ArrayList<>();
                    fil.addAll(downloadController.pendingFiles);

                    workHandler.post(new RefreshListTask(MasterController.this, fil));
                }
                break;

                case StateRefreshing: { // 찾은 노드의 모드를 확인하고 업로드를 시작함
                    // Only a node found in one of the three known modes moves on to uploading;
                    // Unknown ends the run with ScanNotFound.
                    switch (refreshController.foundTarget) {
                        case Normal:
                        case DfuBle:
                        case DfuMcu:
                            startUploadProcedure();
                            break;

                        default:
                            sendResult(ResultCode.ScanNotFound);
                            break;
                    }
                }
                break;

                // Each switching or reconnecting stage hands the switch controller's message to
                // onSwitchComplete.
                case SwitchingMCUDFU: {
                    onSwitchComplete(MasterController.this, switchController.resultMessage);
                }
                break;

                case UpdatingMCUDFU: {
                    // A finished MCU upload leads into a forced switch step; the BLE upload case
                    // below does the same.
                    startSwitchProcedure(true);
                }
                break;

                case ReconnectingNormal: {
                    onSwitchComplete(MasterController.this, switchController.resultMessage);
                }
                break;

                case SwitchingBLEDFU: {
                    onSwitchComplete(MasterController.this, switchController.resultMessage);
                }
                break;

                case UpdatingBLEDFU: {
                    startSwitchProcedure(true);
                }
                break;

                case AttributeRefreshing: {
                } //Not use
                break;

                case NodeRegistering: {
                } //Not use
                break;

                default:
                    Log.e("DfuCtrl.Master", "myRetryLogic.UnknownState = " + state);
                    break;
            }
        }
    };

    public final void setState(DfuStage state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    // 현재 작업의 진행률을 전체 작업 가중치 기준 5~100%로 환산함
    public static int scaleProgress(MasterController controller, int base) {
        int result;
        // An empty plan, or an index past the last task, counts as finished and reports 100.
        if (controller.taskList == null || controller.taskList.size() == 0
                || controller.taskIndex >= controller.taskList.size()) {
            result = 100;
        } else {
            DfuTask task = controller.taskList.get(controller.taskIndex);
            // Needs computeTaskOffsets to have run first, so that taskOffsets exists and
            // totalWeight is non-zero. The entry of DfuTask.RETRY_DELAYS at task.code serves as
            // the task's weight.
            double taskScale = DfuTask.RETRY_DELAYS[task.code] / (double) controller.totalWeight;
            double taskOffset = controller.taskOffsets[controller.taskIndex] / (double) controller.totalWeight;
            // With weights 30 and 70, taskIndex 1 and base 50: (0.5 × 0.7 + 0.3) × 95 + 5 = 66.75,
            // which is cast down to 66. Base 100 on the last task gives exactly 100.
            double progress = (base / 100d * taskScale + taskOffset) * 95 + 5;
            result = (int) progress;
        }

        return result;
    }

    /**
     * Static so listener code can pass the outer controller; the follow-up work runs in
     * SwitchCompleteTask, posted to workHandler.
     */
    public static void onSwitchComplete(MasterController controller, String text) {
        if (controller.workHandler == null) {
            Log.e("DfuCtrl.Master", "onSwitchComplete.workHandler.null");
            controller.sendResult(ResultCode.NullAccess);
            return;
        }

        controller.workHandler.post(new SwitchCompleteTask(controller, text));
    }

    /**
     * totalWeight is only added to here, never reset. This method must therefore follow canStart,
     * which zeroes it, and run once per plan. A second call would shift every offset by the old
     * total and double the total.
     */
    public final void computeTaskOffsets() {
        int size;
        // The list is read under lock one element at a time, so the lock is not held across the
        // whole loop.
        synchronized (lock) {
            size = taskList.size();
        }

        taskOffsets = new int[size];
        for (int i = 0; i < size; i++) {
            DfuTask task;
            synchronized (lock) {
                task = taskList.get(i);
            }

            String taskColumn = task.toString();
            int taskWeight = DfuTask.RETRY_DELAYS[task.code];
            totalWeight += taskWeight;
            // Stores the weight sum before this task: weights 30 then 70 give offsets 0 and 30.
            taskOffsets[i] = totalWeight - taskWeight;
            String.format("mDfuTaskList[%d]=%s, Weight=%d/%d", i, taskColumn, taskWeight, totalWeight);
        }
    }

    public final void startAttributeRefresh() {
        if (workHandler == null) {
            Log.e("DfuCtrl.Master", "startRefreshSystemAttribute.workHandler.null");
            sendResult(ResultCode.NullAccess);
            return;
        }

        // The attribute refresh starts after a 1000 ms delay on workHandler; the switch step below
        // uses the same delay.
        workHandler.postDelayed(new AttributeRefreshTask(this), 1000);
    }

    public final void startSwitchProcedure(boolean force) {
        if (workHandler == null) {
            Log.e("DfuCtrl.Master", "startSwitchProcedure.workHandler.null");
            sendResult(ResultCode.NullAccess);
            return;
        }

        workHandler.postDelayed(new SwitchStartTask(this, force), 1000);
    }

    public final void startUploadProcedure() {

        // With nothing to upload, the run skips straight to the attribute refresh, which checks
        // workHandler itself.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            startAttributeRefresh();
            return;
        }

        if (workHandler == null) {
            Log.e("DfuCtrl.Master", "startupUploadProcedure.workHandler.null");
            sendResult(ResultCode.NullAccess);
            return;
        }

        workHandler.post(new UploadPlanTask(this));
    }

    // 주소의 편집 거리가 2 이하이거나 식별자가 포함되어 있으면 같은 기기로 봄
    public static boolean isSameWatch(String referenceAddr, String referenceNode, String targetAddr, String targetNode) {
        // Every non-alphanumeric character is stripped, so colon-separated and bare addresses
        // compare equal. The comparison stays case-sensitive, and a null argument throws
        // NullPointerException here.
        referenceAddr = referenceAddr.replaceAll("[^a-zA-Z0-9]", "");
        referenceNode = referenceNode.replaceAll("[^a-zA-Z0-9]", "");
        targetAddr = targetAddr.replaceAll("[^a-zA-Z0-9]", "");
        targetNode = targetNode.replaceAll("[^a-zA-Z0-9]", "");

        // "AA:BB:CC:DD:EE:FF" against "AABBCCDDEE01" gives distance 2 after stripping, which
        // counts as the same watch.
        int levenDistance = fuzzyDistance(referenceAddr, targetAddr);
        // Both strings must be non-empty, because every string contains the empty string.
        boolean matchResult = !targetNode.isEmpty() && !referenceNode.isEmpty() && targetNode.contains(referenceNode);
        String.format("isSameWatch(%s, %s, %s, %s) = %d || %s", referenceAddr, referenceNode, targetAddr, targetNode, levenDistance, matchResult);
        return levenDistance <= 2 || matchResult;
    }

    // 두 문자열의 레벤슈타인 편집 거리
    private static int fuzzyDistance(String str1, String str2) {
        if(str1 == null && str2 == null) return 0;
        if(str1 == null) return str2.length();
        if(str2 == null) return str1.length();

        int len1 = str1.length();
        int len2 = str2.length();
        int[] prev = new int[len1 + 1];
        int[] curr = new int[len1 + 1];

        for(int i = 0; i <= len1; i++) prev[i] = i;

        for(int j = 1; j <= len2; j++) {
            curr[0] = j;
            for(int i = 1; i <= len1; i++) {
                int cost = (str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1;
                // Deletion, insertion and substitution each cost 1; a matching character carries
                // the diagonal value over unchanged.
                curr[i] = Math.min(Math.min(prev[i] + 1, curr[i - 1] + 1), prev[i - 1] + cost);
            }

            int[] temp = prev;
            prev = curr;
            curr = temp;
        }

        return prev[len1];
    }
}
