package app.ble.control;

/**
 * Callbacks of the BleGatt connection used in MCU DFU mode.
 */
public interface GattEventListener {
    void onData(byte[] aData);
    void onServicesDiscovered(boolean aStatus);
    void onBondLost();
    void onConnectionStateChanged(int aStatus, int aNewState, boolean aBonded);
    void onCharacteristicRead(boolean aStatus, boolean aBonded);
    void onDescriptorWritten(boolean aStatus);
}
