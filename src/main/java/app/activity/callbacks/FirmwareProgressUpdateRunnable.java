/*
 * Pushes a firmware update percentage to the updating screen. It sets the ring chart's value and
 * redraws the chart, then shows the number with a percent sign; for example, 42 gives "42%".
 * Either view is skipped when it is null.
 */
package app.activity.callbacks;

import com.hp.ringpiechart.RingPieChart;
import com.hp.wearable_template_app.activity.FirmwareUpdatingActivity;

public final class FirmwareProgressUpdateRunnable implements Runnable {
    public final FirmwareUpdatingActivity activity;
    public final int percent;

    public FirmwareProgressUpdateRunnable(FirmwareUpdatingActivity firmwareUpdatingActivity, int i) {
        this.activity = firmwareUpdatingActivity;
        this.percent = i;
    }

    @Override
    public final void run() {
        FirmwareUpdatingActivity firmwareUpdatingActivity = this.activity;
        int i = this.percent;
        RingPieChart ringPieChart = firmwareUpdatingActivity.progressChart;
        if (ringPieChart != null) {
            ringPieChart.setCurrentValue(i);
            // invalidate makes the chart redraw with the new value.
            firmwareUpdatingActivity.progressChart.invalidate();
        }
        if (firmwareUpdatingActivity.progressLabel != null) {
            String text = i + "%";
            firmwareUpdatingActivity.progressLabel.setText(text);
        }
    }
}
