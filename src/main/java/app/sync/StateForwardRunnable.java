package app.sync;

/**
 * Forwards a boolean result to the helper's callback.
 */
public final class StateForwardRunnable implements Runnable {
    public final ReadSysAttHelper target;
    public final boolean value;

    public StateForwardRunnable(ReadSysAttHelper target, boolean value) {
        this.target = target;
        this.value = value;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        // The callback is read when the task runs, not when it is built, so whichever callback the
        // helper holds at that moment receives the value.
        ReadSysAttHelper helper = target;
        boolean result = value;
        helper.callback.onResult(result);
    }
}
