/*
 * Supplies the title and explanation text shown when asking for a runtime permission, choosing a
 * string resource for each AppPermission. Permissions belonging to one feature share a string, so
 * the SMS trio, the phone trio and the three contacts entries each map to a single text. Reason
 * strings are formatted with WatchConfig.defaults.brand, while titles take no arguments. A
 * permission without a branch throws IllegalStateException, so callers must pass only the listed
 * permissions.
 */
package app.permission

import android.content.Context

import com.hp.wearable.tommy.R

import c.d.i.permission.AppPermission

import app.model.config.WatchConfig

object PermissionStrings {
    // TODO - missing support for other permissions
    @JvmStatic
    fun getRationaleReason(context: Context, permission: AppPermission): String {
        // LOCATION is the only reason built without the brand argument. READ_SMS and the two
        // RECEIVE permissions all resolve to the same SMS reason string.
        return when (permission) {
            AppPermission.LOCATION -> context.getString(R.string.location_services_off_description)
            AppPermission.READ_SMS -> context.getString(R.string.runtime_permission_read_sms_reason, WatchConfig.defaults.brand)
            AppPermission.RECEIVE_MMS,
            AppPermission.RECEIVE_SMS -> context.getString(R.string.runtime_permission_read_sms_reason, WatchConfig.defaults.brand)
            AppPermission.PHONE_STATE,
            AppPermission.ANSWER_CALLS,
            AppPermission.CALL_PHONE -> context.getString(R.string.runtime_permission_phone_state_reason, WatchConfig.defaults.brand)
            AppPermission.CALL_LOG -> context.getString(R.string.runtime_permission_call_log_reason, WatchConfig.defaults.brand)
            AppPermission.CALENDAR -> context.getString(R.string.runtime_permission_read_calendar_reason, WatchConfig.defaults.brand)
            AppPermission.CALL_READ_CONTACTS,
            AppPermission.SMS_READ_CONTACTS,
            AppPermission.FAVORITE_READ_CONTACTS  -> context.getString(R.string.runtime_permission_read_contacts_reason, WatchConfig.defaults.brand)
            else -> throw IllegalStateException("getRationaleReason() not implemented for Permission $permission")
        }
    }

    @JvmStatic
    fun getRationaleTitle(context: Context, permission: AppPermission): String {
        // The branches here match getRationaleReason, so a permission added to one when must also
        // be added to the other, or that call will throw.
        return when (permission) {
            AppPermission.LOCATION -> context.getString(R.string.runtime_permission_location_services_title)
            // SMS feature includes all of: RECEIVE_SMS, READ_SMS, and RECEIVE_MMS
            AppPermission.RECEIVE_MMS,
            AppPermission.RECEIVE_SMS,
            AppPermission.READ_SMS -> context.getString(R.string.runtime_permission_read_sms_title)
            // Call feature includes all of: READ_PHONE_STATE, ANSWER_PHONE_CALLS, and CALL_PHONE
            AppPermission.PHONE_STATE,
            AppPermission.ANSWER_CALLS,
            AppPermission.CALL_PHONE -> context.getString(R.string.runtime_permission_phone_state_title)
            AppPermission.CALL_LOG -> context.getString(R.string.runtime_permission_call_log_title)
            // Calendar Notification Delivery
            AppPermission.CALENDAR -> context.getString(R.string.runtime_permission_read_calendar_title)
            //Favorite Contacts feature includes: SMS_READ_CONTACTS, CALL_READ_CONTACTS, and FAVORITE_READ_CONTACTS
            AppPermission.CALL_READ_CONTACTS,
            AppPermission.SMS_READ_CONTACTS,
            AppPermission.FAVORITE_READ_CONTACTS -> context.getString(R.string.runtime_permission_read_contacts_title)
            else -> throw IllegalStateException("getRationaleTitle() not implemented for Permission $permission")
        }
    }
}
