/*
 * Sets the steps pie chart to the given value and calls invalidate so it redraws. The chart is not
 * null-checked, so it must be set up before this runs.
 */
package app.activity.callbacks;

import com.hp.wearable_template_app.activity.StepsProgressActivity;

public final class StepsProgressUpdateRunnable implements Runnable {
    public final StepsProgressActivity activity;
    public final int value;

    public StepsProgressUpdateRunnable(StepsProgressActivity stepsProgressActivity, int i) {
        this.activity = stepsProgressActivity;
        this.value = i;
    }

    @Override
    public final void run() {
        StepsProgressActivity stepsProgressActivity = this.activity;
        int i = this.value;
        stepsProgressActivity.pieChart.setCurrentValue(i);
        stepsProgressActivity.pieChart.invalidate();
    }
}
