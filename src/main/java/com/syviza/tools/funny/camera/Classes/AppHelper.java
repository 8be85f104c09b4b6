/*
 * Holds app-wide mutable state in public static fields: a path string, camera and picked bitmaps,
 * a picked Uri, a selected position, and the chosen sticker drawable and type.
 */
package com.syviza.tools.funny.camera.Classes;

import android.graphics.Bitmap;
import android.net.Uri;

public class AppHelper {
    public static String mirror_path = null;
    public static Bitmap selected_camera_bitmap = null, selected_camera_overlay = null;
    public static Uri pick_uri = null;
    public static Bitmap pick_bitmap = null;
    public static int selected_pos;
    public static int selected_sticker_drawable;
    public static String selected_sticker_type = "type_specs";
}
