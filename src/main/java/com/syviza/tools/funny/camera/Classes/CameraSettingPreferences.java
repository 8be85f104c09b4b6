/*
 * Reads the stored flash mode from the app-private "camera_settings" preferences and returns "off"
 * when nothing has been stored.
 */
package com.syviza.tools.funny.camera.Classes;

import android.content.Context;

/** The camera settings the user chose, kept between runs. */
public class CameraSettingPreferences {
    private static final String PREFERENCES = "camera_settings";
    private static final String KEY_FLASH_MODE = "flash_mode";
    private static final String FLASH_MODE_OFF = "off";

    public static String getCameraFlashMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_FLASH_MODE, FLASH_MODE_OFF);
    }
}
