/*
 * Carries one battery reading (status, level, and the algorithm and raw value behind it) on top of
 * BaseObj's response header and renders it for logs.
 */
package app.device.command2;

import android.util.Log;

public class BatteryInfo extends BaseObj {

    public byte status;
    public byte level;
    public byte algorithm;
    public int rawValue;

    /**
     * algorithm and rawValue are not set here and start at 0, which toString names DirectReading.
     */
    public BatteryInfo() {
        setStatus(0);
        setLevel(0);

    }

    /**
     * Values outside 0 to 100 are logged and ignored, e.g. setLevel(150) after setLevel(40) leaves
     * 40.
     */
    public void setLevel(int i) {
        if (i >= 0 && i <= 100) {
            this.level = (byte) i;
        } else {
            Log.e("CMD.Obj.BatteryInfo", "InvalidLevel = " + i);

        }

    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == BatteryInfo.class && this.status == ((BatteryInfo) obj).status && this.level == ((BatteryInfo) obj).level && this.algorithm == ((BatteryInfo) obj).algorithm && this.rawValue == ((BatteryInfo) obj).rawValue;

    }

    /**
     * Accepts 0 to 3, named InUse, Charging, Damaged and Calculating by toString; other values are
     * logged and the old status stays.
     */
    public void setStatus(int i) {
        if (i == 0 || i == 1 || i == 2 || i == 3) {

            this.status = (byte) i;
        } else {
            Log.e("CMD.Obj.BatteryInfo", "InvalidStatus = " + i);

        }

    }

    @Override 
    public String toString() {
        String str2;
        // An error response prints only the BaseObj header.
        if (!this.ok) {
            return super.toString();

        }

        Object[] objArr = new Object[6];
        objArr[0] = Integer.valueOf(this.status);
        byte b = this.status;
        String str = "Unknown";

        objArr[1] = b != 0 ? b != 1 ? b != 2 ? b != 3 ? str : "Calculating" : "Damaged" : "Charging" : "InUse";
        objArr[2] = Integer.valueOf(this.level);
        objArr[3] = Byte.valueOf(this.algorithm);
        byte b2 = this.algorithm;
        if (b2 != 0) {
            if (b2 == 1) {
                str2 = "TimeInterpolation";

            } else {
                str2 = str;

            }

        } else {
            str2 = "DirectReading";

        }

        objArr[4] = str2;
        objArr[5] = Integer.valueOf(this.rawValue);
        return String.format("BatteryInfo(status %d=%s, level %d)Debug(Algorithm %d=%s, raw value %d)", objArr);

    }
}
