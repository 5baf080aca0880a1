package app.ble.control;

/**
 * Callbacks of the normal-mode BleGattController: link state, discovery, pair-key read, the end of
 * a bond attempt, notification subscription and each frame the watch notifies.
 */
public interface BleGattListener {
    void onCharacteristicChanged(byte[] aFrame);
    void onServicesDiscovered(boolean aStatus);
    void onConnectionStateChange(int aGattStatus, int aState, boolean aBonded);
    void onPairKeyCharacteristicReadResult(boolean aSuccess, boolean aBonded);
    void onBondStateChanged(boolean aBonded);
    void onSubscribeRetry();
    void onSubscribeResult(boolean aReady);
}
