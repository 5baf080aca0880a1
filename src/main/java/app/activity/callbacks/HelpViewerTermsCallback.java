/*
 * Runs once the terms data has loaded. It looks for the legal document whose id matches the help
 * viewer's docId, picks that document's URL (device language first, US English as fallback) and
 * then sets up the web view. The result flag is not read. When no URL is found, or the URL is
 * empty, the viewer keeps its current helpUrl.
 */
package app.activity.callbacks;

import com.hp.models.cloudservicemodel.TermsAndConditionsJSON;
import com.hp.wearable_template_app.activity.HelpViewerActivity;

import app.location.LocaleHelper;
import app.service.legal.TermsDataStorage;

import java.util.Iterator;
import java.util.Locale;

public final class HelpViewerTermsCallback implements TermsDataStorage.ResultCallback {
    public final HelpViewerActivity activity;

    public HelpViewerTermsCallback(HelpViewerActivity helpViewerActivity) {
        this.activity = helpViewerActivity;
    }

    @Override
    public final void onResult(boolean z) {
        HelpViewerActivity helpViewerActivity = this.activity;
        TermsAndConditionsJSON termsAndConditionsJSON = helpViewerActivity.service.getLegalDocsManager().termsAndConditions;
        // Stays null when there are no terms, no term with a matching id, or no document in a
        // suitable language.
        String str = null;
        if (!(termsAndConditionsJSON == null || termsAndConditionsJSON.getValue() == null)) {
            String language = LocaleHelper.getInstance().getLanguage();
            Iterator<TermsAndConditionsJSON.Term> it = termsAndConditionsJSON.getValue().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                TermsAndConditionsJSON.Term next = it.next();
                // Terms without an id or without documents are skipped.
                if (!(next.getId() == null || next.getDocuments() == null)) {
                    if (next.getId().equals(helpViewerActivity.docId)) {
                        // The English document is a fallback; a document in the device language wins
                        for (TermsAndConditionsJSON.Documents documents : next.getDocuments()) {
                            // English is taken only while nothing has been chosen yet, but a
                            // device-language match always overwrites. For example, with language
                            // fr, documents en then fr give fr's URL, and fr then en also give fr,
                            // because str is no longer null when en is reached.
                            if (documents.getLanguage() != null && ((str == null && documents.getLanguage().equals(Locale.US.getLanguage())) || documents.getLanguage().equals(language))) {
                                str = documents.getUrl();
                            }
                        }
                        // Stops after the first term with a matching id, even if none of its
                        // documents fit.
                        break;
                    }
                }
            }
        }
        if (str != null && !str.isEmpty()) {
            helpViewerActivity.helpUrl = str;
        }
        // Runs in every case, so the page loads either the found URL or the earlier helpUrl.
        helpViewerActivity.setUpWebView();
    }
}
