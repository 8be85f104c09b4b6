/*
 * Draws one sticker bitmap through a Matrix that holds its position, scale and rotation, and edits
 * that matrix from touches. The first draw or touch after setBitmap, once the view has a width,
 * places the sticker centred at half the view's width. A down event picks a target in this order:
 * delete handle, top handle, rotate-scale handle, then the sticker body. Moves then translate it,
 * or scale and rotate it about its centre, until up or cancel.
 */
package com.syviza.tools.funny.camera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.syviza.tools.funny.camera.R;

/**
 * A sticker on the photo. The view fills its parent but answers only touches on its own sticker or
 * handles, and passes the rest on. In edit mode it shows a border and three handles: delete (top
 * left), rotate and scale (bottom right) and bring to top (bottom left), which draws it above the other
 * stickers.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * The gesture the current pointer drives; it is set on down and cleared on up or cancel.
     */
    private enum Drag { NONE, MOVE, ROTATE_SCALE }

    private final Matrix matrix = new Matrix();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap deleteIcon;
    private final Bitmap rotateIcon;
    private final Bitmap topIcon;
    /**
     * The drawn radius of a handle; times 1.5 it is also the hit radius.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Stays false until place sets the first matrix. setBitmap clears it, so a new bitmap is
     * placed afresh and any earlier move, scale or rotation is discarded.
     */
    private boolean placed;
    private OperationListener listener;
    private Drag drag = Drag.NONE;
    private final PointF last = new PointF();

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_rotate);
        topIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_top);
        // 16 dp, so handles keep the same physical size at every screen density.
        handleRadius = 16 * getResources().getDisplayMetrics().density;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        border.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** The sticker's four corners on screen: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private void place() {
        // A width of zero means layout hasn't happened yet, and placing then would give a scale of
        // zero, so placing waits for a later draw or touch.
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        // Example: a view 1080 px wide and a bitmap 540 px wide give a scale of 1080/2/540 = 1,
        // and the translate below centres it.
        float scale = getWidth() / 2f / bitmap.getWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                // Joins corner i to corner i+1; the % 8 wraps the last side back to the first
                // corner.
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[(2 * i + 2) % 8], c[(2 * i + 3) % 8], border);
            }
            drawHandle(canvas, deleteIcon, c[0], c[1]);
            drawHandle(canvas, rotateIcon, c[4], c[5]);
            drawHandle(canvas, topIcon, c[6], c[7]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        canvas.drawBitmap(icon, null, new android.graphics.RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius), null);
    }

    private boolean near(float x, float y, float px, float py) {
        // Example: a 16 dp handle can be hit anywhere within 24 dp of its centre.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        // Maps the touch back into bitmap space, so the rotated and scaled sticker is tested as a
        // plain rectangle.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        place();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete and top handles are checked before the body, so a tap on a handle
                // that overlaps the sticker acts on the handle.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (listener != null) listener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(x, y, c[6], c[7])) {
                    bringToFront();
                    if (listener != null) listener.onTop(this);
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    drag = Drag.ROTATE_SCALE;
                } else if (onSticker(x, y)) {
                    drag = Drag.MOVE;
                    if (listener != null) listener.onEdit(this);
                } else {
                    // Returning false outside the sticker and its handles passes the touch on to
                    // the views below.
                    return false;
                }
                last.set(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == Drag.MOVE) {
                    matrix.postTranslate(x - last.x, y - last.y);
                } else if (drag == Drag.ROTATE_SCALE) {
                    float[] m = corners();
                    float cx = (m[0] + m[4]) / 2;
                    float cy = (m[1] + m[5]) / 2;
                    float before = (float) Math.hypot(last.x - cx, last.y - cy);
                    float after = (float) Math.hypot(x - cx, y - cy);
                    // The scale is the ratio of the pointer's distances from the centre: moving
                    // from 100 px to 150 px away enlarges the sticker 1.5 times. A distance of
                    // zero is skipped so there is no division by zero.
                    if (before > 0) matrix.postScale(after / before, after / before, cx, cy);
                    // Rotates by the change in the pointer's angle around the centre, so the
                    // handle follows the finger.
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(last.y - cy, last.x - cx));
                    matrix.postRotate(angle, cx, cy);
                }
                last.set(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = Drag.NONE;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is active.
                return drag != Drag.NONE;
        }
    }
}
