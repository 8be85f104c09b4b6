/*
 * Turns raw touches on a RecyclerView into item taps and long presses, each reported with the
 * child view and its adapter position. A GestureDetector over the same RecyclerView classifies the
 * intercepted events: taps are reported from onInterceptTouchEvent, and long presses from the
 * detector's own callback.
 */
package com.syviza.tools.funny.camera.Classes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports taps and long presses on the items of a RecyclerView. */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true when a single tap lifts makes gestureDetector.onTouchEvent return
                // true, which onInterceptTouchEvent takes as its tap signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press arrives without a view, so the item under the press point is
                // looked up here.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false never claims the gesture, so scrolling and the items' own handlers still
        // receive it.
        return false;
    }
}
