/*
 * Runs a repeating timer that compares elapsed time with timeoutMs. startTime is taken at
 * construction, not at launch, so the time before launch counts toward the timeout.
 */
package app.location;

import java.util.Timer;

public class TimeOutHelper
{
  public long startTime = System.currentTimeMillis();
  public int level;
  public Timer timer = new Timer();

  public Listener listener;
  public int timeoutMs;

  /**
   * Checks for the timeout every intervalMs. The first check runs after one interval.
   */
  public void launch(int intervalMs, int timeoutMs, Listener listener)
  {
      // With interval 1000 and timeout 5000 launched right after construction, ticks at about 1 s,
      // 2 s and so on; the first tick past 5000 ms, about 6 s, sees the timeout.
      this.level = intervalMs;
      this.timeoutMs = timeoutMs;
      this.listener = listener;
      timer.schedule(new TimeOutTask(this), intervalMs, intervalMs);
  }

  /**
   * Leaves timer null, so launch or a second cancelTimer afterwards would throw a
   * NullPointerException.
   */
  public void cancelTimer()
  {
      timer.cancel();
      timer = null;
  }

  public String toString()
  {
    return String.format("%s(%d, %d)@(%s, %s)", new Object[] { "TimeOutHelper", Integer.valueOf(level), Integer.valueOf(timeoutMs), listener, timer });
  }

  /**
   * Empty marker type; TimeOutTask casts the listener to a concrete class when it fires.
   */
  public static abstract interface Listener
  {
  }
}
