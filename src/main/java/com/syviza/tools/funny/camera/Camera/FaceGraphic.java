/*
 * Draws a sticker bitmap over one detected face on a GraphicOverlay. The detection side hands in
 * each new Face, or clears it, and each of those calls requests a redraw. draw reads the face once
 * and maps its box and eye landmarks into view coordinates through the overlay. It then asks
 * placeSticker for the target rectangle and draws the bitmap rotated about that rectangle's
 * centre. Because the sticker id and type come from AppHelper's static fields at draw time,
 * changing them shows on the next frame.
 */
package com.syviza.tools.funny.camera.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;
import com.syviza.tools.funny.camera.Classes.AppHelper;

/**
 * Draws the chosen sticker (AppHelper.selected_sticker_drawable, read on every draw) on the tracked
 * face, placed by its type from the face box and eyes, and turned with the head's roll.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private final Context context;
    /**
     * volatile makes a face set from another thread visible to draw without locking.
     */
    private volatile Face face;

    public FaceGraphic(GraphicOverlay overlay, Context context) {
        super(overlay);
        this.context = context;
    }

    public void updateMlKitFace(Face face) {
        this.face = face;
        // postInvalidate may be called off the UI thread and schedules a redraw of the whole
        // overlay.
        postInvalidate();
    }

    public void clearFace() {
        face = null;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The field is copied once so the null check and every later use see the same face, even
        // if clearFace runs meanwhile.
        Face current = face;
        int drawable = AppHelper.selected_sticker_drawable;
        // Nothing is drawn without a face, with sticker id 0, or with the type "Empty".
        if (current == null || drawable == 0 || "Empty".equals(AppHelper.selected_sticker_type)) {
            return;
        }
        Bitmap sticker = BitmapCacheHelper.getInstance().getBitmap(context, drawable);
        if (sticker == null) {
            return;
        }
        Rect box = current.getBoundingBox();
        // The corners are translated separately. With the front camera, translateX mirrors them,
        // so left ends up greater than right, and sort() puts them back in order.
        RectF faceBox = new RectF(translateX(box.left), translateY(box.top), translateX(box.right), translateY(box.bottom));
        faceBox.sort();
        PointF leftEye = landmark(current, FaceLandmark.LEFT_EYE);
        PointF rightEye = landmark(current, FaceLandmark.RIGHT_EYE);
        // The aspect ratio is height over width, so a sticker 200 wide and 100 high gives 0.5.
        RectF place = placeSticker(AppHelper.selected_sticker_type, faceBox, leftEye, rightEye,
                (float) sticker.getHeight() / sticker.getWidth());
        canvas.save();
        // save and restore confine this rotation to the sticker, so later graphics on the same
        // canvas are not turned.
        canvas.rotate(-current.getHeadEulerAngleZ(), place.centerX(), place.centerY());
        // A null source rect draws the whole bitmap, scaled into place.
        canvas.drawBitmap(sticker, null, place, null);
        canvas.restore();
    }

    private PointF landmark(Face face, int type) {
        FaceLandmark landmark = face.getLandmark(type);
        // A missing landmark gives null, and placeSticker then falls back to estimates from the
        // face box.
        return landmark == null ? null : new PointF(translateX(landmark.getPosition().x), translateY(landmark.getPosition().y));
    }

    /**
     * Where a sticker of this type goes on the face: its width from the face (or the eyes, for
     * goggles), its height from the sticker's aspect ratio (height / width).
     */
    public static RectF placeSticker(String type, RectF face, PointF leftEye, PointF rightEye, float aspect) {
        float w = face.width();
        float cx = face.centerX();
        float cy = face.centerY();
        boolean eyes = leftEye != null && rightEye != null;
        // Without both eyes, the eye point is taken at the box's horizontal centre and 40% of the
        // way down from its top.
        float eyeX = eyes ? (leftEye.x + rightEye.x) / 2 : cx;
        float eyeY = eyes ? (leftEye.y + rightEye.y) / 2 : face.top + face.height() * 0.4f;
        float width;
        // Example: a box from (0, 0) to (100, 120) with aspect 0.5 and type "mask" gives width 115
        // and height 57.5 centred at (50, 60), that is, the rectangle (-7.5, 31.25, 107.5, 88.75).
        switch (type) {
            case "animal":
                width = w * 1.6f;
                cy = face.top + face.height() * 0.3f;
                break;
            case "goggles":
                // Eyes 40 px apart give goggles 88 wide, centred on the eye midpoint.
                width = eyes ? Math.abs(rightEye.x - leftEye.x) * 2.2f : w;
                cx = eyeX;
                cy = eyeY;
                break;
            case "crown":
                width = w;
                // The crown returns early, with its bottom edge 10% of its height below the face
                // top and the rest above: width 100 and aspect 0.5 give top = face.top - 45 and
                // bottom = face.top + 5.
                return new RectF(cx - width / 2, face.top - width * aspect * 0.9f, cx + width / 2, face.top + width * aspect * 0.1f);
            case "male_face":
            case "female_face":
                width = w * 1.2f;
                cy = face.centerY() - face.height() * 0.1f;
                break;
            case "mask":
                width = w * 1.15f;
                break;
            case "halfmask":
                width = w * 1.05f;
                cx = eyeX;
                cy = eyeY;
                break;
            // Any unlisted type gets this default, not just "funny".
            default: // "funny"
                width = w * 1.1f;
                break;
        }
        float height = width * aspect;
        return new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
    }
}
