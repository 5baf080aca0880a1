package app.login;

import android.content.Intent;

import com.hp.wearable_template_app.activity.LegalDocumentsActivity;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import app.service.legal.TermsDataStorage;

/**
 * Ignores the result flag and always replaces the login screen with LegalDocumentsActivity.
 */
public final class LegalDocsOpenerAlt implements TermsDataStorage.ResultCallback {
    public final LoginWithSocialActivity activity;

    @Override
    public final void onResult(boolean result) {
        Intent intent = new Intent();
        intent.setClass(this.activity, LegalDocumentsActivity.class);
        // A first agreement: the documents show even when an earlier acceptance is stored.
        intent.putExtra("isFirstTimeLegalAgreement", true);
        this.activity.startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back does not return to it.
        this.activity.finish();
    }

    public LegalDocsOpenerAlt(LoginWithSocialActivity loginWithSocialActivity) {
        this.activity = loginWithSocialActivity;
    }
}
