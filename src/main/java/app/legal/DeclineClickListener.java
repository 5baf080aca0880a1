package app.legal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import app.data.DatabaseHolder;
import app.service.legal.TermsDataStorage;
import app.decommission.DecommissionActivity;

import com.hp.models.cloudservicemodel.LegalDocsStatus;
import com.hp.models.cloudservicemodel.TermsAndConditionsJSON;
import com.hp.wearable_template_app.WearableTemplateApplication;
import com.hp.wearable_template_app.activity.login.LoginWithSocialActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles declining the legal documents. It records each term's latest version as not accepted and
 * cancels the terms notification. It then clears the pending launch intent and opens parentClass,
 * or the social login screen when none is set.
 */
public final class DeclineClickListener implements View.OnClickListener {

    public final LegalAcceptanceFragment fragment;

    public DeclineClickListener(final LegalAcceptanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {

        DecommissionActivity activity = (DecommissionActivity) this.fragment.getActivity();
        if (activity != null) {
            activity.showLoadingOverlay();
        }

        final TermsDataStorage termsDataStorage = fragment.termsData;
        final List<LegalDocsStatus> legalDocsStatusList = new ArrayList<>();
        TermsAndConditionsJSON termsAndConditionsJSON = fragment.termsData.termsAndConditions;
        if (termsAndConditionsJSON != null) {
            // Only terms with a latest entry are recorded, each with accepted set to false. A
            // missing terms object leaves the list empty, and the empty list is still stored.
            for (TermsAndConditionsJSON.Term term : termsAndConditionsJSON.getValue()) {
                if (term != null && term.getLatest() != null) {
                    LegalDocsStatus legalDocsStatus = new LegalDocsStatus(term.getId(), term.getLatest().getVersion(), false);
                    legalDocsStatusList.add(legalDocsStatus);
                }
            }
        }

        // store the declined documents so they are sent later
        final DatabaseHolder databaseHolder = termsDataStorage.service.dataService.databaseHolder;
        // This check is outside the try below, so a missing helper ends onClick before any
        // navigation. A missing SharedPreferences below is only logged.
        if (databaseHolder.sharedPreferencesHelper == null) {
            Log.e("DataService", "DataStorage, setTermsAndConditionsToSend() mSharedPreferencesHelper is null");
            throw new NullPointerException("DataService DataStorage, setTermsAndConditionsToSend() mSharedPreferencesHelper is null");
        }
        try {
            final String json = new Gson().toJson(legalDocsStatusList);
            final SharedPreferences sharedPreferences = databaseHolder.sharedPreferencesHelper.sharedPreferences;
            if (sharedPreferences == null) {
                Log.e("DataService",
                        "SharedPreferencesHelper, setTermsAndConditionsToSend() mSharedPreferences is null");
                throw new NullPointerException("DataService SharedPreferencesHelper setTermsAndConditionsToSend() mSharedPreferences is null");
            }
            // apply() writes to disk asynchronously, so the navigation below does not wait for it.
            sharedPreferences.edit().putString("terms_and_conditions_to_send", json).apply();
        } catch (Exception exp) {
            Log.e("DataService", "DataStorage, setTermsAndConditionsToSend exception: " + exp.getMessage());
        }
        try {
            // The cast and the cancel share one try, so any failure here is logged and navigation
            // still happens.
            final NotificationManager notificationService = (NotificationManager)
                    termsDataStorage.service.getSystemService(Context.NOTIFICATION_SERVICE);

            // dismiss notification
            notificationService.cancel(389);
        } catch (Exception exp) {
            Log.e("TermsAndCondController", "cancelNotification.Exception = " + exp.getMessage());
        }
        WearableTemplateApplication.launchIntent = null;

        activity = (DecommissionActivity) this.fragment.getActivity();
        if (activity != null) {
            activity.hideLoadingOverlay();
        }

        // Exactly one of the two branches runs, because parentClass is not changed between them.
        if (this.fragment.parentClass != null) {
            final Intent intent = new Intent(this.fragment.getActivity(), this.fragment.parentClass);
            this.fragment.startActivity(intent);
        }
        if (this.fragment.parentClass == null) {
            final Intent intent = new Intent(this.fragment.getActivity(), LoginWithSocialActivity.class);
            this.fragment.startActivity(intent);
        }
        // The current activity is finished in both cases, so declining does not return to this
        // screen.
        this.fragment.getActivity().finish();

    }
}
