/*
 * Comparator that ranks BarChartView entries by the pixel height of their label text, measured
 * with the chart's textPaint. Labels with smaller measured height sort first.
 */
package app.view;

import android.graphics.Paint;
import android.graphics.Rect;

import com.hp.wearable_template_app.views.BarChartView;

import java.util.Comparator;

// Orders bar entries by the rendered height of their labels
public final class TextHeightComparator implements Comparator {
    public final BarChartView chart;

    public TextHeightComparator(BarChartView chart) {
        super();
        this.chart = chart;
    }

    @Override
    public final int compare(Object object0, Object object1) {
        // Measurement uses the paint's state at comparison time, so the resulting order depends on
        // the current text size and typeface.
        ChartLabelView chartLabelView = this.chart;
        BarChartView.BarEntry firstEntry = (BarChartView.BarEntry) object0;
        BarChartView.BarEntry secondEntry = (BarChartView.BarEntry) object1;
        Rect firstBounds = new Rect();
        Rect secondBounds = new Rect();
        Paint firstPaint = chartLabelView.textPaint;
        String firstLabel = firstEntry.label;
        firstPaint.getTextBounds(firstLabel, 0, firstLabel.length(), firstBounds);
        Paint secondPaint = chartLabelView.textPaint;
        String secondLabel = secondEntry.label;
        secondPaint.getTextBounds(secondLabel, 0, secondLabel.length(), secondBounds);
        // Returns the first height minus the second. Example: heights 20 and 11 give 9, which
        // places the first entry after the second; a negative result places it before.
        return firstBounds.bottom - firstBounds.top - secondBounds.bottom + secondBounds.top;
    }
}
