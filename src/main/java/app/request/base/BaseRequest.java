/*
 * Gives each request a progress and complete listener pair, and a shared way to build request
 * headers. buildHeaders reads WatchConfig.defaults, AppUtils and the LocaleHelper singleton to
 * assemble an agent string and a language tag. When a location is permitted and available, it also
 * adds a GEO header. manageListeners is the single synchronized entry point for setting, clearing
 * and firing both listeners, so registration and dispatch on one request do not interleave.
 */
package app.request.base;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.model.config.WatchConfig;
import app.location.LocaleHelper;
import app.request.listener.CompleteListener;
import app.request.listener.ProgressListener;
import app.request.result.ErrorResult;
import app.settings.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class BaseRequest {
    //listener for receiving progress update
    public ProgressListener progressListener;
    //listener for receiving request complete event
    public CompleteListener completeListener;
    /**
     * Selects the operation manageListeners performs. AddNew and Remove take the listener as
     * param[0], SendProgress takes an Integer, and SendComplete takes a String and an ErrorResult.
     */
    public enum ListenerAction {
        AddNew, Remove, RemoveAll, SendProgress, SendComplete
        ;

        ListenerAction()
        {

        }
    }

    /**
     * Builds the header map. The User-Agent-style value is stored under the header name held in
     * cfg.userAgentHeader, not under a fixed name.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();

        final WatchConfig cfg = WatchConfig.defaults;

        final String key = cfg.userAgentHeader;
        StringBuilder value = new StringBuilder();

        //build User-Agent
        String s = cfg.brand.replace(" ", "");
        // Spaces are stripped from brand first. Each optional part is appended only when
        // non-empty, so a missing part leaves no empty slash segment. For example, brand "Fit
        // Band", version 2.1, vendorIdValue 26 and productId P1 give "FitBand/2.1/001A/P1 (Android
        // ...)".
        if (s != null && !s.equals(""))
            value.append(s);
        s = AppUtils.appVersion;
        if (s != null && !s.equals(""))
            value.append("/").append(s);
        // vendorIdValue is always appended, even when other parts are empty, as at least four uppercase
        // hex digits: 26 becomes 001A.
        s = String.format("%04X", cfg.vendorIdValue);
        value.append("/").append(s);
        s = cfg.productId;
        if (s != null && !s.equals(""))
            value.append("/").append(s);
        // The parenthesised part lists the Android release and, when present, the MCU and RAD
        // versions, separated by semicolons.
        value.append(" (").append("Android");
        s = Build.VERSION.RELEASE;
        if (s != null && !s.equals(""))
            value.append(" ").append(s);
        s = AppUtils.mcuVersion;
        if (s != null && !s.equals(""))
            value.append("; ").append("MCU").append(" ").append(s);
        s = AppUtils.radVersion;
        if (s != null && !s.equals(""))
            value.append("; ").append("RAD").append(" ").append(s);
        value.append(")");

        headers.put(key, value.toString());

        //build Accept-Language
        headers.put("Accept-Language", LocaleHelper.getInstance().getLocaleTag());

        //build GEO info, GPS first, then network
        LocaleHelper helper = LocaleHelper.getInstance();
        Location mLastLocation;
        // Without fine location permission no location is read, and the GEO header is left out.
        if (ContextCompat.checkSelfPermission(helper.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            mLastLocation = null;
        } else {
            // The last GPS fix is preferred. The network provider is asked only when GPS has none.
            mLastLocation = helper.locationManager.getLastKnownLocation("gps");
            if (mLastLocation == null) {
                mLastLocation = helper.locationManager.getLastKnownLocation("network");
            }
        }
        // The header is sent only with a location. The raw offset excludes daylight saving, and
        // integer division truncates toward zero. For example, UTC+5:30 is 19,800,000 ms, which
        // gives 22, and UTC-3:30 gives -14.
        if (mLastLocation != null) {
            //time zone offset in quarter hours
            headers.put("X-HP-GEO", String.format("%s/%s/%s/%s",
                    TimeZone.getDefault().getRawOffset() / 1000 / 60 / 15,
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(),
                    mLastLocation.getAccuracy()));
        }
        return headers;
    }

    /**
     * Returns true only when the action took effect. Each listener kind holds one listener, so
     * AddNew replaces the previous one and Remove clears the slot whatever instance is passed. An
     * object implementing both interfaces is treated as a CompleteListener. A missing or wrongly
     * typed argument throws inside the try, is logged and yields false. Listener callbacks run
     * while this request's monitor is held.
     */
    public final synchronized boolean manageListeners(BaseRequest.ListenerAction action, Object... param) {
        String.format("BaseRequest.manageListeners().%s, Parameter size = %d", action.name(), param.length);

        boolean result = false;
        try {
            switch (action) {
                //add listener
                case AddNew: {
                    if (param[0] instanceof CompleteListener) {
                        completeListener = (CompleteListener) param[0];
                    } else if (param[0] instanceof ProgressListener) {
                        progressListener = (ProgressListener) param[0];
                    } else {
                        // An unmatched type is logged, and result stays false.
                        Log.e("CloudService", String.format("BaseRequest.manageListeners().%s parameter type not matched", action.name()));
                        break;
                    }
                    result = true;
                    break;
                }
                //remove listener
                case Remove: {
                    if (param[0] instanceof CompleteListener) {
                        completeListener = null;
                    } else if (param[0] instanceof ProgressListener) {
                        progressListener = null;
                    } else {
                        Log.e("CloudService", String.format("BaseRequest.manageListeners().%s parameter type not matched", action.name()));
                        break;
                    }
                    result = true;
                    break;
                }
                //remove all listener
                case RemoveAll: {
                    completeListener = null;
                    progressListener = null;

                    result = true;
                    break;
                }
                //send progress
                case SendProgress: {
                    // Firing with no listener set is not logged; it just returns false.
                    if (progressListener == null)
                        break;
                    progressListener.onProgress((Integer) param[0]);
                    result = true;
                    break;
                }
                //send complete
                case SendComplete: {
                    if (completeListener == null)
                        break;
                    completeListener.onComplete((String) param[0], (ErrorResult) param[1]);
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("CloudService", String.format("BaseRequest.manageListeners().%s failed. Message: %s", action.name(), e.getMessage()));
        }
        return result;
    }
}
