/*
 * Callbacks that operateListeners calls with completion and progress strings.
 */
package app.activitydownload;

public interface TaskListener
{
    void onComplete(String result);

    void onProgress(String progress);
}
