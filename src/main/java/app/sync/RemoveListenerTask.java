/*
 * Deferred removal of one listener from the service's syncListeners, done on whatever thread runs
 * the task.
 */
package app.sync;

import java.util.List;

/** Remove a listener */

public final class RemoveListenerTask
  implements Runnable
{
  public final PreferenceSyncService owner;
  public final ServiceStateListener item;
  
  @Override
  public final void run() {
    PreferenceSyncService self = this.owner;
    ServiceStateListener listener = this.item;
    List<ServiceStateListener> listeners = self.syncListeners;
    // A null list or an absent listener makes this a no-op; remove drops only the first occurrence
    // if the listener was added twice.
    if ((listeners != null) && (listeners.contains(listener))) {
      self.syncListeners.remove(listener);
    }}
  
  public RemoveListenerTask(PreferenceSyncService paramPreferenceSyncService, ServiceStateListener paramSyncStateListener) {
    this.owner = paramPreferenceSyncService;
    this.item = paramSyncStateListener;
  }
}
