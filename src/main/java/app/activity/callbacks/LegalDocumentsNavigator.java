/*
 * Callback for the terms storage result: whatever the boolean result, it starts the legal
 * documents screen flagged as a first-time agreement and finishes the splash activity.
 */
package app.activity.callbacks;

import android.content.Intent;

import app.service.legal.TermsDataStorage;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;
import com.hp.wearable_template_app.activity.SplashActivity;

public final class LegalDocumentsNavigator implements TermsDataStorage.ResultCallback {
    public final SplashActivity activity;

    public LegalDocumentsNavigator(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean result) {
        SplashActivity activity = this.activity;
        Intent intent = new Intent();

        intent.setClass(activity, LegalDocumentsActivity.class);
        // A first agreement: the documents show even when an earlier acceptance is stored.
        intent.putExtra("isFirstTimeLegalAgreement", true);
        activity.startActivity(intent);
        // Finishing the splash after starting the next screen takes it off the back stack, so back
        // does not return to it.
        activity.finish();
    }
}
