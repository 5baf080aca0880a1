/*
 * Holds a trigger as two four-character strings, a code and an argument. describe maps the codes
 * 0000 to 0700, in steps of 0100, to trigger names and falls back to UnknownTrigger. toString
 * returns that text without checking ok.
 */
package app.device.command2;

public class SysTrigger extends BaseObj
{
	public String triggerCode = "0000";
	public String triggerArg = "0000";


    /**
     * Declared final, so subclasses cannot change the text that toString returns.
     */
    public final String describe()
	{
		String text;

		String name = "UnknownTrigger";

        switch (triggerCode)
        {
            case "0000":
                name = "ResetNormalBehavior";
                break;

            case "0100":
                name = "TriggerPriorityNotify";
                break;

            case "0200":
                name = "TriggerGoalCompleted";
                break;

            case "0300":
                name = "TriggerLowBattery";
                break;

            case "0400":
                name = "TriggerConnectLost";
                break;

            case "0500":
                name = "TriggerAirplaneMode";
                break;

            case "0600":
                name = "TriggerCalendarNotify";
                break;

            case "0700":
                name = "TriggerShowTime";
                break;
        }

        text = String.format("SysTrig(%s=%s, %s)", triggerCode, name, triggerArg);

		return text;
	}


	@Override
	public boolean equals(Object obj)
	{
		// Identity is checked first; otherwise both strings must have equal content.
		boolean r = (this == obj);

		if (r == false && obj != null) {
            Class<?> type = obj.getClass();
            if (SysTrigger.class == type) {
                SysTrigger t = (SysTrigger) obj;
                r = (triggerCode.equals(t.triggerCode) && triggerArg.equals(t.triggerArg));
            }
		}

		return r;
	}

	@Override
	public String toString()
	{
		return describe();
	}


	public SysTrigger() { }
}
