/*
 * Sets a Firebase Analytics user property from an AnalyticsEvent. Any event whose category is not
 * USER_PROPERTY is rejected with IllegalArgumentException, and a null value is passed straight
 * through.
 */
package analytics

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsLogger {
    companion object {
        fun logUserProperty(context: Context, property: AnalyticsEvent, propertyValue: String?) {
            require(property.category == EventCategory.USER_PROPERTY) { "This property should be a User_property one: $property" }
            FirebaseAnalytics.getInstance(context).setUserProperty(property.eventName, propertyValue)
        }
    }
}
