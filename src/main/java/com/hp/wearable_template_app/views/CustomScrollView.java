/*
 * Limits a ScrollView's measured height to a maxHeight read from styled attributes by rewriting
 * the height spec before the ScrollView measures itself.
 */
package com.hp.wearable_template_app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.ui.ViewIds;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(attrs);
    }

    private void setUp(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray theme = this.getContext().obtainStyledAttributes(attrs, ViewIds.scrollViewAttrs);
            // This is -1 when the attribute is absent, and maxHeight stays 0 without attrs; in
            // both cases the cap is skipped.
            maxHeight = theme.getDimensionPixelSize(0,-1);
            theme.recycle();
        }
    }

    public int maxHeight;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // cap the height at maxHeight when one is set
        if(maxHeight > 0) {
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (heightMode)
            {
                case MeasureSpec.UNSPECIFIED:
                {
                    // An unbounded parent gets maxHeight as an upper bound, so the view can be
                    // shorter but never taller.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                }
                break;
                case MeasureSpec.AT_MOST:
                {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(measureHeight, maxHeight), MeasureSpec.AT_MOST);
                }
                break;
                case MeasureSpec.EXACTLY:
                {
                    // An exact spec stays exact: a parent asking for exactly 600 px with maxHeight
                    // 400 gets exactly 400, while an AT_MOST 300 spec above stays 300.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(measureHeight, maxHeight),MeasureSpec.EXACTLY);
                }
                break;
            }

        }

        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
