/*
 * Holds one activity record from the device (status, timestamp, counter) on top of BaseObj's
 * response header; equality and hashing use just these three fields.
 */
package app.device.command2;

import app.event.codec.ByteUtils;

public class ActivityEntry extends BaseObj {
    public byte status = (byte) 0;
    public long timestamp = 0;
    public long counter = 0;

    @Override 
    public boolean equals(Object obj) {
        if (obj != null) {
        if (ActivityEntry.class == obj.getClass()) {
            ActivityEntry activityEntry = (ActivityEntry) obj;
 if (this.timestamp == activityEntry.timestamp && this.counter == activityEntry.counter && this.status == activityEntry.status) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        long j = this.timestamp;
        // Folds each long to an int as Long.hashCode does and chains with 31, e.g. timestamp 1,
        // counter 2, status 0 gives (1*31+2)*31+0 = 1023.
        int i = (((int) (j ^ (j >>> 32))) * 31) + ((int) (this.counter ^ (this.counter >>> 32)));
        return (i * 31) + ((int) this.status);
    }

    @Override
    public String toString() {
        // The last value printed is true only when status is 0.
        return this.ok ? String.format("ActivityEntry(%d @ %d=%s, %s)", Long.valueOf(this.counter),
                Long.valueOf(this.timestamp), ByteUtils.formatTimestamp(this.timestamp * 1000), Boolean.valueOf((byte) 0 == this.status)) : super.toString();
    }

}
