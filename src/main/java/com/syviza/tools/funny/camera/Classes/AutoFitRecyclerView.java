/*
 * A RecyclerView that lays its items out in a grid. When a columnWidth attribute is set in XML, it
 * recomputes the number of columns from the measured width on each measure pass.
 */
package com.syviza.tools.funny.camera.Classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * -1 means no column width was given or it could not be read; onMeasure then leaves the grid
     * at one span.
     */
    private int columnWidth = -1;

    public AutoFitRecyclerView(Context context) {
        super(context);
        initialize(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        manager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(manager);
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division rounds down, so a 1000 px wide view with 300 px columns gets 3
            // spans; max(1, ...) keeps one column when the view is narrower than a column.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }

    }
}
