/*
 * Callback receiving a finished request's response text and error result.
 */
package app.request.listener;

import app.request.result.ErrorResult;

public interface CompleteListener {
    void onComplete(String response, ErrorResult errorResult);
}
