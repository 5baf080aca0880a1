/*
 * Pairs a scanned device with a proximity value and its raw advertisement bytes.
 */
package app.sync;

import android.bluetooth.BluetoothDevice;

public class ProximityReading {

    public BluetoothDevice device;
    public int proximity;
    public byte[] data;

    public ProximityReading(BluetoothDevice device, int proximity, byte[] data) {
        this.device = device;
        this.proximity = proximity;
        this.data = data;
    }

    /**
     * Reads bytes 2 and 3 of data as a little-endian signed 16-bit value, so 0x10 then 0x01 gives
     * 0x0110 = 272. data must hold at least four bytes.
     */
    public short getProximityValue() {
        byte[] bytes = new byte[] {
                data[2],
                data[3]
        };
        return (short) (((int)bytes[0] & 0xFF)
                + ((int)bytes[1] << 8));
    }

    @Override
    public String toString() {
        return
                String.format(
                        "{device:%s, address:%s, proximity:%d}",
                        device.getName(),
                        device.getAddress(),
                        proximity
                );
    }
}
