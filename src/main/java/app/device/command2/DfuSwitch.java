/*
 * Wraps a one-byte firmware-update mode: 0 stays in normal mode, 1 targets the Bluetooth radio
 * stack and 2 targets the microcontroller.
 */
package app.device.command2;

import android.util.Log;

public class DfuSwitch extends BaseObj
{
	public static final byte[] signature = new byte[] { -44, 23, -90, -124 };

	public byte mode;


	public void setMode(byte value)
	{
		// Any other value is logged and ignored, so mode keeps its earlier value, which is 0 for a
		// new object.
		if (value == 0 || value == 1 || value == 2) {
            mode = value;
        } else {
            Log.e("CMD.Obj.DfuSwitch", "InvalidMode = " + value);
        }
	}


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            text = String.format("DfuSwitch(%d=%s)", mode, mode == 1 ? "BluetoothRadioStack" : mode == 2 ? "MicroControllerUnit" : "RemainInNormalMode");
        } else {
            text = super.toString();
        }

		return text;
	}


	public DfuSwitch(byte value)
	{
		setMode(value);
	}

    public DfuSwitch()
    {
        setMode((byte) 0);
    }
}
