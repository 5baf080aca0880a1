package com.hp.ringpiechart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.attrs.AttrIds;

/**
 * Ring chart showing the current value as a percentage of the goal
 */
public class RingPieChart extends TextView {
    /**
     * Field fallbacks if no attributes are given: goal 100, currentValue 0, strokeWidth 10 px.
     * Setters may later push currentValue above goal.
     */
    public int currentValue; //current value
    public Paint backgroundPaint; //paint for background
    public Paint progressPaint; //paint for progress bar
    public Paint textPaint; //paint for text
    public int goal; //progress maximal goal
    public int strokeWidth; //progress bar width

    public RingPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        goal = 100;
        currentValue = 0;
        strokeWidth = 10;
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(getTextSize());

        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.BLACK);
        progressPaint.setStyle(Paint.Style.STROKE);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.ids);
            for (int i = 0; i < a.getIndexCount(); i++) {
                int id = a.getIndex(i);
                // Each value is checked against the goal set at the moment it is read. A goal read
                // later does not recheck a current value read earlier.
                if (id == 1) { // goal
                    int tmpValue = a.getInt(id, 100);
                    // A negative goal is ignored and the default 100 stays.
                    if (tmpValue >= 0)
                        goal = tmpValue;
                } else if (id == 0) { // current value
                    int tmpValue = a.getInt(id, 0);
                    // An out-of-range value is reset to 0, not clamped to the goal.
                    if (tmpValue < 0 || tmpValue > goal)
                        tmpValue = 0;
                    currentValue = tmpValue;
                }  else if (id == 3) { // background color
                    backgroundPaint.setColor(a.getColor(id, Color.WHITE));
                } else if (id == 4) { // progress bar color
                    progressPaint.setColor(a.getColor(id, Color.BLACK));
                } else if (id == 5) { // stroke width
                    strokeWidth = a.getDimensionPixelSize(id, 10);
                } else if (id == 2) { // text font asset
                    // The typeface goes on both the view and textPaint, because onDraw draws the
                    // percentage with textPaint.
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), a.getString(id));
                    setTypeface(tf);
                    textPaint.setTypeface(tf);
                }
            }
            a.recycle();
        }

        // Read after super has applied the view's own text attributes, so the drawn text uses the
        // configured text color.
        textPaint.setColor(getCurrentTextColor());
        // Applied after the loop so a custom stroke width reaches both paints.
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Get current value
     * @return current value
     */
    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * get progress max goal value
     * @return max goal
     */
    public int getGoal() {
        return goal;
    }

    /**
     * Draws the ring and the percentage text
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        int x = getWidth() / 2;
        int y = getHeight() / 2;

        int radius;
        radius = (getWidth() < getHeight()) ? getWidth() / 2 : getHeight() / 2;
        // A goal of 0 gives 0% instead of dividing by zero. Integer math truncates: 45 of 60 gives
        // 75, 2 of 3 gives 66.
        int percentage = (goal != 0) ? currentValue * 100 / goal : 0;

        // The rect is inset by half the stroke so the ring stays inside the view. Width 200,
        // height 100, stroke 10 gives radius 50 and a rect of (55,5)-(145,95).
        RectF rect = new RectF((x - radius) + strokeWidth / 2, (y - radius) + strokeWidth / 2,
                (x + radius) - strokeWidth / 2, (y + radius) - strokeWidth / 2);
        // -90 degrees starts both arcs at twelve o'clock. The background is a full circle under
        // the progress arc.
        canvas.drawArc(rect, -90, 360, false, backgroundPaint);
        canvas.drawArc(rect, -90, percentage * 360.0F / 100.0F, false, progressPaint);

        // Only the text is kept at 0% or more; the arc above was already drawn from the unclamped
        // value.
        percentage = percentage >= 0 ? percentage : 0;
        String percText = String.format("%d%%", percentage);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(percText, 0, percText.length(), textBounds);

        // Subtracting the bounds center centers the text's visible glyphs on the view center, not
        // its baseline.
        canvas.drawText(percText, getWidth() / 2 - textBounds.centerX(), getHeight() / 2 - textBounds.centerY(), textPaint);
        canvas.restore();
    }

    /**
     * Set current value
     * @param currentValue valid values {@code >= 0}
     */
    public void setCurrentValue(int currentValue) {
        // avoid not valid values
        if (currentValue < 0)
            return;
        // Values above the goal are accepted here, unlike the XML attribute, and show more than
        // 100%. The new value appears on the next draw.
        this.currentValue = currentValue;
    }

    /**
     * Set maximal goal
     * @param goal valid values {@code >= 0}
     */
    public void setGoal(int goal) {
        // avoid not valid values
        if (goal < 0)
            return;
        this.goal = goal;
    }
}
