package app.sync;

import android.content.Context;
import android.content.Intent;

import app.service.legal.TermsDataStorage;
import app.settings.AppUtils;

import com.hp.controller.MainService;

/**
 * Terms and conditions callback.
 * <p>
 * When the service reports outdated legal documents, broadcasts
 * {@code <package>.NewTermsAndConditionsAvailable}.
 */
public final class TermsChangeListener implements TermsDataStorage.ResultCallback {

    public final MainService service;

    public TermsChangeListener(MainService svc) {
        this.service = svc;
    }

    @Override
    public final void onResult(boolean success) {
        // The token is fetched and its value discarded. The success flag is not used; only the
        // outdated check decides whether to broadcast.
        service.getAccessToken().getAccessToken();

        if (service.isLegalDocsOutdated()) {
            Context ctx = service.getApplicationContext();
            // The action is the app's package name followed by ".NewTermsAndConditionsAvailable",
            // so receivers must use the same package name.
            Intent intent = new Intent(
                    ctx.getApplicationContext().getPackageName()
                            + ".NewTermsAndConditionsAvailable");
            ctx.getApplicationContext().sendBroadcast(intent);
            // The same intent is also passed to AppUtils.sendExplicitBroadcast after the system
            // broadcast.
            AppUtils.sendExplicitBroadcast(ctx, intent);
        }
    }
}
