package com.hp.wearable_template_app.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AppUtils;
import app.model.config.WatchConfig;
import app.decommission.DecommissionActivity;
import app.legal.LegalAcceptanceFragment;

import com.hp.wearable.tommy.R;

import java.util.List;

/**
 * Shows the legal acceptance fragment when the stored acceptance does not match the current config
 * or the caller forces it.
 */
public class LegalDocumentsActivity extends DecommissionActivity {
    public LegalAcceptanceFragment documentsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_documents);
        // Set the action bar.
        AppUtils.setupToolbar(this, getString(R.string.signin_legal_titletext), null, true);
        String version = getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).getString("legal_docs_version", "");
        String date = getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).getString("legal_docs_date", "");
        Boolean accepted = getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE).getBoolean("legal_docs_accepted", false);
        Boolean isFirstTimeLegalAgreement = getIntent().getBooleanExtra("isFirstTimeLegalAgreement", false);
        // The stored version is compared with legalDocsVersion and the stored date with legalDocsDate.
        // Any mismatch, a missing acceptance, or the first-time extra adds the fragment. It is
        // added only on a fresh create, because after recreation the fragment manager restores it
        // and adding it again would stack a second copy.
        if (savedInstanceState == null
                && (!version.equals(WatchConfig.defaults.legalDocsVersion) ||
                !date.equals(WatchConfig.defaults.legalDocsDate) ||
                !accepted || isFirstTimeLegalAgreement)) {
            documentsFragment = new LegalAcceptanceFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_root, documentsFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // documentsFragment stays null after recreation, so only the fragment scan applies then.
        // Back is ignored while documentsFragment is visible, or while any visible fragment
        // implements ConsentCallback and reports consent.
        if (!(documentsFragment != null && documentsFragment.isVisible())) {
            boolean isConsentGiven = false;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()
                        && (fragment instanceof ConsentCallback)
                        && ((ConsentCallback) fragment).isConsentGiven()) {
                    isConsentGiven = true;
                    break;
                }
            }
            if (!isConsentGiven) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Fragments implementing this make Back do nothing once isConsentGiven() returns true.
     */
    public interface ConsentCallback {
        boolean isConsentGiven();
    }
}
