/*
 * Decides, each time a RetryTask launch runs, whether a profile download should go ahead.
 * prepareLaunch runs a UserProfileSql command on the profile store. It then requires a valid
 * access token and valid device and watch node ids, and finally requires that no download time is
 * stored or that the stored one is more than twelve hours old. The base class calls prepareLaunch
 * on its handler thread and moves on to the task step only when it returns true. fail and succeed
 * post a SendCompleteAction carrying the Failure or Success status name; reset clears the cached
 * token, ids, arguments and times, applyConfig clears only the times, and these and markEmpty each
 * set a status.
 */
package app.activitydownload;

import android.content.SharedPreferences;

import app.data.WearablePrefs;
import app.data.constants.UserProfileSql;
import app.data.db.UserProfileStore;
import app.model.config.WatchConfig;
import app.request.result.NodeIds;
import app.settings.AppUtils;

import app.util.Logger;

import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.models.cloudservicemodel.ProfileConstant;

import java.util.Map;

/** Retry task that checks whether a profile download is due */
public class ProfileDownloadTask extends RetryTask
{
    /** Store Request Info */
    public AccessToken accessToken;  /** Logged In */
    /**
     * userTerm holds the device node id and profileTerm the watch node id that prepareLaunch
     * builds; both must pass ProfileConstant.isValidTerm for a launch, and reset sets them to
     * empty strings.
     */
    public String userTerm;
    public String profileTerm;

    /** Stored arguments and query times */
    public String argOne;
    public String argTwo;
    public String argThree;
    /**
     * Set by prepareLaunch and zeroed by applyConfig and reset; when no download time is stored,
     * currentTime is left at 0 as well.
     */
    public long lastDownloadTime;
    public long currentTime;

    @Override
    public boolean prepareLaunch(String launchArg)
    {
        boolean result = false;

        /** Mark Launch */
        String text = statusName(TaskStatus.ToLaunch);
        // Set before any check, so the status reads ToLaunch even when the launch is then
        // declined.
        setStatus(text);

        UserProfileStore store = service.dataService.databaseHolder.userProfileStore;
        // The store command runs before the token and time checks, so it runs on each launch
        // attempt whether or not the checks below pass.
        store.executeCommand(String.format(UserProfileSql.deleteTempFlaggedQuery, 1));

        /** Check, must */
        boolean refreshLoginInfo = false;
        try
        {
            /** Fetch current useful info */
            synchronized (lock)
            {
                accessToken = service.dataService.getAccessToken();
                WatchConfig watchConfig = WatchConfig.defaults;
                userTerm = NodeIds.buildDeviceNodeId(service.getApplicationContext(), watchConfig);
                profileTerm = NodeIds.makeWatchNodeId(service.getSystemAttributeTwo(), service.getSystemAttributeFive(), watchConfig);
            }

            /** Validate */
            if (!AccessToken.isValidToken(accessToken) || !ProfileConstant.isValidTerm(userTerm))
            {
                refreshLoginInfo = false;
            }
            else if (!ProfileConstant.isValidTerm(profileTerm))
            {
                refreshLoginInfo = false;
            }
            else
            {
                refreshLoginInfo = true;
            }

            String m = String.format("refreshLoginInfo=(%s, %s, %s)=%s", accessToken.toString(), userTerm, profileTerm, refreshLoginInfo);
        }
        catch (Exception ex)
        {
            // An exception thrown before the checks finish leaves refreshLoginInfo false, so the
            // launch is declined; the problem is logged, not rethrown.
            Logger.logError(ex, Logger.builder("refreshLoginInfo.Exception = "), TAG);
        }

        /** Check, must */
        boolean refreshQueryTimeConstraint = false;
        if (refreshLoginInfo)
        {
            WearablePrefs prefs = service.dataService.databaseHolder.sharedPreferencesHelper;
            // A missing prefs helper or SharedPreferences makes prepareLaunch throw;
            // launchRunnable in RetryTask catches and logs that, so neither the task step nor fail
            // runs for this launch.
            if (prefs == null)
            {
                throw Logger.createException("DataService",
                        "DataStorage, getLastProfileDownloadTime() mSharedPreferencesHelper is null",
                        "DataService DataStorage, getLastProfileDownloadTime() mSharedPreferencesHelper is null");
            }
            SharedPreferences sharedPreferences = prefs.sharedPreferences;
            if (sharedPreferences == null)
            {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, getLastProfileDownloadTime() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper getLastProfileDownloadTime() mSharedPreferences is null");
            }

            // A stored 0, which is also the default when the key is absent, counts as never
            // downloaded and makes the download due at once.
            lastDownloadTime = sharedPreferences.getLong("ProfileDownloadTime", 0L);
            if (lastDownloadTime == 0)
            {
                refreshQueryTimeConstraint = true;
                currentTime = 0;
            }
            else
            {
                currentTime = System.currentTimeMillis();
                long diff = currentTime - lastDownloadTime;

                // Strictly greater: with lastDownloadTime 1,000,000 and currentTime 44,300,000 the
                // diff is 43,300,000, above 43,200,000, so a download is due; exactly twelve hours
                // is not, and a clock set back gives a negative diff that is not due either.
                if (diff > TWELVE_HOURS)
                {
                    refreshQueryTimeConstraint = true;
                }
                else
                {
                    refreshQueryTimeConstraint = false;
                }
            }

            String m = String.format("refreshQueryTimeConstraint=(%d~%d)=%s", lastDownloadTime, currentTime, refreshQueryTimeConstraint);
        }

        // Both conditions must hold; with invalid login info the preferences are never read and
        // the time flag stays false.
        result = refreshLoginInfo && refreshQueryTimeConstraint;
        return result;
    }

    @Override
    public boolean applyConfig(Map<String, String> config)
    {
        boolean ok = true;

        // The config map is not read; setup only zeroes the times, marks the task ResetIdle and
        // returns true.
        lastDownloadTime = 0;
        currentTime = 0;

        /** Mark Configed */
        String text = statusName(TaskStatus.ResetIdle);
        setStatus(text);

        return ok;
    }

    /** Clear cached info and mark idle */
    @Override
    public boolean reset()
    {
        boolean result = false;

        // Called by cancelStop in RetryTask; the token and ids are cleared outside the lock, the
        // argument fields inside it, and the result is always true.
        accessToken = null;
        userTerm = "";
        profileTerm = "";

        synchronized (lock)
        {
            argOne = null;
            argTwo = null;
            argThree = null;
        }

        lastDownloadTime = 0;
        currentTime = 0;

        /** Mark stop */
        String text = statusName(TaskStatus.ResetIdle);
        setStatus(text);

        result = true;
        return result;
    }

    /** Mark empty status */
    @Override
    public boolean markEmpty()
    {
        boolean result = false;

        // release calls this after cancelStop, so the last status set is the empty NullEmpty name
        // instead of ResetIdle.
        String text = statusName(TaskStatus.NullEmpty);
        setStatus(text);

        result = true;
        return result;
    }

    /** Report Failure */
    @Override
    public boolean fail()
    {
        boolean result = false;

        String text = statusName(TaskStatus.Failure);
        // Posted at zero delay on the task's handler; the method returns true even when the post
        // fails.
        Runnable action = new SendCompleteAction(this, text);
        reschedule(action, 0);

        result = true;
        return result;
    }

    /** Report Success when the service is ready and not paused */
    @Override
    public boolean succeed()
    {
        boolean result = false;

        // When the network is unavailable or the service is paused, nothing is posted and false is
        // returned; taskRunnable ignores this result, so that run reports nothing.
        boolean ready = AppUtils.isNetworkAvailable(service);
        boolean notPaused = !service.isPaused;
        if (ready && notPaused)
        {
            String text = statusName(TaskStatus.Success);
            Runnable action = new SendCompleteAction(this, text);
            reschedule(action, 0);

            result = true;
        }

        return result;
    }

    /** Overall information */
    @Override
    public String toString()
    {
        // A null token or argument is formatted as null.
        return String.format("%s(Info(%s, %s, %s), Arg(%s, %s, %s), Time(%d~%d))", TAG, accessToken, userTerm, profileTerm,
                argOne, argTwo, argThree, lastDownloadTime, currentTime);
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    /**
     * Returned by getTag, so it names the HandlerThread created in initThreadHandler and tags the
     * log calls.
     */
    private static final String TAG = "FN123" + "(ProfileDownload)";
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, computed in int and well within its range before
     * widening to long.
     */
    private static final long TWELVE_HOURS = 12 * 60 * 60 * 1000;
}
