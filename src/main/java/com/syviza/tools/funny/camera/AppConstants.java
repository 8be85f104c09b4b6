/*
 * Static helpers shared by the app's screens. They hold folder names and a path field, check the
 * Android version, and broadcast a media-scanner request so saved files show up in the gallery.
 * They also apply slide transitions when activities open or close, combine two bitmaps by drawing
 * on a canvas or blending per pixel, and load a bitmap from the APK assets. No state is kept
 * beyond the public static fields, so the methods can be called in any order.
 */
package com.syviza.tools.funny.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppConstants {
    public static String app_folder_name = "SnapFaceDetection";
    public static String snap_folder_name = "SnapFace";
    public static String path;

    /**
     * Q is API level 29, so this returns true only from API 30 upward.
     */
    public static boolean isSdkHigherThan29() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static void RefreshGallery(Context mContext, File file) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(scanFileIntent);
    }

    /**
     * Entering slides the new screen in from the right as the old one leaves to the left; the exit
     * variant mirrors this.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }


    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }

    public static Bitmap overlayBitmapToCenter(Bitmap bitmap1, Bitmap bitmap2) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();
        int bitmap2Width = bitmap2.getWidth();
        int bitmap2Height = bitmap2.getHeight();

        // These offsets centre bitmap2 on bitmap1, and they go negative when bitmap2 is larger: a
        // 60-wide bitmap2 over a 100-wide bitmap1 gives marginLeft 20.
        float marginLeft = (float) (0.5 * bitmap1Width - 0.5 * bitmap2Width);
        float marginTop = (float) (0.5 * bitmap1Height - 0.5 * bitmap2Height);

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            canvas.drawBitmap(bitmap1, new Matrix(), null);
        }
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            canvas.drawBitmap(bitmap2, marginLeft, marginTop, null);
        }
        return overlayBitmap;
    }


    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        int width = bmp1.getWidth();
        int height = bmp1.getHeight();
        // Both arrays are sized from bmp1, so bmp2 must be at least as wide and tall as bmp1, or
        // getPixels throws.
        int[] pixels1 = new int[width * height];
        bmp1.getPixels(pixels1, 0, width, 0, 0, width, height);
        int[] pixels2 = new int[width * height];
        bmp2.getPixels(pixels2, 0, width, 0, 0, width, height);
        int[] result = new int[pixels1.length];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Each RGB channel is blended on its own, and Color.rgb sets alpha to 255, so any
                // transparency in either input is dropped.
                result[i * width + j] = Color.rgb(
                        blendChanelOverlay((pixels1[i * width + j] >> 16) & 0xFF, (pixels2[i * width + j] >> 16) & 0xFF),
                        blendChanelOverlay((pixels1[i * width + j] >> 8) & 0xFF, (pixels2[i * width + j] >> 8) & 0xFF),
                        blendChanelOverlay(pixels1[i * width + j] & 0xFF, pixels2[i * width + j] & 0xFF)
                );
            }
        }
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Overlay blend of channel values in 0..255, with b choosing the branch and integer division
     * truncating: a=100, b=64 gives 50, and a=100, b=200 gives 189.
     */
    public static int blendChanelOverlay(int a, int b) {
        if (b < 128) {
            return 2 * a * b / 255;
        } else {
            return 255 - 2 * (255 - a) * (255 - b) / 255;
        }
    }

    public static Bitmap mergeTwoBitmapWithOverlapping(Bitmap bitmap1, Bitmap bitmap_clip) {

        Bitmap bitmap1resize = Bitmap.createScaledBitmap(bitmap1, bitmap1.getWidth() / 2
                , bitmap1.getHeight() / 2, true);
        // The clip shrinks to two thirds of its size, so 300x150 becomes 200x100, and is then
        // drawn flush with the top-right corner.
        bitmap_clip = Bitmap.createScaledBitmap(bitmap_clip, (int) (bitmap_clip.getWidth() / 1.5)
                , (int) (bitmap_clip.getHeight() / 1.5), true);

        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        Bitmap final_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(final_bitmap);
        // For a 1000x800 bitmap1, the half-size copy is 500x400 and lands at (0,400), the
        // bottom-left quarter; an odd width shifts it one pixel right.
        canvas.drawBitmap(bitmap1resize, width - bitmap1resize.getWidth()*2, height - bitmap1resize.getHeight(), null);
        canvas.drawBitmap(bitmap_clip, width - bitmap_clip.getWidth(), 0, null);
        return final_bitmap;
    }


    public static Bitmap getBitmapFromAssets(Context context, String name) throws IOException {
        Bitmap bitmap;
        AssetManager assetManager = context.getAssets();
        // The name is a path relative to the assets root, and decodeStream returns null if the
        // data is not a decodable image.
        InputStream istr = assetManager.open(name);
        bitmap = BitmapFactory.decodeStream(istr);
        istr.close();
        return bitmap;
    }
}
