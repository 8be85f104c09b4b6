/*
 * Static helpers that build a FrameLayout or an ImageView sized w by h, with the given margins,
 * inside a FrameLayout parent.
 */
package com.syviza.tools.funny.camera.Mirror;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LayoutUtil {
    public static FrameLayout createLayer(Context context, int left, int top, int w, int h) {
        FrameLayout layer = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        // Centre gravity makes the margins offset from the centre: a 400-wide child in an unpadded
        // 1000-wide parent with left 50 starts at 350.
        layoutParams.gravity = Gravity.CENTER;
        layer.setLayoutParams(layoutParams);
        return layer;
    }

    public static ImageView createImageView(Context context, int left, int top,
                                            int width, int height) {
        ImageView image = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.gravity = Gravity.CENTER;
        image.setLayoutParams(layoutParams);
        // Stretches the bitmap to the exact size, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }
}
