/*
 * Runs one activity download as a RetryTask. prepareLaunch sets ToLaunch, purges removed activity
 * records and allows the launch only when login data is valid and no download time is stored.
 * succeed then builds a ReportRequest whose completion and progress listeners call back into this
 * controller and queues a SentWait progress action, or queues a Failure or Success completion
 * instead. The login fields and device, scope and key are shared state, partly written under lock.
 * cancelUpload detaches the current request, and reset and sendRequest both call it before
 * anything else.
 */
package app.activitydownload;

import android.content.SharedPreferences;
import android.util.Log;

import app.util.Logger;
import app.data.WearablePrefs;
import app.data.constants.ActivityRecordSql;
import app.data.db.ActivityRecordStore;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.request.base.BaseRequest;
import app.request.base.ReportRequest;
import app.request.listener.CompleteListener;
import app.request.listener.ProgressListener;
import app.request.result.NodeIds;

import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.cloudservicemodel.ProfileConstant;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class ActivityDownloadController extends RetryTask {

    /**
     * The request in flight, or null; sendRequest replaces it and cancelUpload clears it.
     */
    public ReportRequest sender;
    public CompleteListener sendCompleteListener = new DownloadCompleteListener(this);
    public ProgressListener progressListener = new DownloadProgressListener(this);

    /**
     * Filled by refreshLoginInfo under lock; deviceSecret is only checked for validity, since
     * succeed passes the token's secret to the request.
     */
    public AccessToken accessToken;
    public String userId;
    public String deviceSecret;
    /**
     * Optional path terms: each reaches the request only when ProfileConstant.isValidTerm accepts
     * it, and reset sets all three to null under lock.
     */
    public String device;
    public String scope;
    public String key;

    /**
     * Retry is wanted only while the status text is exactly "SentWait"; any other status stops
     * retrying.
     */
    @Override public boolean shouldRetry() { return status.equals("SentWait"); }
    @Override public String getTag() { return "FN123(ActivityDownload)"; }

    @Override public boolean reset(){
        accessToken = null;
        userId = deviceSecret = "";
        synchronized (lock) { device = scope = key = null; }
        setStatus(statusName(TaskStatus.ResetIdle));
        cancelUpload();
        return true;
    }
    /**
     * Clears a finished or failed download, retry count included, so it can be launched again.
     * Returns false while a download is in progress.
     */
    public boolean retry() {
        // A running download is never cleared; otherwise the result of cancelStop is returned.
        if (isInProgress()) { return false; }
        return cancelStop(); }
    /**
     * Failure is reported through a queued SendCompleteAction with zero delay rather than set
     * directly; the method always returns true.
     */
    @Override public boolean fail() { reschedule(new SendCompleteAction(this, statusName(TaskStatus.Failure)), 0); return true; }
    @Override public boolean prepareLaunch(String attachment) {
        setStatus(statusName(TaskStatus.ToLaunch));
        ActivityRecordStore activityRecordStore = service.dataService.databaseHolder.activityDbHelper;
        // A missing activity store aborts the launch with a NullPointerException while the status
        // is still ToLaunch.
        Objects.requireNonNull(activityRecordStore);
        activityRecordStore.executeCommand(ActivityRecordSql.deleteRemovedQuery);
        // With &&, the download-time check runs only after a successful login refresh, and a
        // missing preferences store throws from it.
        return refreshLoginInfo() && isActivityDownloadTimeUnset(); }
    /**
     * Returns true only when a request was built and SentWait queued; a refused login, no network
     * or a paused service ends as Failure with cancelStop and false.
     */
    @Override public boolean succeed()	{
        TaskStatus poorStatus = TaskStatus.Failure;
        boolean success = true;
        try {
            // A nonzero ActivityDownloadTime means nothing is sent and the else branch reports
            // Success.
            if(isActivityDownloadTimeUnset()) {
                if(refreshLoginInfo()) {
                    // Sending needs a network and an unpaused service. Otherwise the
                    // result is Failure plus cancelStop.
                    boolean allowed = AppUtils.isNetworkAvailable(service), notPaused = !service.isPaused;
                    if (allowed && notPaused) {
                        String
                            aT = accessToken.getAccessToken(),
                            uid = userId,
                            suid = accessToken.getSecret(),
                            device = this.device,
                            scope = this.scope,
                            key = this.key;
                        // Insertion order is kept, so sendRequest sees the terms as device, scope,
                        // key; a rejected term is left out, not sent empty.
                        LinkedHashMap<String, String> userSettingsList = new LinkedHashMap<>();
                        if(ProfileConstant.isValidTerm(device)) { userSettingsList.put("device", device); }
                        if(ProfileConstant.isValidTerm(scope)) { userSettingsList.put("scope", scope); }
                        if(ProfileConstant.isValidTerm(key)) { userSettingsList.put("key", key); }
                        sendRequest(aT, uid, suid, userSettingsList);
                        reschedule(new SendProgressAction(this, statusName(TaskStatus.SentWait)), 0);
                    } else {
                        String.format("onExecuteFeature.!(%s && %s).CantSend", allowed, notPaused);
                        reschedule(new SendCompleteAction(this, statusName(poorStatus)), 0);
                        success = false;
                        cancelStop();
                    }
                }
                else {
                    Log.e("FN123(ActivityDownload)", "onExecuteFeature.refreshLoginInfo.expire");
                    reschedule(new SendCompleteAction(this, statusName(poorStatus)), 0);
                    success = false;
                    cancelStop();
                }
            }
            else {
                // This branch returns false without calling cancelStop, unlike the Failure
                // branches.
                reschedule(new SendCompleteAction(this, statusName(TaskStatus.Success)), 0);
                success = false;
            }
        }
        catch (Exception e) {
            // Any exception ends as Failure with cancelStop, the same as the refused cases.
            Log.e("FN123(ActivityDownload)", "onExecuteFeature.Exception = " + e.getMessage());
            reschedule(new SendCompleteAction(this, statusName(poorStatus)), 0);
            success = false;
            cancelStop();
        }
        return success;
    }
    @Override public boolean markEmpty() {
        setStatus(statusName(TaskStatus.NullEmpty)); return true; }
    @Override public boolean applyConfig(Map<String, String> config) {
        setStatus(statusName(TaskStatus.ResetIdle)); return true; }

    /**
     * Detaches the previous request first so its callbacks stop reaching the shared listeners,
     * then creates a ReportRequest from token, user id and secret and attaches both listeners.
     */
    public final void sendRequest(String aT, String uid, String suid, Map<String, String> usl) {
        cancelUpload();
        String urlExt = "";
        for (Map.Entry<String, String> entry : usl.entrySet()) {
            String value = entry.getValue();
            // For {device=d1, key=k9} the loop yields "device/d1/key/k9/", two segments per pair
            // with a trailing slash.
            urlExt += entry.getKey() + "/" + value + "/";
        }
        if (urlExt.length() > 0) {
            try {
                URLEncoder.encode(urlExt.substring(0, urlExt.length() - 1), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.sender = new ReportRequest(aT, uid, suid, 0, 0, 0, 0);
        this.sender.manageListeners(BaseRequest.ListenerAction.AddNew, sendCompleteListener);
        this.sender.manageListeners(BaseRequest.ListenerAction.AddNew, progressListener);
    }

    /**
     * Reads the token and two node ids under lock and returns true only if all three pass their
     * checks; an exception while reading returns false.
     */
    public final boolean refreshLoginInfo() {
        boolean ret ;
        try {
            synchronized (lock) {
                accessToken = service.dataService.getAccessToken();
                userId = NodeIds.buildDeviceNodeId(service.getApplicationContext(), WatchConfig.defaults);
                deviceSecret = NodeIds.makeWatchNodeId(service.getSystemAttributeTwo(), service.getSystemAttributeFive(), WatchConfig.defaults);
            }
            ret = (AccessToken.isValidToken(accessToken)
                    && ProfileConstant.isValidTerm(userId) && ProfileConstant.isValidTerm(deviceSecret)) ;
        } catch (Exception e) {
            Log.e("FN123(ActivityDownload)", "refreshLoginInfo.Exception = " + e.getMessage());
            return false;
        }
        // An exception here, such as from a null token's toString, is only logged; ret keeps the
        // value computed above.
        try {
            String.format("%s=(%s, %s, %s)=%s", "refreshLoginInfo", accessToken.toString(), userId, deviceSecret, ret);
        } catch (Exception e) {
            Log.e("FN123(ActivityDownload)", "refreshLoginInfo.Exception = " + e.getMessage());
        }
        return ret;
    }

    /**
     * True when ActivityDownloadTime is absent or stored as 0; a missing helper or
     * SharedPreferences throws the exception built by Logger.createException instead of counting
     * as unset.
     */
    public boolean isActivityDownloadTimeUnset() {
        WearablePrefs sharedPreferencesHelper = service.dataService.databaseHolder.sharedPreferencesHelper;
        if (sharedPreferencesHelper == null) {
            throw Logger.createException("DataService",
                    "DataStorage, getLastActivityDownloadTime() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getLastActivityDownloadTime() mSharedPreferencesHelper is null");
        }
        SharedPreferences sharedPreferences = sharedPreferencesHelper.sharedPreferences;
        if (sharedPreferences == null) {
            throw Logger.createException("DataService",
                    "SharedPreferencesHelper, getLastActivityDownloadTime() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getLastActivityDownloadTime() mSharedPreferences is null");
        }
        return sharedPreferences.getLong("ActivityDownloadTime", 0L) == 0L;

    }

    public final void cancelUpload() {
        // Read once into a local so the null check and listener removal act on the same request;
        // removal is synchronized on that request before the field is cleared.
        BaseRequest sender = this.sender;

        if (sender != null) {
            synchronized (sender) {
                sender.manageListeners(BaseRequest.ListenerAction.RemoveAll);
            }
            this.sender = null;
        }
    }
}
