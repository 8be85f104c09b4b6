/*
 * Sizes an image view to its picture's aspect ratio: it takes the width it is offered, derives the
 * height from that width, and shrinks both when the derived height is over the limit.
 */
package com.syviza.tools.funny.camera.Classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that takes the width it is given and the height that keeps its picture's aspect ratio. */
public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without a drawable, or with one that has no intrinsic size, no ratio can be derived, so
        // the standard measuring applies.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 600 and a 400×300 picture give 600*300/400 = 450; integer division
        // rounds down.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Under AT_MOST or EXACTLY, a height that is too tall is capped and the width is
        // recomputed from the cap to keep the ratio; a cap of 300 gives a width of 300*400/300 =
        // 400.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }
        setMeasuredDimension(width, height);
    }
}
