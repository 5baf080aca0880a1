package app.sync;

/** Builds a fresh snapshot and passes it to the tracker's listeners. */

public final class RefreshTask
  implements Runnable
{
  public final ProximityTracker owner;
  
  @Override
  public final void run() {
    ProximityTracker self = this.owner;
    // The snapshot is built when the task runs, not when it is posted.
    self.notifyListeners(self.buildSnapshot());
  }
  
  public RefreshTask(ProximityTracker paramStateCallbackHub) {
    this.owner = paramStateCallbackHub;
  }
}
