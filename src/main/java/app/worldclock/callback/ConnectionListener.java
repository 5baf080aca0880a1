/*
 * Receives the world clock sync outcome: true when saved, false when abandoned.
 */
package app.worldclock.callback;

public interface ConnectionListener {
    void onConnectionChanged(boolean connected);
}
