/*
 * Lists the analytics events the app can report, each tied to an EventCategory and carrying the
 * name string sent to analytics. Entries are grouped by category. The user-property entries are
 * the ones AnalyticsLogger.logUserProperty accepts, and their eventName becomes the Firebase
 * user-property key.
 */
package analytics

import analytics.EventCategory.FEATURE_TOGGLE
import analytics.EventCategory.SCREEN_ACCESS
import analytics.EventCategory.WATCH

/**
 * Names use Capitalized_Underscore style, except the lowercase user-property keys and
 * PERMISSION_SETTINGS_ALERT, whose name contains a space. The category is what tells similar names
 * apart: SCREEN_WORLD_CLOCK's "World_Clock" equals the WORLD_CLOCK category's own categoryName.
 */
enum class AnalyticsEvent(val category: EventCategory, val eventName: String) {
    SCREEN_SHOP(SCREEN_ACCESS, "Shop"),
    SCREEN_NOTIFICATION(SCREEN_ACCESS, "Notification"),
    SCREEN_ACTIVITY(SCREEN_ACCESS, "Activity"),
    SCREEN_WORLD_CLOCK(SCREEN_ACCESS, "World_Clock"),
    SCREEN_SETTINGS(SCREEN_ACCESS, "Settings"),
    SCREEN_HELP(SCREEN_ACCESS, "Help"),
    SCREEN_USER_GUIDE(SCREEN_ACCESS, "User_Guide"),

    /**
     * LOGIN, WORLD_CLOCK, PERMISSION, USER_PROPERTY and ERROR are written with the EventCategory
     * prefix because only three categories are imported.
     */
    LOGIN_HPID(EventCategory.LOGIN, "Hp_Id"),
    LOGIN_FACEBOOK(EventCategory.LOGIN, "Facebook"),
    LOGIN_GOOGLE(EventCategory.LOGIN, "Google"),
    LOGIN_SIGN_OUT(EventCategory.LOGIN, "Sign_Out"),

    WATCH_DISCONNECTION(WATCH, "Disconnection"),
    WATCH_RECONNECTION(WATCH, "Reconnection"),
    WATCH_REMOVED(WATCH, "Removed"),
    WATCH_BAD_MODEL(WATCH, "Bad_Model"),
    WATCH_BT_ERROR_133(WATCH, "Bluetooth_Error133"),
    WATCH_FIRMWARE_UPDATE_START(WATCH, "Firmware_Update_Start"),
    WATCH_FIRMWARE_UPDATE_FAILURE(WATCH, "Firmware_Update_Fail"),

    FEATURE_ACTIVITY(FEATURE_TOGGLE, "Activity_Tracking"),
    FEATURE_SILENCE_WATCH(FEATURE_TOGGLE, "Silence_Watch"),
    FEATURE_NOTIFICATION_CALLS(FEATURE_TOGGLE, "Calls_Notification"),
    FEATURE_NOTIFICATION_CALENDAR(FEATURE_TOGGLE, "Calendar_Notification"),
    FEATURE_NOTIFICATION_MESSAGING(FEATURE_TOGGLE, "Messaging_Notification"),
    FEATURE_NOTIFICATION_EMAIL(FEATURE_TOGGLE, "Email_Notification"),
    FEATURE_NOTIFICATION_SOCIAL(FEATURE_TOGGLE, "Social_Notification"),
    FEATURE_NOTIFICATION_OTHER(FEATURE_TOGGLE, "Other_Notification"),
    FEATURE_FAVORITE_CONTACTS(FEATURE_TOGGLE, "Favorite_Contacts"),

    WORLD_CLOCK_LOCATION_CREATED(EventCategory.WORLD_CLOCK, "Location_Created"),
    WORLD_CLOCK_LOCATION_DELETED(EventCategory.WORLD_CLOCK, "Location_Deleted"),
    WORLD_CLOCK_LOCATION_REARRANGED(EventCategory.WORLD_CLOCK, "Location_Rearranged"),

    PERMISSION_GRANTED(EventCategory.PERMISSION, "Granted"),
    PERMISSION_DENIED(EventCategory.PERMISSION, "Denied"),
    PERMISSION_SETTINGS_ALERT(EventCategory.PERMISSION, "Settings Alert"),

    /**
     * Renaming one of these eventName values changes the Firebase user-property key its value is
     * stored under.
     */
    USER_PROPERTY_WATCH_MODEL(EventCategory.USER_PROPERTY, "watch_model"),
    USER_PROPERTY_WATCH_SERIAL(EventCategory.USER_PROPERTY, "watch_serial"),
    USER_PROPERTY_WATCH_MCU_VERSION(EventCategory.USER_PROPERTY, "watch_mcu_version"),
    USER_PROPERTY_WATCH_DFU_VERSION(EventCategory.USER_PROPERTY, "watch_dfu_version"),
    USER_PROPERTY_WATCH_IDENTIFIER(EventCategory.USER_PROPERTY, "watch_identifier"),

    ERROR_SERIAL_NUMBER(EventCategory.ERROR, "No_Watch_Serial_Number")
}
