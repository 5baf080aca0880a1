/*
 * Carries one byte count that toString reports as pings per 10 minutes, falling back to the base
 * text when ok is false.
 */
package app.device.command2;

public class Ping extends BaseObj
{
	public byte intervalCount = 0;


	@Override
	public String toString()
	{
		String text;

		if (ok) {
            text = String.format("Ping(%d per 10 min)", intervalCount);
        } else {
            text = super.toString();
        }

		return text;
	}


	public Ping() { }
}
