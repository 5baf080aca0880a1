/*
 * Wraps registering a ServiceStateListener with a PreferenceSyncService as a postable Runnable.
 */
package app.sync;

import java.util.List;

public final class AddListenerTask implements Runnable {
      public final PreferenceSyncService service;
      public final ServiceStateListener listener;

      public AddListenerTask(PreferenceSyncService service, ServiceStateListener listener) {
          this.service = service;
          this.listener = listener;
      }

      @Override
      public final void run() {
          PreferenceSyncService service = this.service;
          ServiceStateListener listener = this.listener;
          List<ServiceStateListener> listeners = service.syncListeners;
          // Nothing is added when the service has no list. A listener already present, by equals,
          // is not added twice.
          if (listeners != null && !listeners.contains(listener)) {
              service.syncListeners.add(listener);
          }
      }
}
