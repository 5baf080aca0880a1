package app.request.listener;

/**
 * Receives the integer progress passed through the SendProgress action.
 */
public interface ProgressListener {
    //progress report listener
    void onProgress(int progress);
}
