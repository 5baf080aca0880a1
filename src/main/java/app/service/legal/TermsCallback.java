/*
 * Declares a single callback method that receives a boolean terms result.
 */
package app.service.legal;

public interface TermsCallback {
    void onTermsResult(boolean result);
}
