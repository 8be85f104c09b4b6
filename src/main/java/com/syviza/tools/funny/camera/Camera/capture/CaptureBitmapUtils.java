/*
 * Turns a CameraX JPEG capture into an upright Bitmap. fromJpegImageProxy decodes the first
 * plane's bytes and hands the result, with the frame's rotation, to orientCaptureBitmap, which
 * rotates it and, for the front lens, mirrors it. Each replaced bitmap is recycled, so callers own
 * only the returned one and must not reuse the one they passed in.
 */
package com.syviza.tools.funny.camera.Camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public final class CaptureBitmapUtils {

    private CaptureBitmapUtils() {
    }

    public static Bitmap fromJpegImageProxy(ImageProxy image, int lensFacing) {
        // Only JPEG captures are handled; another format, a missing plane or undecodable bytes all
        // yield null rather than an exception.
        if (image.getFormat() != ImageFormat.JPEG) {
            return null;
        }
        if (image.getPlanes() == null || image.getPlanes().length == 0) {
            return null;
        }
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (decoded == null) {
            return null;
        }
        // Degrees clockwise needed to make the image upright; for example, 90 turns a 4000x3000
        // decode into 3000x4000.
        int rotation = image.getImageInfo().getRotationDegrees();
        return orientCaptureBitmap(decoded, rotation, lensFacing);
    }

    /**
     * Rotates for orientation; mirrors horizontally for {@link CameraSelector#LENS_FACING_FRONT}.
     */
    public static Bitmap orientCaptureBitmap(Bitmap source, int rotationDegrees, int lensFacing) {
        Bitmap out = source;
        if (rotationDegrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(rotationDegrees);
            Bitmap rotated = Bitmap.createBitmap(
                    out,
                    0,
                    0,
                    out.getWidth(),
                    out.getHeight(),
                    rotate,
                    true);
            // createBitmap may return the same instance when the matrix changes nothing, so
            // recycling is skipped then to keep the result usable.
            if (rotated != out) {
                out.recycle();
            }
            out = rotated;
        }
        if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            Matrix mirror = new Matrix();
            // Scaling x by -1 about the centre flips the image left to right while keeping it in
            // the same bounds.
            mirror.preScale(-1f, 1f, out.getWidth() / 2f, out.getHeight() / 2f);
            Bitmap mirrored = Bitmap.createBitmap(
                    out,
                    0,
                    0,
                    out.getWidth(),
                    out.getHeight(),
                    mirror,
                    true);
            if (mirrored != out) {
                out.recycle();
            }
            out = mirrored;
        }
        return out;
    }
}
