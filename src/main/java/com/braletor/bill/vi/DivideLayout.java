/*
 * Lays out its visible children as a grid of mColumn equal-width columns, filled left to right and
 * wrapped row by row. onMeasure gives every child the same exact width, and onLayout places them
 * with the column and row gaps, telling an optional listener each child's row and column as it is
 * placed.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DivideLayout extends ViewGroup {

    private int mColumn = 2;
    private int mColumnDivideSize, mRowDivideSize;
    private LayoutChildrenListener mLayoutChildrenListener;

    public DivideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DivideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DivideLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with no padding: width 600, 3 columns and a gap of 3 give (600 - 6) / 3 = 198
        // per child. mColumn must be at least 1, as both this and onLayout divide by it.
        int childWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - mColumnDivideSize * (mColumn - 1)) / mColumn + getPaddingLeft() + getPaddingRight();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        // Children are measured against the parent's own height spec, and measureChildren skips
        // GONE children.
        measureChildren(childWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        int left = paddingLeft;
        int top = paddingTop;
        int childCount = getChildCount();
        for(int i = 0, index = 0; i < childCount; i ++) {
            View childView = getChildAt(i);
            // GONE children take no cell, since index advances only for children that are placed.
            if(childView.getVisibility() != View.GONE) {
                childView.layout(left, top, left + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
                if (mLayoutChildrenListener != null) mLayoutChildrenListener.finishLayout(childView, index / mColumn, index % mColumn);
                if (index % mColumn == mColumn - 1) {
                    // The next row starts below the child that closes the current one, so a row's
                    // height is its last child's height. In the example the columns start at x 0,
                    // 201 and 402.
                    top += childView.getMeasuredHeight() + mRowDivideSize;
                    left = paddingLeft;
                } else {
                    left += childView.getMeasuredWidth() + mColumnDivideSize;
                }
                index ++;
            }
        }
    }

    /**
     * The setters only store values and request no new pass, so set them before layout or call
     * requestLayout afterwards.
     */
    public void setColumn(int column) {
        this.mColumn = column;
    }

    public void setColumnDivideSize(int columnDivideSize) {
        this.mColumnDivideSize = columnDivideSize;
    }

    public void setRowDivideSize(int rowDivideSize) {
        this.mRowDivideSize = rowDivideSize;
    }

    public void setLayoutChildrenListener(LayoutChildrenListener layoutChildrenListener) {
        this.mLayoutChildrenListener = layoutChildrenListener;
    }

    public interface LayoutChildrenListener {
        void finishLayout(View childView, int row, int column);
    }
}
