/*
 * Sorts notification-source packages into categories read from a bundled JSON resource and reports
 * which of them are installed. loadConfig fills six category sets, and each get/filter method
 * intersects a copy of one set with the installed-package set that getInstalledPackages builds
 * once and caches. collectCandidates gathers non-system apps declaring a permission containing
 * C2D_MESSAGE, plus any installed package already keyed in the "notification_sources" preferences
 * that enableSource writes, then drops the dialer, SMS, messenger, email and social packages. The
 * category sets stay empty until loadConfig runs, so every category query and that exclusion step
 * depend on calling it first.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import com.hp.wearable.tommy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSourceManager {
    public static final String TAG = "c";
    /**
     * Guards only the lazy creation in getInstance; getInstalledPackages synchronizes on the
     * instance itself, not on this object.
     */
    public static final Object lock = new Object();

    /**
     * Created on the first getInstance call; the null check and assignment both run under lock, so
     * concurrent first calls end up sharing one instance.
     */
    public static NotificationSourceManager instance;
    public static NotificationSourceManager getInstance() {
        synchronized(lock) {
            if(instance == null) {
                instance = new NotificationSourceManager();
            }
        }
        return instance;
    }

    /**
     * Each category set is cleared and refilled only when its category appears in the config, so a
     * category absent from the config keeps its previous contents, initially empty.
     */
    public Set<String> dialerPackages = new HashSet<>();
    public Set<String> smsPackages = new HashSet<>();
    public Set<String> messengerPackages = new HashSet<>();
    public Set<String> emailPackages = new HashSet<>();
    public Set<String> socialPackages = new HashSet<>();
    public Set<String> systemPackages = new HashSet<>();

    /**
     * Null until the first getInstalledPackages call, then kept for the life of the instance, so
     * apps installed or removed later are not reflected.
     */
    public Set<String> installedPackages;

    /**
     * collectCandidates reads every key in this preferences file regardless of its value, so once
     * a package is stored here it stays listed as a candidate even if the value later becomes
     * false.
     */
    public void enableSource(final Context context, final String source) {
        SharedPreferences sp = context.getSharedPreferences("notification_sources", Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(source, true).apply();
    }

    public void loadConfig(Context context) {
        String content;
        try {
            // A missing resource throws rather than returning null; the outer catch then sets
            // content to empty text, and the JSON parse below fails and is caught, leaving all
            // sets unchanged.
            InputStream stream = context.getResources().openRawResource(R.raw.confignotificationsdk);
            if (stream == null) {
                Log.e(TAG, "getFileContent, content is null ");
                content = null;
            } else {
                Writer writer = new StringWriter();
                // The stream is decoded as UTF-8 and copied in 1024-char chunks into the
                // StringWriter.
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    int read;
                    while ((read = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getFileContent() -> IOException : " + e.getMessage());
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getFileContent() -> IOException : " + e.getMessage());
                    }
                }
                content = writer.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileContent() -> Exception : " + e.getMessage());
            content = "";
        }

        // Only the null-stream branch produces null here; the exception path yields empty text and
        // still reaches the parse step.
        if (content == null) {
            Log.e(TAG, "Failed to load the config file.");
            return;
        }
        try {
            // Parse config json
            JSONObject configObj = new JSONObject(content);
            // A missing "NotificationCategories" array throws JSONException, which the catch at
            // the end logs, leaving every set as it was.
            JSONArray categoriesArr = configObj.getJSONArray("NotificationCategories");
            if (categoriesArr != null && categoriesArr.length() > 0) {
                for (int i = 0; i < categoriesArr.length(); i++) {
                    // An entry missing "Packages" or "Category" throws and ends the loop, so
                    // categories before it stay loaded and those after it are skipped.
                    JSONObject categoryObj = categoriesArr.getJSONObject(i);
                    JSONArray packagesArray = categoryObj.getJSONArray("Packages");
                    String categoryName = categoryObj.getString("Category");
                    // Names match case-insensitively; for example "Email" becomes "email" and maps
                    // to 3. An unknown name leaves -1, which matches no case below, so that entry
                    // is ignored.
                    int categoryId = -1;
                    switch (categoryName.toLowerCase()) {
                        case "dialer":
                            categoryId = 0;
                            break;
                        case "sms":
                            categoryId = 1;
                            break;
                        case "messenger":
                            categoryId = 2;
                            break;
                        case "email":
                            categoryId = 3;
                            break;
                        case "social":
                            categoryId = 4;
                            break;
                        case "system":
                            categoryId = 5;
                            break;
                    }

                    // Clearing before adding means a category listed twice ends up with only the
                    // later entry's packages.
                    switch (categoryId) {
                        case 0:
                            dialerPackages.clear();
                            addPackageNames(dialerPackages, packagesArray);
                            break;
                        case 1:
                            smsPackages.clear();
                            addPackageNames(smsPackages, packagesArray);
                            break;
                        case 2:
                            messengerPackages.clear();
                            addPackageNames(messengerPackages, packagesArray);
                            break;
                        case 3:
                            emailPackages.clear();
                            addPackageNames(emailPackages, packagesArray);
                            break;
                        case 4:
                            socialPackages.clear();
                            addPackageNames(socialPackages, packagesArray);
                            break;
                        case 5:
                            systemPackages.clear();
                            addPackageNames(systemPackages, packagesArray);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each element's "PackageName"; a malformed element stops the loop, keeping only the
     * names added before it in the already cleared set.
     */
    public final void addPackageNames(Set<String> packageSet, JSONArray packagesArray) {

        // Parse json
        try {
            for (int i = 0; i < packagesArray.length(); i++) {
                packageSet.add(packagesArray.getJSONObject(i).getString("PackageName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns a new set on each call, so callers can change it without altering
     * NotificationKeys.callKeys.
     */
    public Set<String> getCallKeys() {
        Set<String> keys = new HashSet<>(NotificationKeys.callKeys);
        return keys;
    }

    /**
     * Intersects on a copy, so dialerPackages itself is never narrowed to installed apps.
     */
    public Set<String> getDialerPackages(final Context context) {
        Set<String> result = new HashSet<>();
        Set<String> installedPackages = getInstalledPackages(context);
        Set<String> dialerPkgCopy = new HashSet<>(dialerPackages);
        dialerPkgCopy.retainAll(installedPackages);
        result.addAll(dialerPkgCopy);
        return result;
    }

    public Set<String> getEmailPackages(final Context context) {
        return filterEmailPackages(getInstalledPackages(context));
    }

    /**
     * The copy, retainAll and second copy give a result independent of both inputs; for example
     * emailPackages {a, b} with installed {b, c} returns {b}.
     */
    public final Set<String> filterEmailPackages(final Set<String> installedPackages) {
        Set<String> result = new HashSet<>();
        Set<String> emaillPkgCopy = new HashSet<>(emailPackages);
        emaillPkgCopy.retainAll(installedPackages);
        result.addAll(emaillPkgCopy);
        return result;
    }

    public Set<String> getMessengerPackages(final Context context) {
        return filterMessengerPackages(getInstalledPackages(context));
    }

    public final Set<String> filterMessengerPackages(final Set<String> installedPackages) {
        Set<String> result = new HashSet<>();
        Set<String> messengerPkgCopy = new HashSet<>(messengerPackages);
        messengerPkgCopy.retainAll(installedPackages);
        result.addAll(messengerPkgCopy);
        return result;
    }

    public Set<String> getSmsPackages(final Context context) {
        return filterSmsPackages(getInstalledPackages(context));
    }

    public final Set<String> filterSmsPackages(final Set<String> installedPackages) {
        Set<String> result = new HashSet<>();
        Set<String> smsPkgCopy = new HashSet<>(smsPackages);
        smsPkgCopy.retainAll(installedPackages);
        result.addAll(smsPkgCopy);
        return result;
    }

    public Set<String> getSocialPackages(final Context context) {
        return filterSocialPackages(getInstalledPackages(context));
    }

    public final Set<String> filterSocialPackages(final Set<String> installedPackages) {
        Set<String> result = new HashSet<>();
        Set<String> socialPkgCopy = new HashSet<>(socialPackages);
        socialPkgCopy.retainAll(installedPackages);
        result.addAll(socialPkgCopy);
        return result;
    }

    public Set<String> getOtherPackages(final Context context) {
        return collectCandidates(context, getInstalledPackages(context));
    }

    /**
     * Builds the list of apps that could be enabled as notification sources beyond the fixed
     * categories; installedPkgs is used only for the exclusion step at the end.
     */
    public final Set<String> collectCandidates(final Context context, final Set<String> installedPkgs) {

        final Set<String> result = new HashSet<>();
        SharedPreferences sp = context.getSharedPreferences("notification_sources", Context.MODE_MULTI_PROCESS);
        final Map<String, ?> prefs = sp.getAll();
        final Set<String> enabledKeys = prefs.keySet();

        // GET_PERMISSIONS fills packageInfo.permissions with the permissions each package
        // declares; only non-system apps declaring one whose name contains C2D_MESSAGE are added
        // by this check.
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { //exclude system packages
                if (packageInfo.permissions != null) {
                    for (final PermissionInfo permissionInfo : packageInfo.permissions) {
                        if (permissionInfo.name.contains("C2D_MESSAGE")) {
                            result.add(packageInfo.packageName);
                            break;
                        }
                    }
                }
            }

            //If they're currently registered and enabled, add them in so user can disable them.
            if(enabledKeys.contains(packageInfo.packageName)) {
                // This check is outside the FLAG_SYSTEM test, so an installed system app with a
                // stored key is still listed.
                result.add(packageInfo.packageName);
            }
        }

        // Computes the same intersection as getDialerPackages, but against the passed
        // installedPkgs instead of the cached set.
        Set<String> dialerPkgsCopy = new HashSet<>();
        Set<String> dialerPkgsCopy2 = new HashSet<>(dialerPackages);
        dialerPkgsCopy2.retainAll(installedPkgs);
        dialerPkgsCopy.addAll(dialerPkgsCopy2);
        result.removeAll(dialerPkgsCopy);
        // Removing the call and SMS keys keeps these fixed source keys out of the result even if a
        // collected name matches one.
        result.removeAll(getCallKeys());
        result.removeAll(filterSmsPackages(installedPkgs));
        result.removeAll(getSmsKeys());
        result.removeAll(filterMessengerPackages(installedPkgs));
        result.removeAll(filterEmailPackages(installedPkgs));
        result.removeAll(filterSocialPackages(installedPkgs));
        // Removed last, so this app never appears even when it has a stored key or declares a
        // matching permission.
        result.remove(context.getPackageName());

        return result;
    }

    public Set<String> getSmsKeys() {
        Set<String> keys = new HashSet<>(NotificationKeys.smsKeys);
        return keys;
    }

    /**
     * Synchronized on the instance so concurrent first calls build the cache once; it returns the
     * cached set itself, not a copy, so changes made by a caller alter the cache.
     */
    public final synchronized Set<String> getInstalledPackages(final Context context) {
        if (installedPackages == null) {
            Set<String> packages = new HashSet<>();
            boolean hasPackageName = false;
            for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
                packages.add(packageInfo.packageName);
                // hasPackageName turns true once this app's own package has been added and stays
                // true for the rest of the loop.
                if (packages.contains(context.getPackageName())) {
                    hasPackageName = true;
                }
            }
            if (!hasPackageName) { // make sure this app's own package is included
                packages.add(context.getPackageName());
            }
            installedPackages = packages;
        }
        return installedPackages;
    }

    /**
     * The notification GATT server's service UUID, which MainService stores from the config; null
     * until it has been stored.
     */
    public String getServiceUuid(final Context context) {
        // Reads from "notification_settings", a different preferences file from the
        // "notification_sources" one used for enabled sources.
        return context.getSharedPreferences("notification_settings", Context.MODE_MULTI_PROCESS)
                .getString("service_uuid", null);
    }

    /**
     * The three fixed keys map to string resources; any other value is treated as a package name
     * and labelled through PackageManager, giving null when no such package is installed.
     */
    public String getSourceLabel(final Context context, final String source) {
        if("ans_incoming_call".equals(source)) {
            return context.getString(R.string.title_incoming_call);
        } else if("ans_missed_call".equals(source)) {
            return context.getString(R.string.title_missed_call);
        } else if("ans_sms".equals(source)) {
            return context.getString(R.string.title_unread_sms);
        }
        try {
            return context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(source, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
