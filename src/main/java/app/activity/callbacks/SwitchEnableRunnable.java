/*
 * Re-enables a switch when run. NotificationToggleUpdateRunnable posts it 300 ms after disabling
 * the switch.
 */
package app.activity.callbacks;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchEnableRunnable implements Runnable {
    public final SwitchCompat switchView;

    public SwitchEnableRunnable(SwitchCompat switchCompat) {
        this.switchView = switchCompat;
    }

    @Override
    public final void run() {
        this.switchView.setEnabled(true);
    }
}
