package app.dfu;

import android.util.Log;

import app.model.config.WatchConfig;
import app.status.ResultCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 펌웨어 이미지 다운로드 클래스
public class DownloadController extends DfuControllerBase {

    // 파일 다운로드 디렉토리
    public static final String downloadDir = WatchConfig.defaults.dfuExternalStorageDirectory;

    // 설정에서 받아온 펌웨어 파일 경로 리스트
    public List<String> firmwarePaths;
    // 다운로드한 펌웨어 파일 리스트
    public List<File> downloadedFiles;
    // 이번 작업에서 다운로드를 요청한 펌웨어 파일 리스트
    public List<File> pendingFiles;
    public byte[] imageBytes;
    public int currentIndex;

    // 컨스트럭터
    public DownloadController() {
        firmwarePaths = new ArrayList<>();
        downloadedFiles = new ArrayList<>();
        pendingFiles = new ArrayList<>();
    }

    // 이미지 바이트를 null로 만들고, index를 0으로 만든다
    @Override
    public boolean canStart() {
        imageBytes = null;
        currentIndex = 0;

        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        pendingFiles.clear();
        return true;
    }

    // 다운로드한 펌웨어 파일을 삭제함
    @Override
    public boolean canDispose() {
        return deleteDownloads();
    }

    // 펌웨어 경로 리스트가 없으면 새로 만듦
    @Override
    public boolean cleanup() {
        return firmwarePaths != null || (firmwarePaths = new ArrayList<>()) != null;
    }

    @Override
    public boolean retryTransfer() {
        return downloadNext(false);
    }

    // 이전 다운로드 파일을 지우고 설정에서 펌웨어 경로 리스트를 받아옴
    @Override
    public boolean registerReceiver() {
        deleteDownloads();

        firmwarePaths = WatchConfig.defaults.firmwareFilePaths;
        if (firmwarePaths.size() == 0) {
            Log.e("DfuCtrl.Download", "mySetupInit.mDfuInfoList.sizeZero");
            setResult(ResultCode.FileNotFound);
            return false;
        }
        currentIndex = 0;

        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        pendingFiles.clear();
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + String.format(", Index=(%d/%d)", currentIndex, firmwarePaths.size());
    }

    @Override
    public String getLogTag() {
        return "DfuCtrl.Download";
    }

    // 다운로드한 파일을 모두 삭제함
    public final boolean deleteDownloads() {
        boolean result = true;

        if (downloadedFiles == null) {
            downloadedFiles = new ArrayList<>();
            return result;
        }

        for (File file : downloadedFiles) {
            boolean exist = file.exists();
            boolean delete = !exist || file.delete();
            String.format("deleteAllFile(%s)(Exist=%s, Delete=%s)",
                    file.toString(), exist, delete);
            result &= delete;
        }

        downloadedFiles.clear();
        return result;
    }

    // 다음 다운로드할 파일을 찾음
    public final boolean downloadNext(boolean isForwarding) {
        // 다운로드할 펌웨어 목록이 없으면 에러로 결과값을 콜백
        if (firmwarePaths == null || firmwarePaths.size() == 0) {
            Log.e("DfuCtrl.Download", "runDownload.mDfuInfoList.sizeZero");
            setResult(ResultCode.FileNotFound);
            return false;
        }

        currentIndex += isForwarding ? 1 : 0;
        // 현재 다운로드할 것이 없으면 성공으로 결과를 콜백함
        if (currentIndex >= firmwarePaths.size()) {
            sendResult(ResultCode.SuccessComplete);
            return true;
        }

        // 현재 받아오는 펌웨어 파일
        String firmwarePath = firmwarePaths.get(currentIndex);
        // 현재 다운로드하는 펌웨어 파일 경로
        File downloadPath = new File(mainService.getFilesDir(), downloadDir);
        // 다운로드 디렉토리가 없고 만들 수도 없으면
        if (!downloadPath.exists() && !downloadPath.mkdirs()) {
            Log.e("DfuCtrl.Download", "downloadCheckData.FailMakeDirs: " + downloadPath.toString());
            setResult(ResultCode.OutOfStorageSpace);
            return true;
        }

        // 현재 다운로드 파일 이름
        String fileName = firmwarePath.replace("firmware/", "");
        // 다운로드하는 펌웨어 파일
        File dfuFile = new File(downloadPath, fileName);
        pendingFiles.add(dfuFile);
        downloadedFiles.add(dfuFile);
        new DownloadCheckTask(this, firmwarePath, dfuFile).execute();
        return true;
    }

}
