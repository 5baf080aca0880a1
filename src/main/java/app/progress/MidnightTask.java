/*
 * Runs on the UI thread after the midnight broadcast; if the fragment still shows the month before
 * the current one, it switches to the current month and reloads label, arrows and data.
 */
package app.progress;

import app.sync.StepDataManager;

/**
 * Moves the displayed month forward when the month has changed at midnight.
 */
public final class MidnightTask implements Runnable {
    public final MonthProgressFragment.MidnightReceiver receiver;

    public MidnightTask(MonthProgressFragment.MidnightReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        MonthProgressFragment.MidnightReceiver receiver = this.receiver;
        if (receiver.fragment.displayMonth == StepDataManager.getCurrentMonth() - 1) {
            receiver.fragment.displayMonth = StepDataManager.getCurrentMonth();
            receiver.fragment.refreshMonth();
        }
    }
}
