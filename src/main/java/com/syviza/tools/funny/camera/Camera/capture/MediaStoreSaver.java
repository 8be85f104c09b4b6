/*
 * Writes a bitmap as a quality-95 JPEG into Pictures/app folder/folder and returns its Uri, or
 * null on any failure. On Android Q and later it inserts a MediaStore row and streams into it.
 * Earlier versions write a file directly into public storage.
 */
package com.syviza.tools.funny.camera.Camera.capture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.syviza.tools.funny.camera.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class MediaStoreSaver {

    private MediaStoreSaver() {
    }

    public static Uri saveJpeg(Context context, Bitmap bitmap, String folder) {
        // Both branches name the file with the current time in milliseconds plus .jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        // RELATIVE_PATH, which the MediaStore branch relies on, exists only from Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + AppConstants.app_folder_name + "/" + folder);
            ContentResolver resolver = context.getContentResolver();
            // The row exists before any bytes are written, which is why every later failure
            // deletes it.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream os = resolver.openOutputStream(uri)) {
                if (os == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                return null;
            }
            return uri;
        } else {
            // Sử dụng AppConstants.app_folder_name cho folder name
            File dir =
                    new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            AppConstants.app_folder_name.trim() + File.separator + folder);
            // mkdirs also creates missing parents; if the directory neither exists nor can be
            // made, nothing is written.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            // Before Q the result is a file Uri rather than a content Uri, so callers must handle
            // both schemes.
            return Uri.fromFile(file);
        }
    }
}
