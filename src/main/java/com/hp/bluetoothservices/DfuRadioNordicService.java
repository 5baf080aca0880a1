/*
 * Subclasses the Nordic DFU base service, pointing its notification target at the class of
 * AppUtils.currentActivity and reporting debug mode as off.
 */
package com.hp.bluetoothservices;

import android.app.Activity;

import app.settings.AppUtils;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuRadioNordicService extends DfuBaseService {
    @Override
    public Class<? extends Activity> getNotificationTarget() {
        return AppUtils.currentActivity.getClass();
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
