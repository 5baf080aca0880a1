package app.sync;

/**
 * Callback notified with a boolean state.
 */
public interface ServiceStateListener {

    /**
     * The meaning of flag is up to the implementer; ServiceStateReceiver ignores it.
     */
    public void onStateChanged(boolean flag);
}
