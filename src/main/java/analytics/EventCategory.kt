/*
 * Categories that each AnalyticsEvent belongs to. AnalyticsLogger checks the category itself, not
 * its categoryName string.
 */
package analytics

enum class EventCategory(val categoryName: String) {
    SCREEN_ACCESS("Screen_Access"),
    LOGIN("Login"),
    WATCH("Watch"),
    FEATURE_TOGGLE("Feature_Toggle"),
    WORLD_CLOCK("World_Clock"),
    PERMISSION("Permission_Asking"),
    USER_PROPERTY("User_Property"),
    ERROR("Error")
}
