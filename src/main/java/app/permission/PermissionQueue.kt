/*
 * Hands out the given permissions one per next() call. index starts at -1, so the first call
 * returns element 0, and calls past the end return null.
 */
package app.permission

import c.d.i.permission.AppPermission

class PermissionQueue(vararg val permissions: AppPermission) {
    private var index = -1

    @JvmField
    var originalRequestCode: Int? = null

    @JvmField
    var sameGroupPermissions : MutableList<AppPermission>? = null


    fun next(): AppPermission? =
        if (++index in permissions.indices) {
            permissions[index]
        } else null
}
