/*
 * Models one analytic record from the device: a header (timestamp, category, event id, flag, raw
 * payload) plus one typed body per known event. setHeader fills the header and derives eventKey
 * from the category and event id bytes, after which a caller assigns whichever body matches.
 * toString picks the body by eventKey but names the event from category and eventId again, so the
 * two agree only while those fields are changed through setHeader. Unassigned bodies stay null and
 * print as EmptyBody.
 */
package app.device.command2;

import app.event.codec.ByteUtils;

public class AnalyticEntry extends BaseObj {
    /**
     * Every entry built with the no-argument constructor points payload2 at this one shared array,
     * so replace payload2 instead of writing into it.
     */
    public static final byte[] EMPTY_PAYLOAD = {0, 0, 0, 0};
    public byte  category;
    /**
     * Hex text of category then eventId, set only by setHeader; toString matches it against labels
     * such as "0302" for category 3, event 2.
     */
    public String      eventKey;
    public byte        eventId;
    public long        timestamp;
    public byte       flag;
    public byte[]  payload2;
    /**
     * Each body field below starts null; toString reads only the one whose key matches eventKey,
     * from "0101" for connect to "0403" for notifyCalendar.
     */
    public ConnectBody connect;
    public AdvertiseBody advertise;
    public ButtonPressBody buttonPress;
    public ScreenOffBody screenOff;
    public ScreenOnBody screenOn;
    public BatteryChargeBody batteryCharge;
    public BatteryProbeBody batteryProbe;
    /**
     * ancs and ans share one body type and are told apart only by their keys "0401" and "0402".
     */
    public NotifyRecordBody ancs;
    public NotifyRecordBody ans;
    public NotifyCalendarBody notifyCalendar;

    /**
     * Common type so toString can hold any body in one variable and append its text.
     */
    public interface AnalyticBody {

        @Override 
        String toString();
    }

    /**
     * The bodies are inner classes, so each one is created through an entry instance
     * (entry.new ConnectBody()) and tied to it.
     */
    public class ConnectBody implements AnalyticBody {
        public byte state;
        public long seconds;

        public ConnectBody() {
            this.state = (byte) 0;
            this.seconds = 0;
        }

        @Override 
        public String toString() {
            Object[] objArr = new Object[2];
            byte b = this.state;
            // State 1 prints Established, 2 LostDropped, any other value Unknown.
            objArr[0] = b != 1 ? b != 2 ? "Unknown" : "LostDropped" : "Established";
            objArr[1] = Long.valueOf(this.seconds);
            return String.format("ConnectUpdate(%s, %d sec)", objArr);
        }
    }

    public class AdvertiseBody implements AnalyticBody {
        public byte slowInterval;
        public byte fastInterval;
        public long durationSec;

        public AdvertiseBody() {
            this.slowInterval = (byte) 0;
            this.fastInterval = (byte) 0;
            this.durationSec = 0;
        }

        @Override 
        public String toString() {
            Object[] objArr = new Object[3];
            // The fast interval is printed before the slow one.
            objArr[0] = intervalName(this.fastInterval);
            objArr[1] = intervalName(this.slowInterval);
            objArr[2] = Long.valueOf(this.durationSec);
            return String.format("AdvertiseUpdate(%s/%s, %d sec)", objArr);
        }

        /**
         * Bytes 1 to 4 name Fast, Medium, Slow and Off; every other value, including the default
         * 0, gives Unknown.
         */
        public final String intervalName(byte b) {
            if (b == 1) {
                return "Fast";
            }
            if (b == 2) {
                return "Medium";
            }
            if (b == 3) {
                return "Slow";
            }
            if (b == 4) {
                return "Off";
            }
            return "Unknown";
        }
    }

    /**
     * Index and total print as a fraction such as 2/3, after the key number.
     */
    public class ButtonPressBody implements AnalyticBody {
        public byte key;
        public byte index;
        public byte total;
        public long seconds;

        public ButtonPressBody() {
            this.key = (byte) 0;
            this.index = (byte) 0;
            this.total = (byte) 0;
            this.seconds = 0;
        }

        @Override 
        public String toString() {
            return String.format("ButtonPressUpdate(key %d, %d/%d, %d sec)",
                                 new Object[]{Byte.valueOf(this.key), Byte.valueOf(this.index), Byte.valueOf(this.total), Long.valueOf(this.seconds)});
        }
    }

    public class ScreenOffBody implements AnalyticBody {
        public long offSeconds;
        public byte state;

        /**
         * state is not set here and keeps the Java default 0.
         */
        public ScreenOffBody() {
            this.offSeconds = 0;
        }

        @Override 
        public String toString() {
            return String.format("ScreenOffUpdate(%d, %d sec)", new Object[]{Byte.valueOf(this.state), Long.valueOf(this.offSeconds)});
        }
    }

    public class ScreenOnBody implements AnalyticBody {
        public long    onSeconds;
        public byte state;
        public int     timeout;

        public ScreenOnBody() {
            this.onSeconds = 0;
            this.timeout = 0;
        }

        @Override 
        public String toString() {
            return String.format("ScreenOnUpdate(%d, %d sec, %d sec)",
                                 new Object[]{Byte.valueOf(this.state), Long.valueOf(this.onSeconds), Integer.valueOf(this.timeout)});
        }
    }

    public class BatteryChargeBody implements AnalyticBody {
        public byte chargeState;
        public byte percent;
        public byte voltage;
        public long seconds;

        public BatteryChargeBody() {
            this.chargeState = (byte) 0;
            this.percent = (byte) 0;
            this.voltage = (byte) 0;
            this.seconds = 0;
        }

        @Override 
        public String toString() {
            Object[] objArr = new Object[4];
            byte b = this.chargeState;
            // Charge state 1 prints On, 2 Off, 3 Full, anything else Unknown; percent and voltage
            // are bytes, so values above 127 print negative.
            objArr[0] = b != 1 ? b != 2 ? b != 3 ? "Unknown" : "Full" : "Off" : "On";
            objArr[1] = Byte.valueOf(this.percent);
            objArr[2] = Byte.valueOf(this.voltage);
            objArr[3] = Long.valueOf(this.seconds);
            return String.format("BatteryChargeUpdate(%s, %d%%, %dV, %d sec)", objArr);
        }
    }

    public class BatteryProbeBody implements AnalyticBody {
        public byte source;
        public byte percent;
        public byte voltage;

        public BatteryProbeBody() {
            this.source = (byte) 0;
            this.percent = (byte) 0;
            this.voltage = (byte) 0;
        }

        @Override 
        public String toString() {
            Object[] objArr = new Object[3];
            byte b = this.source;
            // Source 1 prints ByAuxiliary, 2 ByBattery, any other value Unknown.
            objArr[0] = b != 1 ? b != 2 ? "Unknown" : "ByBattery" : "ByAuxiliary";
            objArr[1] = Byte.valueOf(this.percent);
            objArr[2] = Byte.valueOf(this.voltage);
            return String.format("BatteryProbeUpdate(%s, %d%%, %dV)", objArr);
        }
    }

    public class NotifyRecordBody implements AnalyticBody {
        public byte   listType;
        public byte   sequence;
        public byte   variant;
        public String text;

        public NotifyRecordBody() {
            setRecord((byte) 0, (byte) 0, (byte) 0, "");
        }

        /**
         * Sets all four record fields together; the constructor uses it to start from zeros and an
         * empty text.
         */
        public void setRecord(byte b, byte b2, byte b3, String str) {
            this.listType = b;
            this.sequence = b2;
            this.variant = b3;
            this.text = str;
        }

        @Override 
        public String toString() {
            Object[] objArr = new Object[4];
            byte b = this.listType;
            // List types 1 to 4 name Accepted, WhiteList, BlackList and ContactList; other values
            // print Unknown.
            objArr[0] = b != 1 ? b != 2 ? b != 3 ? b != 4 ? "Unknown" : "ContactList" : "BlackList" : "WhiteList" : "Accepted";
            objArr[1] = Byte.valueOf(this.sequence);
            objArr[2] = Byte.valueOf(this.variant);
            objArr[3] = this.text;
            return String.format("NotifyRecord(%s, %d, %d, %s)", objArr);
        }
    }

    public class NotifyCalendarBody implements AnalyticBody {
        public int minutesBefore;

        public NotifyCalendarBody() {
            this.minutesBefore = 0;
        }

        @Override 
        public String toString() {
            return String.format("NotifyCalendar(%d min)", new Object[]{Integer.valueOf(this.minutesBefore)});
        }
    }

    /**
     * Starts from a zero timestamp, category, event and flag with the shared EMPTY_PAYLOAD; the
     * BaseObj constructor has already run and left ok true.
     */
    public AnalyticEntry() {
        setHeader(0, (byte) 0, (byte) 0, EMPTY_PAYLOAD, (byte) 0);
    }

    /**
     * Arguments are timestamp, category, event id, payload and flag in that order; eventKey is
     * recomputed only here, so assigning category or eventId directly leaves it unchanged.
     */
    public void setHeader(long j, byte b, byte b2, byte[] bArr, byte b3) {
        this.timestamp = j;
        this.category = b;
        this.eventId = b2;
        this.eventKey = ByteUtils.toHex(new byte[]{b, b2});
        this.payload2 = bArr;
        this.flag = b3;
    }

    @Override 
    public String toString() {
        // Only a successful entry gets the detailed form; an error response falls back to
        // BaseObj's command and error text.
        if (this.ok) {
            // Pick the body that belongs to the category/event pair.
            AnalyticBody analyticBody;
            switch (this.eventKey) {
                case "0101":
                    analyticBody = this.connect;
                    break;
                case "0102":
                    analyticBody = this.advertise;
                    break;
                case "0201":
                    analyticBody = this.buttonPress;
                    break;
                case "0202":
                    analyticBody = this.screenOff;
                    break;
                case "0203":
                    analyticBody = this.screenOn;
                    break;
                case "0301":
                    analyticBody = this.batteryCharge;
                    break;
                case "0302":
                    analyticBody = this.batteryProbe;
                    break;
                case "0401":
                    analyticBody = this.ancs;
                    break;
                case "0402":
                    analyticBody = this.ans;
                    break;
                case "0403":
                    analyticBody = this.notifyCalendar;
                    break;
                default:
                    analyticBody = null;
                    break;
            }
            // Slots hold the timestamp, the timestamp times 1000 formatted by
            // ByteUtils.formatTimestamp, the event name and whether flag equals 1.
            Object[] objArr = new Object[4];
            objArr[0] = Long.valueOf(this.timestamp);
            objArr[1] = ByteUtils.formatTimestamp(this.timestamp * 1000);
            // Recomputed from the current category and eventId, not read from eventKey; e.g.
            // category 3 with eventId 2 names Hardware.BatteryProbe, matching batteryProbe chosen
            // above.
            switch (ByteUtils.toHex(new byte[]{this.category, this.eventId})) {
                case "0101":
                    objArr[2] = "Connect.StatusUpdate";
                    break;
                case "0102":
                    objArr[2] = "Connect.AdvertiseUpdate";
                    break;
                case "0201":
                    objArr[2] = "User.ButtonPress";
                    break;
                case "0202":
                    objArr[2] = "User.ScreenTurnOff";
                    break;
                case "0203":
                    objArr[2] = "User.ScreenTurnOn";
                    break;
                case "0301":
                    objArr[2] = "Hardware.BatteryCharge";
                    break;
                case "0302":
                    objArr[2] = "Hardware.BatteryProbe";
                    break;
                case "0401":
                    objArr[2] = "Notify.ANCS";
                    break;
                case "0402":
                    objArr[2] = "Notify.ANS";
                    break;
                case "0403":
                    objArr[2] = "Notify.Calendar";
                    break;
                default:
                    objArr[2] = "UnknownEvent";
                    break;
            }
            objArr[3] = Boolean.valueOf(this.flag == (byte) 1);
            String format = String.format("AnaEntry(%d=%s, %s, %s)", objArr);
            // The body text is appended right after the closing parenthesis; a null body appends
            // EmptyBody instead.
            if (analyticBody != null) {
                return format + analyticBody.toString();
            }
            return format + "EmptyBody";
        }
        return super.toString();
    }

}
