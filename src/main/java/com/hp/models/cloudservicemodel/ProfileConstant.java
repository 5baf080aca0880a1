/*
 * Shared vocabulary for profile records exchanged with a cloud service: two enums, numeric status
 * codes, message field names, and the string forms of data types, scopes and preference keys. The
 * four parse methods translate between each enum and its string form in both directions. Enum
 * constants without a string form map to the empty string, and the empty string parses back to
 * Undefined. The remaining static helpers test timestamps and strings and pick the earliest usable
 * timestamp; they keep no state, so they may be called in any order.
 */
package com.hp.models.cloudservicemodel;

public class ProfileConstant {
    //region PUBLIC ENUM
    // Data Scope
    public enum DataScope {
        /**
         * parseDataScope(String) returns Undefined for null or any unmatched text, and
         * parseDataScope(DataScope) turns Undefined into the empty sScopeUndefined. Notification
         * therefore becomes "" and then Undefined, so those three unhandled constants do not
         * survive a round trip through strings.
         */
        Undefined,
        ForTesting,
        FirstRunInfo,
        ActivityStep,
        ActivityGoal,
        Preference,
        Notification,   // Not handled by the parse methods
        ContactList,    // Not handled by the parse methods
        WorldClock,     // Not handled by the parse methods
    }

    // Data Type
    public enum DataType {
        /**
         * parseDataType(String) returns Undefined for null or unmatched input, and the reverse
         * method turns Undefined into the empty sDataTypeUndefined. The other four constants
         * survive a round trip, e.g. TextPlain becomes "text/plain" and then TextPlain again.
         */
        Undefined,
        TextPlain,
        ApplicationJSON,
        ScamallInteger,
        ScamallFloat,
    }
    //endregion PUBLIC ENUM

    //region STATUS RESULT CODE
    public final static int sDataStatusCodeSuccess                      = 0;
    /**
     * Zero means success and negative values mean failure. parseStatusCode turns each of these
     * into a readable name, and any other value, such as 1 or -1, into "UndefinedCode".
     */
    public final static int sDataStatusCodeEmptyAttribute               = -100;
    public final static int sDataStatusCodeUnverifiedDataType           = -101;
    public final static int sDataStatusCodeDataSizeExceedMaximum        = -102;
    public final static int sDataStatusCodeDataTypeNotAllowed           = -200;
    public final static int sDataStatusCodeDeviceNotAllowed             = -201;
    public final static int sDataStatusCodeAttributeMissing             = -300;
    //endregion STATUS RESULT CODE

    //region MESSAGE FIELD
    public final static String sDataStatusCode                          = "code";
    /**
     * sDataLegalDocsStatus and sDataStatus hold the same string, so both refer to the one "status"
     * field.
     */
    public final static String sDataStatusMsg                           = "msg";
    public final static String sDataLegalDocsId                         = "id";
    public final static String sDataLegalDocsVersion                    = "version";
    public final static String sDataLegalDocsStatus                     = "status";
    public final static String sDataPostedTime                          = "posted";
    public final static String sDataTimeRef                             = "timeref";
    public final static String sDataReference                           = "ref";
    public final static String sDataDevice                              = "device";
    public final static String sDataScope                               = "scope";
    public final static String sDataHashKey                             = "key";
    public final static String sDataHashValue                           = "value";
    public final static String sDataType                                = "datatype";
    public final static String sDataStatus                              = "status";
    //endregion MESSAGE FIELD

    //region DATA TYPE
    public final static String sDataTypeUndefined                       = "";
    /**
     * sDataTypeTextPlainCoding is not a media type but the charset name that
     * ProfileItem.getHashValue passes to new String when decoding plain-text values.
     * sDataTypeScamallLegalDocStatus has no DataType constant, so parseDataType(String) turns it
     * into DataType.Undefined.
     */
    public final static String sDataTypeTextPlain                       = "text/plain";
    public final static String sDataTypeTextPlainCoding                 = "UTF-8";
    public final static String sDataTypeAppJson                         = "application/json";
    public final static String sDataTypeScamallInteger                  = "scamall/integer";
    public final static String sDataTypeScamallFloat                    = "scamall/float";
    public final static String sDataTypeScamallLegalDocStatus           = "scamall/legaldocstatus";
    //endregion DATA TYPE

    //region DATA SCOPE
    public final static String sScopeUndefined                          = "";
    /**
     * parseDataScope(String) matches these exactly and case-sensitively, so "preferences" or "
     * PREFERENCES" gives DataScope.Undefined.
     */
    public final static String sScopeForTesting                         = "TESTING_SCOPE";
    public final static String sScopeFirstRunInfo                       = "FIRSTRUN_INFO";
    public final static String sScopeActivityStep                       = "STEP_COUNT";
    public final static String sScopeActivityGoal                       = "ACTIVITY_GOAL";
    public final static String sScopePreference                         = "PREFERENCES";
    //endregion DATA SCOPE

    //region PREFERENCES
    public final static String sKeyLegalDocs                            = "legaldocs";
    public final static String sKeyUndefined                            = "";
    public final static String sKeyPreferencesGlobalSetting             = "PREFERENCES_GLOBAL_SETTING";
    public final static String sKeyPreferencesCombinedSetting           = "PREFERENCES_COMBINED_SETTING";
    public final static String sKeyPreferencesUserSetting               = "PREFERENCES_USER_SETTING";
    public final static String sValueUndefined                          = "";
    public final static String sValuePrefGlobalSettingActivityGoal      = "GoalSteps";
    public final static String sValuePrefCombinedSettingLocalTZ         = "LocalTimeZoneOffset";
    public final static String sValuePrefUserSettingActivityTracking    = "ActivityStatus";
    public final static String sValuePrefUserSettingMetricUnit          = "IsUnitSystemMetric";
    public final static String sValuePrefUserSettingBatteryLevelNotifications = "BatteryLevelNotifications";
    public final static String sValuePrefUserSettingBatteryLevelPercentageToNotify = "PercentageToNotify";
    public final static String sValuePrefUserSettingBatteryLevelLocalNotificationEnabled = "LocalNotificationEnabled";
    public final static String sValuePrefUserSettingDoNotDisturb        = "DNDstatus";
    public final static String sValuePrefUserSettingWorldClockList      = "WorldClock";
    public final static String sValuePrefUserSettingDndStartTime        = "StartTime";
    public final static String sValuePrefUserSettingDndFinishTime       = "EndTime";
    public final static String sValuePrefUserSettingBrightness           = "Brightness";
    public final static String sValuePrefUserSettingNotification        = "IsSwitchNotificationOn";
    public final static String sValuePrefUserSettingNotifFilters        = "NotificationFilters";
    public final static String sValuePrefUserSettingNotifFilterCall             = "Call";                       // Notification filter - Call
    public final static String  sOldValuePrefUserSettingNotifFilterCall         = "Call";                       // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterEmail            = "Email";                      // Notification filter - Email
    public final static String  sOldValuePrefUserSettingNotifFilterEmail        = "Email";                      // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterMessaging        = "Messaging";                  // Notification filter - Messaging
    public final static String  sOldValuePrefUserSettingNotifFilterMessaging    = "Messaging";                  // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterCalendar         = "Calendar";                   // Notification filter - Calendar
    public final static String  sOldValuePrefUserSettingNotifFilterCalendar     = "Calendar";                   // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterSocial           = "Social";                     // Notification filter - Social
    public final static String  sOldValuePrefUserSettingNotifFilterSocial       = "Social";                     // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterFavorite         = "Favorite";                   // Notification filter - Favorites
    /**
     * Favorite and Other are the only filters whose old strings differ from the current ones:
     * "Favorites" against "Favorite" and "Others" against "Other". For Call, Email, Messaging,
     * Calendar and Social both constants hold the same text, so matching either one gives the same
     * result.
     */
    public final static String  sOldValuePrefUserSettingNotifFilterFavorite     = "Favorites";                  // Old key of the filter above
    public final static String sValuePrefUserSettingNotifFilterOther            = "Other";                      // Notification filter - Others
    public final static String  sOldValuePrefUserSettingNotifFilterOther        = "Others";                     // Old key of the filter above
    public final static String sValuePrefUserSettingNotifEnabledItems    = "enabledItems";
    public final static String sValuePrefUserSettingNotifSwitch         = "switch";
    public final static String sValuePrefUserSettingNotifVibration      = "vibration";
    public final static String sValuePrefUserSettingClockFormat12H      = "IsHourFormat12H";            // Clock format in 12 hour
    //endregion PREFERENCES


//region PUBLIC STATIC FIELD
    public static final String sDefaultString                       = "";
    /**
     * sTimeStampUndefined is 0, which isValidTime rejects because it accepts only values above
     * zero. ProfileItem starts both of its timestamps at this value, so a fresh item has no valid
     * time.
     */
    public final static String sDeviceUndefined                     = "";
    public final static long sTimeStampUndefined                    = 0;
    public final static String sKeyEnableTimeStamp                  = "ENABLE_TIME";
    /**
     * Masking with 0xFF keeps only the low eight bits of an int, e.g. (byte) -1 & 0xFF gives 255.
     * sConstHourMinute is 0x3C, decimal 60.
     */
    public final static int sConstByteIntMask                       = 0XFF;
    public final static int sConstHourMinute                        = 0x3C;
    //endregion PUBLIC STATIC FIELD

    //region PUBLIC STATIC METHOD
    public static boolean isValidTime(long msecUTC) {
        // Only strictly positive milliseconds are valid, so 0 (the undefined timestamp) and every
        // negative value are rejected.
        return (msecUTC > 0) ? true : false;
    }

    public static boolean isValidTerm(String string) {
        // Non-null and non-empty is enough, and no trimming is done, so a string of spaces such as
        // " " passes.
        return (string != null) && (!string.isEmpty()) ? true : false;
    }

    /**
     * Returns the earlier of the timestamps that isValidTime accepts, or 0 when neither passes.
     * Examples: (300, 500) gives 300, (0, 500) gives 500 and (-1, 0) gives 0. On a tie the else
     * branch returns the second argument, which equals the first.
     */
    public static long chooseMinValidTime(long GMTUserCurrent, long GMTUserLatest) {
        // 0 remains the result when both inputs are invalid, matching sTimeStampUndefined.
        long GMTOut = 0;
        boolean bCurValid = isValidTime(GMTUserCurrent);
        boolean bLatValid = isValidTime(GMTUserLatest);

        if ( bCurValid && (! bLatValid)) {
            GMTOut = GMTUserCurrent;
        } else if ((! bCurValid) && bLatValid) {
            GMTOut = GMTUserLatest;
        } else if (bCurValid && bLatValid) {
            if (GMTUserCurrent < GMTUserLatest)
                GMTOut = GMTUserCurrent;
            else
                GMTOut = GMTUserLatest;
        }

        return GMTOut;
    }

    /**
     * The switch has no default branch, so codes outside the seven constants keep the
     * "UndefinedCode" default. The case labels compile because the constants are compile-time int
     * constants.
     */
    public static String parseStatusCode(int code) {
        String Out = "UndefinedCode";
        switch (code) {
            case sDataStatusCodeSuccess :                   Out = "Success";                    break;
            case sDataStatusCodeEmptyAttribute :            Out = "EmptyAttribute";             break;
            case sDataStatusCodeUnverifiedDataType :        Out = "UnverifiedDataType";         break;
            case sDataStatusCodeDataSizeExceedMaximum :     Out = "DataSizeExceedMaximum";      break;
            case sDataStatusCodeDataTypeNotAllowed :        Out = "DataTypeNotAllowed";         break;
            case sDataStatusCodeDeviceNotAllowed :          Out = "DeviceNotAllowed";           break;
            case sDataStatusCodeAttributeMissing :          Out = "AttributeMissing";           break;
        }

        return Out;
    }

    /**
     * A null argument must return early because a switch on a null enum throws
     * NullPointerException. Undefined has no case and keeps the empty default.
     */
    public static String parseDataType(DataType type) {
        String Out = sDataTypeUndefined;
        if (type == null) {
            return Out;
        }

        switch (type) {
            case TextPlain :            Out = sDataTypeTextPlain;               break;
            case ApplicationJSON :      Out = sDataTypeAppJson;                 break;
            case ScamallInteger :       Out = sDataTypeScamallInteger;          break;
            case ScamallFloat :         Out = sDataTypeScamallFloat;            break;
        }

        return Out;
    }

    /**
     * Works like parseDataType(DataType): null returns early, and Undefined, Notification,
     * ContactList and WorldClock keep sScopeUndefined, the empty string.
     */
    public static String parseDataScope(DataScope scope) {
        String Out = sScopeUndefined;
        if (scope == null) {
            return Out;
        }

        switch (scope) {
            case ForTesting :           Out = sScopeForTesting;                 break;
            case FirstRunInfo :         Out = sScopeFirstRunInfo;               break;
            case ActivityStep :         Out = sScopeActivityStep;               break;
            case ActivityGoal :         Out = sScopeActivityGoal;               break;
            case Preference :           Out = sScopePreference;                 break;
        }

        return Out;
    }

    /**
     * The string switch compares with equals, so matching is exact and case-sensitive;
     * "Application/JSON" or "scamall/legaldocstatus" gives Undefined. The null check is needed
     * because a switch on a null String throws NullPointerException.
     */
    public static DataType parseDataType(String datatype) {
        DataType Out = DataType.Undefined;
        if (datatype == null) {
            return Out;
        }

        switch (datatype) {
            case sDataTypeTextPlain :               Out = DataType.TextPlain;           break;
            case sDataTypeAppJson :                 Out = DataType.ApplicationJSON;     break;
            case sDataTypeScamallInteger :          Out = DataType.ScamallInteger;      break;
            case sDataTypeScamallFloat :            Out = DataType.ScamallFloat;        break;
        }

        return Out;
    }

    /**
     * Reverses parseDataScope(DataScope) for the five scopes that have strings. Null, the empty
     * string and any other text give Undefined.
     */
    public static DataScope parseDataScope(String scope) {
        DataScope Out = DataScope.Undefined;

        if (scope == null) {
            return Out;
        }

        switch (scope) {
            case sScopeForTesting :         Out = DataScope.ForTesting;         break;
            case sScopeFirstRunInfo :       Out = DataScope.FirstRunInfo;       break;
            case sScopeActivityStep :       Out = DataScope.ActivityStep;       break;
            case sScopeActivityGoal :       Out = DataScope.ActivityGoal;       break;
            case sScopePreference :         Out = DataScope.Preference;         break;
        }

        return Out;
    }
    //endregion PUBLIC STATIC METHOD

}
