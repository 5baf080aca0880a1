/*
 * Handles the tap on the legal acceptance screen's accept button. It shows the host's loading
 * overlay and saves the configured legal docs version and date, plus an accepted flag, to private
 * preferences. It then starts the next activity and finishes the current one. The next activity is
 * the `parent` class the fragment read from its intent, or SplashActivity when none was given.
 */
package app.legal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.model.config.WatchConfig;
import app.decommission.DecommissionActivity;

import com.hp.wearable_template_app.activity.SplashActivity;

public final class AcceptClickListener implements View.OnClickListener {
    public final LegalAcceptanceFragment fragment;

    public AcceptClickListener(final LegalAcceptanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final LegalAcceptanceFragment fragment = this.fragment;

        // Casts the host to DecommissionActivity. The overlay is shown only while the fragment
        // still has an activity.
        DecommissionActivity activity = (DecommissionActivity) this.fragment.getActivity();
        if (activity != null) {
            activity.showLoadingOverlay();
        }

        final Intent intent;
        if (fragment.parentClass != null) {
            intent = new Intent(fragment.getActivity(), fragment.parentClass);
        } else {
            intent = new Intent(fragment.getActivity(), SplashActivity.class);
        }

        intent.putExtra("checkTerms", false);
        final Context ctx = fragment.getContext();

        final String localeTag = WatchConfig.defaults.legalDocsVersion;
        final String watchFaceName = WatchConfig.defaults.legalDocsDate;
        SharedPreferences sp  = ctx.getSharedPreferences("legal_docs_preferences", Context.MODE_PRIVATE);
        // The three values go in one `apply()` before `startActivity`, so the next activity in
        // this process already reads them from the in-memory preferences.
        sp.edit().putString("legal_docs_version", localeTag)
                .putString("legal_docs_date", watchFaceName)
                .putBoolean("legal_docs_accepted", true).apply();

        fragment.startActivity(intent);

        // Finishing the host takes the legal screen off the back stack.
        fragment.getActivity().finish();
    }
}
