package app.device.command2;

public class SystemEvent extends BaseObj
{
	public byte eventType = 0;
	// set by the parser for each valid event; the phone acks it with an empty command 2
	public boolean needsAck = false;


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            // Codes 1 to 8 have names. 0 and anything else print "Unknown".
            text = String.format("SystemEvent(%d=%s)", eventType, eventType==1 ? "GoalCompleted" : eventType==2 ? "LowMemory" : eventType==3 ? "ActivityAvailable" : eventType==4 ? "AnalyticAvailable" : eventType==5 ? "BatteryStatsChanged" : eventType==6 ? "CalendarUpdateNeeded" : eventType==7 ? "PingCallBack" : eventType==8 ? "CalendarFiltered" : "Unknown");
        } else {
            text = super.toString();
        }

		return text;
	}
}
