/*
 * Reads locale details from the system resources' configuration, not from any app context, formats
 * times, and picks localized asset paths. A single shared instance comes from getInstance; context
 * must be assigned before resolveLocalizedPath is called.
 */
package app.location;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;

import app.settings.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleHelper {

    public static LocaleHelper instance = null;

    public LocationManager locationManager;
    public Context context;

    public static LocaleHelper getInstance() {
        if (instance == null) {
            instance = new LocaleHelper();
        }
        return instance;
    }

    public String getLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Joins language and country with a dash, giving "en-US"; an empty country gives "en-".
     */
    public String getLocaleTag() {
        String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        String country = Resources.getSystem().getConfiguration().locale.getCountry();
        return lang + "-" + country;
    }


    /**
     * Uses the default locale for symbols; 15:05 gives "15:05" in 24-hour mode and "3:05 PM"
     * otherwise.
     */
    public String formatTime(Date time, boolean is24HourFormat) {
        String pattern = (is24HourFormat) ? "HH:mm" : "h:mm aa";
        SimpleDateFormat hostTimeFormat = new SimpleDateFormat(pattern);
        return hostTimeFormat.format(time);
    }


    /**
     * Check whether the system is configured to use the US locale.
     */
    public boolean isUsLocale() {
        return Resources.getSystem().getConfiguration().locale.equals(Locale.US);
    }

    /**
     * genericPath must hold one %s for the language. For example, "help/%s/page.html" with
     * language "de" gives "help/de/page.html" if that asset exists, and "help/en/page.html"
     * otherwise.
     */
    public String resolveLocalizedPath(String genericPath) {
        String localizedPath = String.format(genericPath, getLanguage());
        if (AppUtils.assetExists(context.getApplicationContext().getAssets(), localizedPath)) {
            return localizedPath;
        }
        return String.format(genericPath, "en");
    }
}
