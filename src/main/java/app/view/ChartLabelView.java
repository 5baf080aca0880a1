/*
 * Abstract TextView base for chart views. It holds a list of colored, valued, labelled items and a
 * Paint kept in step with the view's text color, size and typeface. Subclasses can draw labels
 * with textPaint, and the overridden setters copy each change into that paint once it exists.
 */
package app.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ChartLabelView extends TextView {
    /**
     * One chart entry with a color, a long value and a label. Its fields are public and mutable.
     */
    public static class ChartItem {
        public int color;
        public long value;
        public String label;

        public ChartItem(int color, long value, String label) {
            super();
            this.color = color;
            this.value = value;
            this.label = label;
        }
    }

    /**
     * Changed here only through setChartItems, which replaces the whole contents.
     */
    public final ArrayList<ChartItem> items;
    public final Paint textPaint;

    public ChartLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.items = new ArrayList<>();
        this.textPaint = new Paint();
        this.setUp(attrs);
    }

    /**
     * Copies the current state's text color and the text size into the paint. This brings the
     * paint in line with attributes the superclass applied before the paint existed. attrs is not
     * read.
     */
    private void setUp(AttributeSet attrs) {
        Paint paint = this.textPaint;
        paint.setColor(this.getTextColors().getColorForState(this.getDrawableState(), 0));
        Paint paint1 = this.textPaint;
        paint1.setTextSize(this.getTextSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The elements are copied, so later changes to the passed collection do not reach the chart. A
     * null collection throws from addAll, and the view is not invalidated here.
     */
    public void setChartItems(Collection<ChartItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    // The paint is still null while the TextView constructor calls these setters
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        Paint paint = this.textPaint;
        if(paint != null) {
            paint.setColor(color);
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        Paint paint = this.textPaint;
        if(paint != null) {
            // getTextSize returns pixels while size is in scaled units, so the paint takes the
            // converted value rather than the argument.
            paint.setTextSize(this.getTextSize());
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        Paint paint = this.textPaint;
        if(paint != null) {
            paint.setTypeface(tf);
        }
    }
}
