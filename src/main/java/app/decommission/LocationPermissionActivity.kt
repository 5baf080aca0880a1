/*
 * Each time the activity starts, it opens RequestLocationPermissionActivity if
 * AppPermission.areAllGranted reports LOCATION as not granted. Subclasses get this check through
 * super.onStart().
 */
package app.decommission

import android.content.Intent

import com.hp.wearable_template_app.activity.RequestLocationPermissionActivity

import c.d.i.permission.AppPermission

open class LocationPermissionActivity : DecommissionActivity() {
    override fun onStart() {
        super.onStart()
        if (!AppPermission.areAllGranted(this, AppPermission.LOCATION)) {
            startActivity(Intent(this, RequestLocationPermissionActivity::class.java))
        }
    }
}
