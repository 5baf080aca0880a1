/*
 * Maps a feature group to the runtime permissions it needs. The array is rebuilt from the running
 * SDK level on every access of permissions, and NONE yields an empty array.
 */
package app.permission

import android.os.Build
import android.os.Build.VERSION.SDK_INT

import c.d.i.permission.AppPermission

enum class PermissionGroup {
    SMS,
    PHONE,
    NONE;

    val permissions: Array<AppPermission>
        get() {
            return when (this) {
                SMS -> arrayOf(
                        AppPermission.READ_SMS,
                        AppPermission.RECEIVE_SMS,
                        AppPermission.RECEIVE_MMS
                )
                PHONE -> {
                    // On API 26 and above, ANSWER_CALLS replaces CALL_PHONE, and CALL_LOG is added
                    // only below API 28. On API 27, for example, the result is PHONE_STATE,
                    // ANSWER_CALLS, CALL_LOG.
                    var permissions = arrayOf(AppPermission.PHONE_STATE,
                            if (SDK_INT >= Build.VERSION_CODES.O) {
                                AppPermission.ANSWER_CALLS
                            } else {
                                AppPermission.CALL_PHONE
                            }
                    )
                    if (SDK_INT < Build.VERSION_CODES.P) {
                        permissions += AppPermission.CALL_LOG
                    }
                    permissions
                }
                NONE -> arrayOf()
            }
        }

    companion object
}
