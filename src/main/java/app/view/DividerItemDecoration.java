/*
 * RecyclerView decoration that draws the theme's list divider in one of four modes chosen at
 * construction: 0 draws a vertical bar after each item, 1 a line below each item, 3 a four-column
 * grid, and 4 the drawable across each item's full bounds. getItemOffsets reserves space per item
 * and onDraw paints into it. Both switch on the same codes, so they must change together. The
 * drawable is read once, from android.R.attr.listDivider in the theme of the constructor's
 * context.
 */
package app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds a single attribute, so index 0 of the TypedArray is the list divider.
     */
    public static final int[] ATTRS;
    public Drawable divider;
    /**
     * Accepted codes are 0, 1, 3 and 4; the constructor rejects 2 and every other value.
     */
    public int orientation;

    static {
        ATTRS = new int[]{android.R.attr.listDivider};
    }

    public DividerItemDecoration(Context context, int orientation) {
        super();
        int[] attrs = DividerItemDecoration.ATTRS;
        // The TypedArray is recycled right after reading, as the API requires, while the drawable
        // reference is kept.
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        this.divider = typedArray.getDrawable(0);
        typedArray.recycle();
        switch(orientation) {
            case 0:
            case 1:
            case 3:
            case 4: {
                this.orientation = orientation;
                return;
            }
            default: {
                throw new IllegalArgumentException("invalid orientation");
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        switch(this.orientation) {
            case 0: {
                // Horizontal list: reserves space on the right equal to the drawable's width,
                // where onDraw puts the bar.
                outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
                return;
            }
            case 1: {
                // Vertical list: reserves space below equal to the drawable's height, where onDraw
                // puts the line.
                outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
                return;
            }
            case 3: {
                // Four-column grid: columns after the first get a left offset
                if(position > 3) {
                    position %= 4;
                }
                // Every column gets a bottom offset equal to the drawable's height. Columns 1 and
                // 3 also get a left offset equal to its width, and columns 0 and 2 do not.
                switch(position) {
                    case 1: {
                        outRect.set(this.divider.getIntrinsicWidth(), 0, 0, this.divider.getIntrinsicHeight());
                        return;
                    }
                    case 2: {
                        outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
                        return;
                    }
                    case 3: {
                        outRect.set(this.divider.getIntrinsicWidth(), 0, 0, this.divider.getIntrinsicHeight());
                        return;
                    }
                    case 0: {
                        outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
                        return;
                    }
                }
                // A position that matches no case, such as a negative one, leaves outRect exactly
                // as passed in.
                return;
            }
            case 4: {
                // Insets all four sides from the drawable's sizes: left uses its intrinsic height,
                // top and bottom its intrinsic width, and right its minimum height.
                outRect.set(this.divider.getIntrinsicHeight(), this.divider.getIntrinsicWidth(), this.divider.getMinimumHeight(), this.divider.getIntrinsicWidth());
                return;
            }
            default: {
                throw new IllegalArgumentException("invalid orientation");
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        int index;
        switch(this.orientation) {
            case 0: {
                // Each bar spans the parent's height inside its padding and starts at the child's
                // right edge plus its right margin.
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                index = 0;
                for(int childCount = parent.getChildCount(); index < childCount; ++index) {
                    View child = parent.getChildAt(index);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                    int left = child.getRight() + layoutParams.rightMargin;
                    this.divider.setBounds(left, top, this.divider.getIntrinsicWidth() + left, bottom);
                    this.divider.draw(canvas);
                }

                return;
            }
            case 1: {
                // Each line spans the parent's width inside its padding and starts just below the
                // child's bottom margin.
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                index = 0;
                for(int childCount = parent.getChildCount(); index < childCount; ++index) {
                    View child = parent.getChildAt(index);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                    int top = child.getBottom() + layoutParams.bottomMargin;
                    this.divider.setBounds(left, top, right, this.divider.getIntrinsicHeight() + top);
                    this.divider.draw(canvas);
                }

                return;
            }
            case 3: {
                // Bounds include each child's margins. A child whose margin-inclusive left edge is
                // not exactly 0 gets a vertical bar just left of it. Every child gets a horizontal
                // line below it that reaches one drawable width past its right edge.
                for(int childIndex = 0; childIndex < parent.getChildCount(); ++childIndex) {
                    View child = parent.getChildAt(childIndex);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                    int left = child.getLeft() - layoutParams.leftMargin;
                    int top = child.getTop() - layoutParams.topMargin;
                    int right = child.getRight() + layoutParams.rightMargin;
                    int bottom = child.getBottom() + layoutParams.bottomMargin;
                    if(left != 0) {
                        this.divider.setBounds(left - this.divider.getIntrinsicWidth(), top, left, this.divider.getIntrinsicHeight() + bottom);
                        this.divider.draw(canvas);
                    }

                    this.divider.setBounds(left, bottom, right + this.divider.getIntrinsicWidth(), this.divider.getIntrinsicHeight() + bottom);
                    this.divider.draw(canvas);
                }

                return;
            }
            case 4: {
                for(int childIndex = 0; childIndex < parent.getChildCount(); ++childIndex) {
                    View child = parent.getChildAt(childIndex);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
                    int left = child.getLeft() - layoutParams.leftMargin;
                    int right = child.getRight() + layoutParams.rightMargin;
                    int top = child.getTop() - layoutParams.topMargin;
                    int bottom = child.getBottom() + layoutParams.bottomMargin;
                    // The drawable fills each child's margin-inclusive rectangle.
                    this.divider.setBounds(left, top, right, bottom);
                    this.divider.draw(canvas);
                }

                return;
            }
            default: {
                // orientation is a public mutable field, so its value is checked again here.
                throw new IllegalArgumentException("invalid orientation");
            }
        }
    }
}
