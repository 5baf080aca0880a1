/*
 * Handles runtime-permission denials and requests. It keeps, in the "wearables" preferences, a
 * string set of permissions the user is taken to have blocked with "never ask again".
 * handleDeniedPermissions processes the arrays from a permission-result callback: a denial with a
 * rationale available clears the mark; a denial without one sets the mark the first time and, on a
 * later denial, shows a dialog that leads to the app settings. requestPermissionWithRationale
 * either shows a rationale dialog whose accept button makes the system request through
 * PermissionRequestListener, or requests directly. Both methods read and write the same preference
 * key, so they must keep agreeing on its name.
 */
package app.permission;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;
import app.dialog.MessageDialog;
import app.settings.AppUtils;

import c.d.i.permission.AppPermission;
import app.util.Logger;

import com.hp.wearable.tommy.R;

import java.util.HashSet;
import java.util.Set;

public class PermissionHelper {
    public PermissionHelper() {
        super();
    }

    /**
     * Expects permissions and grantResults of equal length, as the system result callback delivers
     * them. A grantResults shorter than permissions throws ArrayIndexOutOfBoundsException.
     */
    public static void handleDeniedPermissions(AppCompatActivity activity, String[] permissions, int[] grantResults) {
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("wearables", 0);
            for (int i = 0; i < permissions.length; i++) {
                AppPermission permission = AppPermission.fromPermission(permissions[i]);
                // Any result other than 0 (PERMISSION_GRANTED) counts as a denial. Granted entries
                // are skipped and leave the stored set untouched.
                if (grantResults[i] != 0) {
                    String permissionString = permission.getPermissionString();
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Below API 23 no rationale check is made and the condition is false, so every
                    // denial goes to the "never ask again" branch.
                    if (sdkInt >= 23 ? activity.shouldShowRequestPermissionRationale(permissionString) : false) {
                        // Denied without "never ask again": forget any earlier "never ask again" mark
                        String neverAskPermission = permission.getPermissionString();
                        if (sharedPreferences == null) {
                            throw Logger.createException("DataService",
                                    "SharedPreferencesHelper, removeNeverAskAgainPermission() mSharedPreferences is null",
                                    "DataService SharedPreferencesHelper removeNeverAskAgainPermission() mSharedPreferences is null");
                        }
                        // The stored set is copied before editing, because a set returned by
                        // getStringSet must not be modified in place. Removing an entry that is
                        // absent changes nothing.
                        Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet("sSharedPreferencesNeverAskAgainClicked",
                                new HashSet<>()));
                        stringSet.remove(neverAskPermission);
                        sharedPreferences.edit().putStringSet("sSharedPreferencesNeverAskAgainClicked", stringSet)
                                .apply();
                    } else {
                        String neverAskPermission = permission.getPermissionString();
                        if (sharedPreferences == null) {
                            throw Logger.createException("DataService",
                                    "SharedPreferencesHelper, isANeverAskAgainPermission() mSharedPreferences is null",
                                    "DataService SharedPreferencesHelper isANeverAskAgainPermission() mSharedPreferences is null");
                        }
                        // Example: the first denial without a rationale reaches the else branch
                        // below and adds the permission. The next such denial finds it here and
                        // shows the settings dialog instead.
                        if (sharedPreferences.getStringSet("sSharedPreferencesNeverAskAgainClicked", new HashSet<>())
                                .contains(neverAskPermission)) {
                            // The system no longer asks, so point the user to the app settings
                            AppUtils.logPermission(AnalyticsLogger.Companion, activity, AnalyticsEvent.PERMISSION_SETTINGS_ALERT, permission);
                            // The message is built from the rationale reason, a blank line, and
                            // then a settings hint that names the permission group's label.
                            StringBuilder builder = new StringBuilder().append(PermissionStrings.getRationaleReason(activity, permission)).append("\n\n");
                            Object[] formatArgs = new Object[1];
                            // Permission group whose label is shown in the settings hint
                            String permissionGroup;
                            // Maps by ordinal, so reordering the AppPermission constants changes
                            // the group shown. Case 7 below API 28 falls through to the PHONE
                            // group. Any unlisted ordinal throws.
                            switch (permission.ordinal()) {
                                case 0:
                                    permissionGroup = "android.permission-group.LOCATION";
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    permissionGroup = "android.permission-group.SMS";
                                    break;
                                case 7:
                                    if (sdkInt >= 28) {
                                        permissionGroup = "android.permission-group.CALL_LOG";
                                        break;
                                    }
                                case 4:
                                case 8:
                                case 11:
                                    permissionGroup = "android.permission-group.PHONE";
                                    break;
                                case 5:
                                    permissionGroup = "android.permission-group.CALENDAR";
                                    break;
                                case 6:
                                case 9:
                                case 10:
                                    permissionGroup = "android.permission-group.CONTACTS";
                                    break;
                                default:
                                    throw new IllegalStateException("getRationaleReason() not implemented for Permission "
                                            + permission);
                            }
                            // The group label is loaded through the package manager. An unknown
                            // group name makes getPermissionGroupInfo throw a checked exception,
                            // which leaves the method through rethrow.
                            formatArgs[0] = activity.getPackageManager().getPermissionGroupInfo(permissionGroup, 128)
                                    .loadLabel(activity.getPackageManager()).toString();
                            String message = builder.append(activity.getString(R.string.runtime_permission_go_to_settings, formatArgs))
                                    .toString();
                            String title = PermissionStrings.getRationaleTitle(activity, permission);
                            MessageDialog dialog = new MessageDialog(activity);
                            dialog.setTitle(title);
                            dialog.setMessage(message);
                            // Cancel gets a null listener. Settings opens the app details screen
                            // through AppSettingsClickListener.
                            dialog.setButtons(activity.getString(R.string.btn_cancel), null, activity.getString(R.string.btn_settings),
                                    new AppSettingsClickListener(activity));
                            dialog.show();
                        } else {
                            // First denial without rationale: remember it as "never ask again"
                            String deniedPermission = permission.getPermissionString();
                            // Uses the same copy-then-put pattern as above. Adding an entry that
                            // is already present leaves the set unchanged, and the null check on
                            // sharedPreferences has already run in the enclosing branch.
                            Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet("sSharedPreferencesNeverAskAgainClicked",
                                    new HashSet<>()));
                            stringSet.add(deniedPermission);
                            sharedPreferences.edit().putStringSet("sSharedPreferencesNeverAskAgainClicked", stringSet)
                                    .apply();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // The catch wraps the whole loop, so a failure on one permission stops processing of
            // the permissions after it.
            throw rethrow(thrown);
        }
    }

    /**
     * Shows a rationale dialog when the system says one should be shown, and otherwise asks the
     * system directly. declineListener is attached to the decline button exactly as passed.
     */
    public static void requestPermissionWithRationale(AppCompatActivity activity, View.OnClickListener declineListener, AppPermission permission) {
        String permissionString = permission.getPermissionString();
        // A rationale case means the user has not chosen "never ask again", so the stored mark for
        // this permission is cleared before the dialog appears.
        if (Build.VERSION.SDK_INT >= 23 ? activity.shouldShowRequestPermissionRationale(permissionString) : false) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("wearables", 0);
            String neverAskPermission = permission.getPermissionString();
            if (sharedPreferences == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, removeNeverAskAgainPermission() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper removeNeverAskAgainPermission() mSharedPreferences is null");
            }
            Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet("sSharedPreferencesNeverAskAgainClicked",
                    new HashSet<>()));
            stringSet.remove(neverAskPermission);
            sharedPreferences.edit().putStringSet("sSharedPreferencesNeverAskAgainClicked", stringSet).apply();
            String reason = PermissionStrings.getRationaleReason(activity, permission);
            String title = PermissionStrings.getRationaleTitle(activity, permission);
            // Accept makes the system request with the permission's own request code. The result
            // therefore reaches the activity's permission-result callback just as a direct request
            // would.
            PermissionRequestListener acceptListener = new PermissionRequestListener(activity, permission);
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(reason);
            dialog.setButtons(activity.getString(R.string.btn_decline), declineListener, activity.getString(R.string.btn_accept), acceptListener);
            dialog.show();
        } else {
            // The single-element array and the request code both come from the AppPermission
            // value.
            ActivityCompat.requestPermissions(activity, new String[]{permission.getPermissionString()}, permission.getRequestCode());
        }
    }

    // Rethrows checked exceptions (e.g. from the package manager) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave a method that declares none. The
        // RuntimeException return type is never produced; it only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}
