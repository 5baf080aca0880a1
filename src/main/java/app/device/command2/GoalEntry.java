/*
 * Carries a goal value, a period type and a timestamp. update is the only method that writes them,
 * and it accepts only period 0, which toString shows as Daily.
 */
package app.device.command2;

import android.util.Log;

public class GoalEntry extends BaseObj
{
	public long goal;
	public byte type;
	public long timestamp;


	public void update(long progress, byte period, long time)
	{
		// Negative progress or time, or a nonzero period, is logged and leaves every field
		// unchanged, so new GoalEntry(-5) keeps goal at 0.
		if (progress >= 0 && time >= 0) {
            if (period != 0) {
                Log.e("CMD.Obj.GoalEntry", "InvalidEntry");
            } else {
                goal = progress;
                type = period;
                timestamp = time;
            }
        } else {
            Log.e("CMD.Obj.GoalEntry", "InvalidEntry");
        }
	}


	@Override
	public boolean equals(Object obj)
	{
		boolean r = false;

		if (obj != null) {
            Class<?> type = obj.getClass();
            if (GoalEntry.class == type) {
                GoalEntry compare = (GoalEntry) obj;
                // All three fields must match.
                r = (goal == compare.goal && this.type == compare.type && timestamp == compare.timestamp);
            }
		}

		return r;
	}

	@Override
	public String toString()
	{
		String text;

		if (ok) {
            text = String.format("GoalEntry(%d/%d @ %d=%s)", timestamp, goal, type, type == 0 ? "Daily" : "Unknown");
        } else {
            text = super.toString();
        }

		return text;
	}


	public GoalEntry()
	{
		update(0, (byte) 0, 0);
	}

    public GoalEntry(long value)
    {
        update(value, (byte) 0, 0);
    }
}
