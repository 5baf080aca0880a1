/*
 * Process-wide counter with a limit. isLimitReached is true once count reaches limit, so it is
 * already true while both are 0.
 */
package app.location;

public class QuotaTracker
{
  public static QuotaTracker instance = null;

  public long count;

  public long limit;

  public static synchronized QuotaTracker getInstance() {
    if (instance == null) {
      instance = new QuotaTracker();
    }
    return instance;
  }

  public synchronized boolean isLimitReached() {
    return this.limit <= this.count;
  }
}
