package app.dfu;

import android.content.Intent;

import app.model.config.WatchConfig;
import app.settings.AppUtils;

import com.hp.controller.MainService;

/**
 * @hide Task of the DFU request checker: compares the paired watch's firmware versions
 * (attributes 3 and 4) with the config's and tells the app whether an update is available.
 */
public final class FirmwareCheckTask implements Runnable {
    public final DfuState checker;

    public FirmwareCheckTask(DfuState aChecker) {
        super();
        checker = aChecker;
    }

    @Override
    public final void run() {
        MainService service;
        synchronized (checker.lock) {
            service = checker.registered ? checker.mainService : null;
        }
        if (service == null) {
            return;
        }

        // Nothing is known of a watch whose attributes were never read.
        String mcuVersion = service.getSystemAttributeThree();
        String radioVersion = service.getSystemAttributeFour();
        if (!checker.setInfo(Short.toString(service.getPairedWatchModelId()), service.getSystemAttributeOne(), mcuVersion, "")) {
            return;
        }

        WatchConfig config = WatchConfig.defaults;
        boolean available = !(mcuVersion.equals(config.mcuVersion) && radioVersion.equals(config.radioVersion));
        Intent intent = new Intent(service.getApplicationContext().getPackageName() + ".SoftwareUpdate");
        intent.putExtra("IsFirmwareUpdateAvailable", available);
        service.getApplicationContext().sendBroadcast(intent);
        AppUtils.sendExplicitBroadcast(service, intent);
    }
}
