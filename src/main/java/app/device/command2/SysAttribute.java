/*
 * Holds one typed system attribute: a type byte from 0 to 7 and its raw byte value. typeName and
 * formatValue turn these into text, printing types 0, 2, 5 and 6 as hex and decoding types 1, 3, 4
 * and 7 as UTF-8. setAttribute is the setter both constructors use, and equals and hashCode both
 * work from the type plus the array contents.
 */
package app.device.command2;

import android.util.Log;

import app.event.codec.ByteUtils;
import app.util.Logger;

import java.util.Arrays;

public class SysAttribute extends BaseObj
{
	public static final byte[] validTypes = { 1, 2, 3, 4, 5, 6, 7 };
	public static byte[] defaultValue = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	public byte type = 0;
	public byte[] value = defaultValue;


	public static String typeName(byte t)
	{
		String r = "Unknown";

		switch (t)
		{
            case 0:
                r = "Unspecified";
                break;

            case 1:
                r = "SerialNumber";
                break;

            case 2:
                r = "DeviceIdentifier";
                break;

            case 3:
                r = "DfuMcuVersion";
                break;

            case 4:
                r = "DfuBleVersion";
                break;

            case 5:
                r = "ServiceData";
                break;

            case 6:
                r = "UpdateIdentifier";
                break;

            case 7:
                r = "HardwareRevision";
                break;
		}

		return r;
	}


	@Override
	public boolean equals(Object obj)
	{
		boolean r = false;

		if (obj != null) {
            Class<?> type = obj.getClass();
            if (SysAttribute.class == type) {
                SysAttribute sa = (SysAttribute) obj;
                r = (this.type == sa.type && Arrays.equals(value, sa.value));
            }
		}

		return r;
	}

	/**
	 * A type outside 0 to 7 gives an empty string, since no case matches it.
	 */
	public String formatValue()
	{
		String text = "";

		switch (type)
		{
            case 0:
            case 2:
            case 5:
            case 6:
                text = ByteUtils.toHex(value);
                break;

            case 1:
            case 3:
            case 4:
            case 7:
                text = ByteUtils.toUtf8String(value);
                break;
		}

		return text;
	}

	/**
	 * A pair is rejected only when the type is outside 0 to 7 and v is null or empty. In that case
	 * it is logged, and the old type and value stay.
	 */
	public void setAttribute(byte t, byte[] v)
	{
		boolean seen = false;

		switch (t)
		{
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                seen = true;
                break;
		}

		// a non-empty value is accepted whatever the type
		if (v != null && v.length > 0) {
            seen = true;
        }

		if (seen) {
            type = t;
            value = v;
        }
		else {
            Log.e("CMD.Sys.Attribute", Logger.builder("InvalidAttribute: ").append(String.format("SysAtt(%d=%s, %s)", t, typeName(t), ByteUtils.toHex(v))).toString());
        }
	}


	/**
	 * Uses the same type and array contents that equals compares, e.g. type 1 with an empty array
	 * gives 31 * 1 + 1 = 32.
	 */
	@Override
	public int hashCode()
	{
		int result = type;

		result = 31 * result + (value != null ? Arrays.hashCode(value) : 0);

		return result;
	}

	@Override
	public String toString()
	{
		String text;

		if (ok) {
            text = String.format("SysAtt(%d=%s, %s)", type, typeName(type), formatValue());
        } else {
            text = super.toString();
        }

		return text;
	}


	/**
	 * value already holds defaultValue here, because field initializers run before the constructor
	 * body.
	 */
	public SysAttribute(byte t)
	{
		setAttribute(t, value);
	}

    public SysAttribute()
    {
        setAttribute((byte) 0, value);
    }
}
