/*
 * Draws bars, horizontal reference lines and axes on a canvas. setUp reads styled attributes into
 * the paints and spacing fields, then loads sample bars, two lines and a maxValue of 160000.
 * setChartItems and setMaxValue both write maxValue, and onDraw scales every bar and line by it,
 * so whichever runs last sets the vertical scale. onDraw places bars in slotCount equal slots,
 * then draws the lines with their icons and labels, and the axes last.
 */
package com.hp.wearable_template_app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import app.ui.ViewIds;
import app.view.AlignmentComparator;
import app.view.ChartLabelView;
import app.view.TextHeightComparator;
import app.view.ValueComparator;

import com.hp.wearable.tommy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Bars come from the inherited items, and their height is bar.value over maxValue. Horizontal
 * reference lines come from lines. The inherited paint is shared by bar and line labels.
 */
public class BarChartView extends ChartLabelView {

    /**
     * Pixels per dp, used in onDraw for dp offsets such as the 2 dp highlight strip and the dash
     * length.
     */
    static public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setUp(attrs);
    }

    public Context context;

    /**
     * Text paint; onDraw resets its size each frame and changes its colour for each bar label and
     * line label.
     */
    public Paint paint = new Paint();
    public Paint axisPaint = new Paint();
    public Paint barPaint = new Paint();
    public Paint linePaint = new Paint();
    public float maxValue;
    /**
     * 2n+1 for n items, set by setChartItems. It stays 0 until then, which makes onDraw use
     * fixedWidth.
     */
    public int slotCount = defaultValue;
    public boolean autoSpacing = true;
    public boolean showHighlight = false;
    public int minWidth = defaultValue;
    public int fixedWidth = defaultValue;
    /**
     * Width in pixels that line icons are scaled to; left-aligned line labels also start this far
     * right.
     */
    public int iconSize = defaultValue;
    public ArrayList<BarEntry> lines = new ArrayList<BarEntry>();

    private void setUp(AttributeSet attrs) {
        int axisColor = getResources().getColor(R.color.ui_border);
        int axisThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        if (attrs != null) {
            // The numeric indices below are positions in ViewIds.barChartAttrs. Reordering that array
            // changes which attribute each index reads.
            TypedArray theme = this.getContext().obtainStyledAttributes(attrs, ViewIds.barChartAttrs);
            axisThickness = theme.getDimensionPixelSize(2, axisThickness);
            axisColor = theme.getColor(1, this.getResources().getColor(R.color.ui_border));

            autoSpacing = theme.getBoolean(0, true);
            minWidth = theme.getDimensionPixelSize(4, -1);
            fixedWidth = theme.getDimensionPixelSize(7, minWidth);
            iconSize = theme.getDimensionPixelSize(6, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
            int maxWidth = theme.getDimensionPixelSize(5, -1);
            showHighlight = theme.getBoolean(3, false);
            theme.recycle();
            
            // Only fixedWidth set to 8 px gives minWidth 8. With neither set, both stay -1 and
            // autoSpacing is forced on, so onDraw takes the slot-based width.
            if (minWidth < 0) {
                minWidth = fixedWidth; // treat both as fixed width
            }
            if (minWidth < 0 && fixedWidth < 0) {
                autoSpacing = true;
            }
        }

        // With null attrs these fallbacks remain: a 1 dp ui_border axis, autoSpacing on and
        // fixedWidth 0.
        axisPaint.setColor(axisColor);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(axisThickness);

        barPaint.setStyle(Paint.Style.FILL);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(axisThickness);

        // sample data
        ArrayList<ChartItem> items = new ArrayList<ChartItem>();
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),34000, getContext().getString(R.string.activity_week_sun)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),37000, getContext().getString(R.string.activity_week_mon)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),35000, getContext().getString(R.string.activity_week_tue)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),28000, getContext().getString(R.string.activity_week_wed)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),2560, getContext().getString(R.string.activity_week_thu)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),30000, getContext().getString(R.string.activity_week_fri)));
        items.add(new ChartItem(getResources().getColor(R.color.font_primary_type),42423, getContext().getString(R.string.activity_week_sat)));


        // Sets slotCount to 15 and maxValue to 42423, the largest sample value; setMaxValue below
        // replaces that maxValue.
        this.setChartItems(items);

        final String mockDistText = "16,000";
        ArrayList<BarEntry> lines = new ArrayList<>();
        // Dashed line at 160000 with its label to the right of the plot; the label text is fixed
        // and not derived from the value.
        BarEntry line1 = new BarEntry(getResources().getColor(R.color.ui_graph_inactive), true ,mockDistText, Gravity.RIGHT, 160000.f);
        lines.add(line1);
        // Dashed line at 42500 with the goal icon on the left and an empty label.
        BarEntry line2 = new BarEntry(getResources().getColor(R.color.ui_accent), true, R.drawable.goal, Gravity.LEFT, 42500.f);
        lines.add(line2);

        setLines(lines);
        // This call must come after setChartItems, which would otherwise overwrite maxValue with
        // 42423.
        setMaxValue(160000.f);

    }

    static public final int defaultValue = 0;

    public float getMaxValue() {return this.maxValue; }

    /**
     * One reference line: its colour, dashed or solid style, a text label or a drawable icon, the
     * label gravity, and the value where it sits on the bar scale.
     */
    public static class BarEntry {
        /**
         * Text form; iconRes -1 fails the iconRes > 0 check in onDraw, so no icon is drawn.
         */
        public BarEntry(int color, boolean dashed, String label, int gravity, float value) {
            this.color = color;
            this.dashed = dashed;
            this.label = label;
            this.gravity = gravity;
            this.iconRes = -1;
            this.value = value;
        }
        public BarEntry(int color, boolean dashed, int iconRes, int gravity, float value) {
            this.color = color;
            this.dashed = dashed;
            this.label = "";
            this.gravity = gravity;
            this.iconRes = iconRes;
            this.value = value;
        }
        public int color;
        public boolean dashed;
        public String label;
        public int gravity;
        public int iconRes;
        public float value;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // 10 sp in pixels, with + 0.5 for rounding. At scaledDensity 2 this is 20.5, which gives a
        // textShift of about 5.1.
        paint.setTextSize(getContext().getResources().getDisplayMetrics().scaledDensity * 10 + 0.5f);
        float textSize = paint.getTextSize();
        float textShift = textSize / 4.f;
        float startX = getPaddingLeft();
        float startY = getPaddingTop();
        // Reserves room right of the plot for a right-hand line label as wide as "99.9K", plus 1
        // dp.
        float endX = getWidth() - getPaddingRight() - paint.measureText("99.9K") - (getDensity(context) * 1.f);
        float endY = getHeight() - getPaddingBottom();

        float availW = (endX - startX);
        // One text row is kept for bar labels. Bar heights subtract two more rows, so the full
        // scale spans availH - 2 * textSize.
        float availH = (endY - startY - textSize); // leave space for text labels

        // distance between bars; bars and gaps share the same slot width
        float barGap;

        //actual bar width
        float barWidth;

        // With 7 items slotCount is 15; if availW is 300, each slot and each bar is 20 px wide.
        if(autoSpacing && slotCount > 0) {
            barGap = availW / slotCount;
            barWidth = barGap;
        } else {
            barWidth = fixedWidth;
            barGap = barWidth;
        }


        //start x/y sits at the lower left of the graph the '0' location
        float startXpos = startX - 0.f;
        // Shared baseline for bars and lines: one text row plus 2 dp above the bottom padding,
        // which leaves room for the bar labels.
        float startYpos = endY - textSize - getDensity(context) * 2.f;

        for(int item = 0; item < items.size(); item++) {
            canvas.save();

            ChartItem bar = items.get(item);
            barPaint.setColor(bar.color);

            // Bars take the odd slots. In the 20 px example, item 0 spans 20 to 40 and item 6
            // spans 260 to 280, so even slots are gaps and the last slot stays empty.
            float left = startXpos + (barGap * ((item * 2) + 1));
            float right = left + barWidth;
            float top;
            float bottom = startYpos;
            boolean showBar = true;

            // bars above the max value are capped at it and get no highlight
            if (bar.value > maxValue) {
                showBar = false;
                top = bottom - (maxValue / maxValue) * (availH - (textSize * 2.f));
            } else {
                // Value 42423 with maxValue 160000 and a 200 px usable height gives a bar about 53
                // px tall.
                top = bottom - (bar.value / maxValue) * (availH - (textSize * 2.f));
            }

            canvas.drawRect(new RectF(left, top, right, bottom), barPaint);

            // A 2 dp ui_accent strip is drawn on top of each positive bar that was not capped.
            if(showHighlight && showBar && bar.value > 0) {
                Paint highlightPaint = new Paint();
                highlightPaint.setStyle(Paint.Style.FILL);
                highlightPaint.setColor(getResources().getColor(R.color.ui_accent));
                canvas.drawRect(new RectF(left, top - (2 * getDensity(context)), right, top), highlightPaint);
            }

            paint.setColor(getResources().getColor(R.color.font_primary_type));

            // align the label by the view's horizontal gravity
            if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                // Left gravity starts the label at the bar's left edge, with its baseline one text
                // row below the bar.
                canvas.drawText(bar.label, left, bottom + textSize, paint);
            } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                float labelLeft = right - paint.measureText(bar.label);
                canvas.drawText(bar.label, labelLeft, bottom + textSize, paint);
            } else {
                // center the label within the bar's slot
                float labelLeft = left + ((barGap - paint.measureText(bar.label)) / 2);
                // Centred labels use barGap as their span, which equals barWidth in both spacing
                // modes. They sit on endY rather than one row below the bar.
                canvas.drawText(bar.label, labelLeft, endY, paint);
            }

            canvas.restore();
        }

        //now we want to draw the lines
        for(BarEntry line : lines) {
            linePaint.setColor(line.color);
            float effectiveVal = (line.value / maxValue);
            // Lines use the bar scale but are not capped, so a value above maxValue places a line
            // above the tallest possible bar.
            float yVal = startYpos - (effectiveVal * (availH - (textSize * 2.f)));

            boolean drawIcon = (line.iconRes > 0);
            if(drawIcon) {
                int iconRes = line.iconRes;
                Bitmap full = BitmapFactory.decodeResource(getResources(), iconRes);
                Bitmap scaled;
                int iconWidth = (int) iconSize;
                int width = full.getWidth();
                int height = full.getHeight();

                // Applying one factor to both axes scales the width to iconSize and keeps the
                // aspect ratio; for example, a 40 px wide icon with iconSize 20 is halved on both
                // sides.
                float scaleWidth = ((float)iconWidth / width);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                scaled = Bitmap.createBitmap(full, 0, 0, width, height, matrix, false);
                // The icon is drawn at the left edge, centred vertically on the line. Both bitmaps
                // are recycled after drawing because the resource is decoded again on every frame.
                canvas.drawBitmap(scaled, startXpos, yVal - (scaled.getHeight() / 2.f), null);
                scaled.recycle();
                full.recycle();
            }

            if (line.dashed) {
                // Dash and gap are 2 dp each, so at density 2 this draws a 4 px dash every 8 px,
                // clipping the last dash at endX.
                float dashSize = getDensity(context) * 2;
                float gapSize = dashSize;

                float currentPosX = startXpos;
                float nextPoint = currentPosX + dashSize;
                while (currentPosX < endX) {
                    if (nextPoint > endX) {
                        nextPoint = endX;
                    }

                    canvas.drawLine(currentPosX, yVal, nextPoint, yVal, linePaint);
                    currentPosX += (dashSize + gapSize);
                    nextPoint += (dashSize + gapSize);
                }
            } else {
                canvas.drawLine(startXpos, yVal, endX, yVal, linePaint);
            }

            paint.setColor(line.color);

            // align the label by the line's horizontal gravity
            if ((line.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                // The baseline sits textShift below the line, so the text appears roughly centred
                // on it.
                canvas.drawText(line.label, startXpos + iconSize, yVal + textShift, paint);
            } else if ((line.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                // Right-hand labels go into the margin reserved in endX, 1 dp past the plot.
                float labelLeft = endX + 1 * getDensity(context);
                canvas.drawText(line.label, labelLeft, yVal + (paint.getTextSize() / 2), paint);
            } else {
                canvas.drawText(line.label, startXpos + (availW / 2) - paint.measureText(line.label) / 2, yVal - textShift, paint);
            }
        }

        // draw borders on top of the data for the bottom and left edges
        canvas.drawLine(2.f, startYpos, endX, startYpos, axisPaint);
        // The axes are drawn last at x = 2 so they cover the ends of bars and lines; the vertical
        // axis starts half a text row below the top padding.
        canvas.drawLine(2.f, startY + (textSize / 2.f), 2.f, startYpos, axisPaint);
    }


    /**
     * The collection must not be empty. Items go to the superclass first, then slotCount becomes
     * 2n+1 (7 items give 15) and maxValue the largest value.
     */
    @Override
    public void setChartItems(Collection<ChartItem> items) {
        super.setChartItems(items);

        // slotcount is one pairing for each item plus one more at the end
        slotCount = (2 * items.size()) + 1;
        // The seven samples give maxValue 42423. A single item of 500 gives slotCount 3 and
        // maxValue 500. An empty collection throws NoSuchElementException.
        if(items.size() > 1) {
            maxValue = (float) Collections.max(items, ValueComparator.instance).value;
        } else {
            maxValue = items.iterator().next().value; // assumes at least one item in the collection
        }
    }

    public void setLines(Collection<BarEntry> newLines) {
        // Because lines is a copy, adding or removing entries in the caller's collection later
        // does not change it.
        ArrayList<BarEntry> data = new ArrayList<>(newLines);
        lines = data;

        int align;
        String labelText;

        if(lines.size() > 1) {
            align = Collections.max(newLines, AlignmentComparator.instance).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            BarEntry widest = Collections.max(newLines, new TextHeightComparator(this));
            labelText = widest.label;
        } else {
            // An empty collection throws IndexOutOfBoundsException here, after lines has already
            // been replaced by the empty copy.
            labelText = lines.get(0).label;   //newLines.size() > 0 is assumed
        }

    }

    /**
     * A later setChartItems replaces this value with the largest item value.
     */
    public void setMaxValue(float testMaxValue) {
        this.maxValue = testMaxValue;
    }
}
