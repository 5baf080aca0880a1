/*
 * Maps app features to Android runtime permissions: each constant resolves to a manifest
 * permission string and a request code, and request codes map back to notification categories.
 * permissionsFor gives the constants a category needs on the running SDK level, areAllGranted
 * checks them through ContextCompat, and fromRequestCode and fromPermission turn request results
 * back into categories and constants. Three constants share the READ_CONTACTS string but carry
 * different request codes, so one contacts grant can be tied to calls, messaging or favorites.
 */
package c.d.i.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.model.filter.EventCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AppPermission {
    LOCATION,
    READ_SMS,
    RECEIVE_SMS,
    RECEIVE_MMS,
    ANSWER_CALLS,
    CALENDAR,
    CALL_READ_CONTACTS,
    CALL_LOG,
    PHONE_STATE,
    FAVORITE_READ_CONTACTS,
    SMS_READ_CONTACTS,
    CALL_PHONE;

    // True only when every given permission is granted.
    public static boolean areAllGranted(Context context, AppPermission... permissionArr) {
        // Starts true, so an empty argument list returns true; the loop checks every entry rather
        // than stopping at the first denial.
        boolean allGranted = true;
        for (AppPermission permission : permissionArr) {
            if (ContextCompat.checkSelfPermission(context, permission.getPermissionString()) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    /**
     * Inverse of getRequestCode: 9000 is location and has no category, so it returns null; 9001 to
     * 9004 give messaging, call, calendar and favorites, and any other code throws.
     */
    public static EventCategory fromRequestCode(int requestCode) {
        if (requestCode == 9000) {
            return null;
        }

        if (requestCode == 9001) {
            return EventCategory.MESSAGING;
        }

        if (requestCode == 9002) {
            return EventCategory.CALL;
        }

        if (requestCode == 9003) {
            return EventCategory.CALENDAR;
        }

        if (requestCode == 9004) {
            return EventCategory.FAVORITES;
        }

        throw new IllegalStateException("Permission not implemented for requestCode " + requestCode);
    }

    /**
     * READ_CONTACTS always resolves to CALL_READ_CONTACTS, so passing
     * SMS_READ_CONTACTS.getPermissionString() returns CALL_READ_CONTACTS; strings not listed
     * throw.
     */
    public static AppPermission fromPermission(String permString) {
        switch (permString) {
            case "android.permission.READ_SMS":
                return READ_SMS;
            case "android.permission.READ_CALENDAR":
                return CALENDAR;
            case "android.permission.READ_CALL_LOG":
                return CALL_LOG;
            case "android.permission.ACCESS_FINE_LOCATION":
                return LOCATION;
            case "android.permission.ANSWER_PHONE_CALLS":
                return ANSWER_CALLS;
            case "android.permission.RECEIVE_MMS":
                return RECEIVE_MMS;
            case "android.permission.RECEIVE_SMS":
                return RECEIVE_SMS;
            case "android.permission.READ_PHONE_STATE":
                return PHONE_STATE;
            case "android.permission.CALL_PHONE":
                return CALL_PHONE;
            case "android.permission.READ_CONTACTS":
                return CALL_READ_CONTACTS;
            default:
                throw new IllegalStateException("fromPermissionConstant() not implemented for this permission constant" + permString);
        }
    }

    /**
     * Branches on the enum ordinal, not on code: 0 is CALL, 1 CALENDAR, 3 MESSAGING, 6 FAVORITES,
     * so reordering EventCategory changes the result; below SDK 23 every category gets an empty
     * list.
     */
    public static List<AppPermission> permissionsFor(EventCategory eventCategory) {
        int i = Build.VERSION.SDK_INT;
        int ordinal = eventCategory.ordinal();
        if (ordinal == 0) {
            if (i < 23) {
                return Collections.emptyList();
            } else {
                ArrayList<AppPermission> arrayList = new ArrayList<>();
                arrayList.add(CALL_READ_CONTACTS);
                arrayList.add(PHONE_STATE);

                arrayList.add(CALL_LOG);
                // e.g. on SDK 30 the call list is CALL_READ_CONTACTS, PHONE_STATE, CALL_LOG,
                // ANSWER_CALLS; on SDK 27 CALL_PHONE takes the last place.
                if (i >= 28) {
                    arrayList.add(ANSWER_CALLS);
                } else {
                    arrayList.add(CALL_PHONE);
                }

                return arrayList;
            }

        } else {
            if (ordinal == 1) {
                if (i >= 23) {
                    // Lists from Arrays.asList and the empty list cannot grow, unlike the
                    // ArrayList built for calls, so callers should not add to the result.
                    return Arrays.asList(new AppPermission[]{CALENDAR});
                }

                return Collections.emptyList();
            } else if (ordinal == 3) {
                if (i >= 23) {
                    return Arrays.asList(new AppPermission[]{SMS_READ_CONTACTS, READ_SMS, RECEIVE_SMS, RECEIVE_MMS});
                }

                return Collections.emptyList();
            } else if (ordinal != 6) {
                return Collections.emptyList();

            } else if (i >= 23) {
                return Arrays.asList(new AppPermission[]{FAVORITE_READ_CONTACTS});

            } else {
                return Collections.emptyList();

            }
        }
    }

    public String getPermissionString() {

        switch (this) {

            case CALENDAR:
                return Manifest.permission.READ_CALENDAR;

            case CALL_LOG:
                return Manifest.permission.READ_CALL_LOG;

            case ANSWER_CALLS:
                return Manifest.permission.ANSWER_PHONE_CALLS;

            case READ_SMS:
                return Manifest.permission.READ_SMS;

            case RECEIVE_SMS:
                return Manifest.permission.RECEIVE_SMS;

            case CALL_PHONE:
                return Manifest.permission.CALL_PHONE;

            case RECEIVE_MMS:
                return Manifest.permission.RECEIVE_MMS;

            case LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;

            case PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;

            case CALL_READ_CONTACTS:
            case SMS_READ_CONTACTS:
            case FAVORITE_READ_CONTACTS:
                // These three constants share one contacts permission and differ only in their
                // request code.
                return Manifest.permission.READ_CONTACTS;

            default:
                // Every current constant has a case, so this throws only for a constant added
                // without one.
                throw new IllegalStateException("getPermissionString() not implemented for this permission " + this);
        }
    }

    /**
     * Groups constants so one request code covers a whole category, matching fromRequestCode:
     * calls 9002, messaging 9001, calendar 9003, favorites 9004, location 9000.
     */
    public Integer getRequestCode() {

        switch (this) {

            case LOCATION:
                return 9000;

            case CALL_READ_CONTACTS:
            case PHONE_STATE:
            case CALL_LOG:
            case ANSWER_CALLS:
            case CALL_PHONE:
                return 9002;

            case CALENDAR:
                return 9003;

            case READ_SMS:
            case RECEIVE_SMS:
            case RECEIVE_MMS:
            case SMS_READ_CONTACTS:
                return 9001;

            case FAVORITE_READ_CONTACTS:
                return 9004;

            default:
                throw new IllegalStateException("RequestCode not implemented for Permission " + this);

        }
    }

}
