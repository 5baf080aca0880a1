/*
 * Callback that receives a single duration value as a long.
 */
package app.sync;

public interface DurationListener {
    void onValue(long duration);
}
