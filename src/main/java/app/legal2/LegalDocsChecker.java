/*
 * Reports whether the legal documents were accepted. It reads a flag from a private preferences
 * file and returns false when the flag was never stored.
 */
package app.legal2;

import android.content.Context;

public class LegalDocsChecker {
    public LegalDocsChecker() {
        super();
    }
    public Boolean isLegalDocsAccepted(Context context) {
        return Boolean.valueOf(context.getSharedPreferences("legal_docs_preferences", 0).getBoolean("legal_docs_accepted", false));
    }
}
