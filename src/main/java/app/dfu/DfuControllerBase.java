/*
 * Abstract base for the DFU controllers that adds a main service to the shared base controller. A
 * controller passes its prerequisite check only after setMainService has stored a non-null
 * service, and the service is written under the inherited lock.
 */
package app.dfu;

import android.util.Log;

import app.ble.control.DfuBaseController;
import app.util.Logger;

import com.hp.controller.MainService;

/** Base of the DFU controllers, holding the main service. */
public abstract class DfuControllerBase extends DfuBaseController {
    public MainService mainService;

    @Override
    public final boolean checkPrerequisites() {
        // Setup can only go ahead once setMainService has succeeded.
        return mainService != null;
    }

    @Override
    public final boolean releaseExtras() {
        // There is nothing extra to release here; the lock is taken only to match other guarded
        // access, and the result is always true.
        synchronized(this.lock) { return true; }
    }

    @Override
    public String toString() {
        return Logger.appendFormatted(", MainService=(%s)", new Object[]{mainService},
                new StringBuilder().append(super.toString()));
    }

    public final boolean setMainService(MainService aMainService) {
        // Null is refused and logged, and the previously stored service stays in place.
        final boolean result = aMainService != null;
        if(result) {
            synchronized(this.lock) { this.mainService = aMainService; }
        } else { Log.e("DfuCtrl.Base", "setMainService.aMainService.null"); }
        return result;
    }
}
