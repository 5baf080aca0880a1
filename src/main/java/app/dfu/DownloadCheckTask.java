/*
 * Loads a firmware image from the app's assets on a background thread, writes it to an output
 * file, and reports progress and result through the DownloadController. Progress is given in three
 * steps within the controller's current file slot. onPostExecute either moves the controller to
 * its next download or records a storage failure. The controller must already hold a main service,
 * its firmware path list and its current index.
 */
package app.dfu;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.util.Log;

import app.status.ResultCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** @hide Background data download caller. */
public class DownloadCheckTask extends AsyncTask<Void, Integer, byte[]> {
    /**
     * Supplies the file list, current index, result setters and the imageBytes buffer that this
     * task fills in.
     */
    public final DownloadController controller;
    public final String assetName;
    public final File outputFile;

    public DownloadCheckTask(DownloadController aController, String aAssetName, File aOutputFile) {
        super();
        controller = aController;
        assetName = aAssetName;
        outputFile = aOutputFile;
    }

    @Override
    public void onProgressUpdate(Integer... aValues) {
        super.onProgressUpdate(aValues);
        // Overall percent is (base + step / 3) / size, truncated to an int. For example, size 4,
        // base 1, step 2 gives (0.25 + 0.25 × 0.667) × 100 = 41.
        final int size = controller.firmwarePaths.size(), base = controller.currentIndex, step = aValues[0];
        // An empty path list means there is nothing to download, so success is reported instead of
        // a progress value.
        if(size == 0) { controller.sendResult(ResultCode.SuccessComplete); }
        else {
            controller.sendProgress((int)((((double) base / (double) size) + ((1.0 / (double) size) * ((double) step / 3.0))) * 100.0));
        }
    }

    /**
     * Calls onProgressUpdate directly, on whatever thread calls it.
     */
    public final void publishStep(@SuppressWarnings("SameParameterValue") Integer aStage) {
        this.onProgressUpdate(aStage);
    }

    @Override
    public byte[] doInBackground(Void... aParams) {
        // Start calling cycle.
        byte[] result = null;
        publishStep(1);
        // Load asset file.
        final String assetName = this.assetName;
        InputStream fstream = null;
        BufferedInputStream xstream = null;
        try {
            // The buffer is sized from the asset descriptor length before any reading, and the
            // descriptor is closed before the stream is opened.
            final AssetFileDescriptor afd = controller.mainService.getApplicationContext().getAssets().openFd(assetName);
            try {
                result = new byte[Integer.valueOf((int) afd.getLength())];
            } finally {
                afd.close();
            }
            fstream = controller.mainService.getApplicationContext().getAssets().open(assetName);
            xstream = new BufferedInputStream(fstream);
            final byte[] data = new byte[16384];
            int index = 0;
            int count = 0;
            // Each 16 KB chunk is copied into the buffer at the running offset. A stream that
            // yields more bytes than the descriptor length makes arraycopy throw, which the catch
            // below turns into a null result.
            while((count = xstream.read(data)) != -1) {
                System.arraycopy(data, 0, result, index, count);
                index += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERR ", e.getMessage());
            // Any failure while opening or reading leaves no image, which is then reported as
            // OutOfPhoneMemory.
            result = null;
        } finally {
            if (xstream != null) {
                try {
                    xstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The image is published to the controller before the write, so it stays set even if
        // storing fails.
        controller.imageBytes = result;
        // Fail out or move on.
        if(controller.imageBytes == null) {
            Log.e("DfuCtrl.Download", "downloadCheckData.sStageDownloading.mWorkBuffer.fail");
            controller.setResult(ResultCode.OutOfPhoneMemory);
        } else {
            publishStep(2);
            // Check phone memory.
            result = controller.imageBytes;
            // Fail out or move on.
            if(result == null) {
                Log.e("DfuCtrl.Download", "downloadCheckData.sStageDownloading.sStageDecrypting.fail");
                controller.setResult(ResultCode.FileInconsistent);
            } else {
                // Report  progress.
                publishStep(3);
                // Store the image into the output file.
                final byte[] image = controller.imageBytes;
                FileOutputStream ostream = null;
                boolean written = false;
                try {
                    // Any write exception is only printed, and written stays false.
                    ostream = new FileOutputStream(outputFile);
                    ostream.write(image, 0, image.length);
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ostream != null) {
                        try {
                            ostream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Fail out or move on.
                if(!written || outputFile.exists() == false) {
                    Log.e("DfuCtrl.Download", "downloadCheckData.sStageDownloading.sStageStoring.fail");
                    controller.setResult(ResultCode.OutOfStorageSpace);
                    result = null;
                } else { result = controller.imageBytes; }
            }
        }
        // Exit action cycle.
        return result;
    }

    @Override
    public void onPostExecute(byte[] aResult) {
        // A null or zero-length image sets OutOfStorageSpace, even when doInBackground has already
        // set a different result. An empty asset file passes every earlier step and still ends
        // here.
        if(aResult == null || aResult.length == 0) {
            Log.e("DfuCtrl.Download", "downloadCheckData.onPostExecute.fail");
            controller.setResult(ResultCode.OutOfStorageSpace);
        } else { controller.downloadNext(true); }
    }
}
