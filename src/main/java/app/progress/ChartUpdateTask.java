/*
 * Carries one finished monthly step query result to MonthProgressFragment and applies it when run.
 * The constructor captures the fragment, the queried year and zero-based month, the summary whose
 * total is shown, and the chart items, reference lines and scale maximum. run checks that the
 * fragment still shows that year and month before touching any view, so a result for a month the
 * user has since left is dropped.
 */
package app.progress;

import android.view.View;
import android.widget.TextView;

import app.sync.StepDataManager;

import java.util.ArrayList;
import java.util.List;

public final class ChartUpdateTask implements Runnable {
    public final MonthProgressFragment fragment;
    public final int year;
    public final int month;
    public final StepDataManager.ValuesWithTotal summary;
    public final ArrayList items;
    public final List lines;
    public final float maxValue;

    public ChartUpdateTask(MonthProgressFragment fragment, int year, int month, StepDataManager.ValuesWithTotal summary, ArrayList items, List lines, float maxValue) {
        this.fragment = fragment;
        this.year = year;
        this.month = month;
        this.summary = summary;
        this.items = items;
        this.lines = lines;
        this.maxValue = maxValue;
    }

    @Override
    public final void run() {
        MonthProgressFragment fragment = this.fragment;
        int year = this.year;
        int month = this.month;
        StepDataManager.ValuesWithTotal summary = this.summary;
        ArrayList items = this.items;
        List lines = this.lines;
        float maxValue = this.maxValue;
        String.format(
                "onResult, year:%d, month: %d",
                new Object[]{year, month + 1});
        // Only apply the result if it still belongs to the month on screen
        if (fragment.barChart != null
                && fragment.displayYear == year
                && fragment.displayMonth - 1 == month) {
            // month is zero-based while displayMonth is one-based, hence the minus one in the
            // check: a result for month 2 is applied only while displayMonth is 3.
            long total = summary.total;
            TextView currentMonthSteps = fragment.currentMonthSteps;
            if (currentMonthSteps != null) {
                currentMonthSteps.setText(fragment.numberFormat.format(total));
            }
            // Items, lines and maximum are all set before invalidate, so the redraw uses one
            // consistent result.
            fragment.barChart.setChartItems(items);
            fragment.barChart.setLines(lines);
            fragment.barChart.setMaxValue(maxValue);
            fragment.barChart.invalidate();
            // The chart stays hidden from onCreateView until a result for the shown month arrives.
            fragment.barChart.setVisibility(View.VISIBLE);
        }
    }
}
