package app.sync;

/**
 * Stores a new battery state and level on the helper and notifies its callback.
 */
public final class StateUpdateRunnable implements Runnable {
    public final ReadBatteryInfoHelper owner;
    public final ReadBatteryInfoHelper.BatteryState state;
    public final int level;

    public StateUpdateRunnable(ReadBatteryInfoHelper owner, ReadBatteryInfoHelper.BatteryState state, int level) {
        this.owner = owner;
        this.state = state;
        this.level = level;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        ReadBatteryInfoHelper helper = owner;
        ReadBatteryInfoHelper.BatteryState newState = state;
        int newLevel = level;
        // State and level are written together under the lock, so readers holding it never see one
        // updated without the other.
        synchronized (helper.lock) {
            helper.state = newState;
            helper.level = newLevel;
        }
        // A null callback skips notification, but the state is still stored.
        ReadBatteryInfoHelper.Callback callback = helper.callback;
        if (callback != null) {
            // Milliseconds since lastUpdateTime; for example, an update 1500 ms later passes 1500.
            // The callback runs outside the lock.
            long elapsed = System.currentTimeMillis() - helper.lastUpdateTime;
            callback.onUpdate(newState, newLevel, elapsed);
        }
    }
}
