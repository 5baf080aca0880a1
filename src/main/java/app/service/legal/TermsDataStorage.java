/*
 * Restores previously saved terms and conditions from shared preferences when it is constructed,
 * and works out whether new terms need the user's attention. newTermsAvailable becomes true only
 * when some term's latest version has data pause set and the saved status list holds no AGREE
 * entry. loadTerms reads the bundled offline terms asset and passes the text to TermsJsonListener,
 * which parses it, assigns termsAndConditions on this object, saves it back to preferences and
 * reports to the callback. The constructor and clearTerms hold lock while touching the two state
 * fields.
 */
package app.service.legal;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import app.data.LegalDocsStatusToken;
import app.data.DatabaseHolder;
import app.data.WearablePrefs;
import app.model.config.WatchConfig;
import app.request.result.ErrorResult;
import app.settings.AppUtils;

import app.util.Logger;

import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.LegalDocsStatus;
import com.hp.models.cloudservicemodel.TermsAndConditionsJSON;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads and holds the legal terms and conditions
 */
public class TermsDataStorage {
    /**
     * Monitor held in this class when reading or writing termsAndConditions and newTermsAvailable.
     */
    public final Object lock = new Object();
    /**
     * Null when nothing was saved, when the saved JSON failed to parse, or after clearTerms.
     */
    public TermsAndConditionsJSON termsAndConditions;
    public boolean newTermsAvailable;

    public MainService service;

    /**
     * Throws the exception built by Logger.createException when either the preferences helper or
     * its SharedPreferences is null, so a half-built data service fails construction here.
     */
    public TermsDataStorage(MainService mainService) {
        this.service = mainService;
        WearablePrefs prefs = mainService.dataService.databaseHolder.sharedPreferencesHelper;
        if (prefs == null) {
            throw Logger.createException("DataService",
                    "DataStorage, getNewTermsAndConditionsAvailable() mSharedPreferencesHelper is null",
                    "DataService DataStorage, getNewTermsAndConditionsAvailable() mSharedPreferencesHelper is null");
        }
        SharedPreferences preferences = prefs.sharedPreferences;
        if (preferences == null) {
            throw Logger.createException("DataService",
                    "SharedPreferencesHelper, getNewTermsAndConditionsAvailable() mSharedPreferences is null",
                    "DataService SharedPreferencesHelper getNewTermsAndConditionsAvailable() mSharedPreferences is null");
        }
        // A missing key yields null, and Gson returns null for null input, so termsAndConditions
        // stays null without an exception.
        String available = preferences.getString("terms_and_conditions_available", null);
        TermsAndConditionsJSON terms;
        try {
            terms = new Gson().fromJson(available, TermsAndConditionsJSON.class);
        } catch (Exception e) {
            Logger.logError(e, Logger.builder("DataStorage, getNewTermsAndConditionsAvailable exception: "),
                    "DataService");
            terms = null;
        }
        this.termsAndConditions = terms;
        boolean z = false;
        boolean dataPause = false;
        synchronized (this.lock) {
            if (termsAndConditions != null) {
                Iterator<TermsAndConditionsJSON.Term> iterator = termsAndConditions.getValue().iterator();
                // Stops at the first term whose latest version has data pause set; terms with no
                // latest version are skipped.
                while (iterator.hasNext()) {
                    TermsAndConditionsJSON.Term term = iterator.next();
                    if (term.getLatest() != null && term.getLatest().getDataPause()) {
                        dataPause = true;
                        break;
                    }
                }
            }
        }
        // Without a data-pause term the status list is never read and newTermsAvailable stays
        // false.
        if (dataPause) {
            DatabaseHolder storage = service.dataService.databaseHolder;
            WearablePrefs sendPrefs = storage.sharedPreferencesHelper;
            if (sendPrefs == null) {
                throw Logger.createException("DataService",
                        "DataStorage, getTermsAndConditionsToSend() mSharedPreferencesHelper is null",
                        "DataService DataStorage, getTermsAndConditionsToSend() mSharedPreferencesHelper is null");
            }
            SharedPreferences sendPreferences = sendPrefs.sharedPreferences;
            if (sendPreferences == null) {
                throw Logger.createException("DataService",
                        "SharedPreferencesHelper, getTermsAndConditionsToSend() mSharedPreferences is null",
                        "DataService SharedPreferencesHelper getTermsAndConditionsToSend() mSharedPreferences is null");
            }
            String toSend = sendPreferences.getString("terms_and_conditions_to_send", null);
            List list = new ArrayList<>();
            try {
                // LegalDocsStatusToken supplies the generic List type so Gson can build
                // LegalDocsStatus elements.
                Type type = new LegalDocsStatusToken(storage).getType();
                list = (List) new Gson().fromJson(toSend, type);
            } catch (Exception e) {
                // On a parse failure the list stays empty, which counts as no agreement below.
                Logger.logError(e, Logger.builder("DataStorage, getTermsAndConditionsToSend exception: "), "DataService");
            }
            boolean equals = false;
            // A null list, as when the key is missing, also counts as no agreement.
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (((LegalDocsStatus) it.next()).getStatus().equals(LegalDocsStatus.Status.AGREE)) {
                        equals = true;
                        break;
                    }
                }
            }
            // Example: a data-pause term with statuses [DISAGREE] gives true; [DISAGREE, AGREE]
            // gives false.
            if (!equals) {
                z = true;
            }
        }
        synchronized (this.lock) {
            this.newTermsAvailable = z;
        }
    }

    /**
     * Loads Terms
     * @param callback notified with the result
     */
    public void loadTerms(ResultCallback callback) {
        // The listener writes parsed terms into this storage and calls back exactly once unless
        // parsing throws.
        TermsJsonListener listener = new TermsJsonListener(this, callback);
        WatchConfig watchConfig = WatchConfig.defaults;
        AssetManager assets = service.getApplicationContext().getAssets();
        // Only the bundled offline asset is read here; when it is missing, the listener gets null
        // text and reports false.
        if (AppUtils.assetExists(assets, watchConfig.offlineTermsUrl)) {
            listener.onComplete(AppUtils.readAssetText(assets, watchConfig.offlineTermsUrl), null);
        } else {
            listener.onComplete(null, new ErrorResult());
        }
    }

    /**
     * Clears only the in-memory terms; the saved preference remains, so a new TermsDataStorage
     * restores them.
     */
    public void clearTerms() {
        synchronized (this.lock) {
            termsAndConditions = null;
        }
    }

    /**
     * Receives false for missing or blank terms text and true after terms were parsed and saved.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
