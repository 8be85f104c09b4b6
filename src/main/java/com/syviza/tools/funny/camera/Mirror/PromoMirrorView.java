package com.syviza.tools.funny.camera.Mirror;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The photo, centre-cropped to the size the view is laid out at and mirrored in one of nine modes: 0 left half onto
 * the right, 1 right onto the left, 2 top onto the bottom, 3 bottom onto the top, 4 to 7 one quarter
 * (top left, top right, bottom left, bottom right) onto all four, 8 the whole photo flipped.
 */
public class PromoMirrorView extends View {
    private final int preferredWidth;
    private final int preferredHeight;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int modeIndex;

    public PromoMirrorView(Context context, int width, int height, Bitmap bitmap, int modeIndex) {
        super(context);
        this.preferredWidth = width;
        this.preferredHeight = height;
        this.bitmap = bitmap;
        this.modeIndex = modeIndex;
    }

    public void setCurrentModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
        invalidate();
    }

    /** A short fade and grow of the mirror as it appears. */
    public void startAnimator() {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(300).start();
        ObjectAnimator.ofFloat(this, View.SCALE_X, 0.9f, 1f).setDuration(300).start();
        ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.9f, 1f).setDuration(300).start();
    }

    /** The given size, within what the parent allows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec), resolveSize(preferredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // the part of the photo that fills the view (centre crop)
        float scale = Math.max((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        float cropW = viewWidth / scale;
        float cropH = viewHeight / scale;
        RectF crop = new RectF((bitmap.getWidth() - cropW) / 2, (bitmap.getHeight() - cropH) / 2,
                (bitmap.getWidth() + cropW) / 2, (bitmap.getHeight() + cropH) / 2);
        float halfW = viewWidth / 2f;
        float halfH = viewHeight / 2f;
        if (modeIndex < 4) {
            boolean horizontal = modeIndex < 2;
            boolean second = modeIndex % 2 == 1;
            RectF kept = horizontal
                    ? new RectF(second ? halfW : 0, 0, second ? viewWidth : halfW, viewHeight)
                    : new RectF(0, second ? halfH : 0, viewWidth, second ? viewHeight : halfH);
            RectF mirrored = horizontal
                    ? new RectF(second ? 0 : halfW, 0, second ? halfW : viewWidth, viewHeight)
                    : new RectF(0, second ? 0 : halfH, viewWidth, second ? halfH : viewHeight);
            Rect src = part(crop, kept, scale);
            draw(canvas, src, kept, false, false);
            draw(canvas, src, mirrored, horizontal, !horizontal);
        } else if (modeIndex < 8) {
            int qx = (modeIndex - 4) % 2;
            int qy = (modeIndex - 4) / 2;
            Rect src = part(crop, new RectF(qx * halfW, qy * halfH, (qx + 1) * halfW, (qy + 1) * halfH), scale);
            for (int x = 0; x < 2; x++) {
                for (int y = 0; y < 2; y++) {
                    draw(canvas, src, new RectF(x * halfW, y * halfH, (x + 1) * halfW, (y + 1) * halfH), x != qx, y != qy);
                }
            }
        } else {
            draw(canvas, part(crop, new RectF(0, 0, viewWidth, viewHeight), scale), new RectF(0, 0, viewWidth, viewHeight), true, false);
        }
    }

    /** The photo pixels that show in this part of the view. */
    private static Rect part(RectF crop, RectF view, float scale) {
        return new Rect(Math.round(crop.left + view.left / scale), Math.round(crop.top + view.top / scale),
                Math.round(crop.left + view.right / scale), Math.round(crop.top + view.bottom / scale));
    }

    private void draw(Canvas canvas, Rect src, RectF dst, boolean flipX, boolean flipY) {
        canvas.save();
        canvas.scale(flipX ? -1 : 1, flipY ? -1 : 1, dst.centerX(), dst.centerY());
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }
}
