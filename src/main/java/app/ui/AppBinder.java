/*
 * Listener for the Play services security provider install whose success and failure callbacks
 * both do nothing, so neither outcome changes any state here.
 */
package app.ui;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;
import com.hp.wearable_template_app.WearableTemplateApplication;

public class AppBinder implements ProviderInstaller.ProviderInstallListener {

    public final WearableTemplateApplication application;

    public AppBinder(WearableTemplateApplication application) {
        this.application = application;
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    }
}
