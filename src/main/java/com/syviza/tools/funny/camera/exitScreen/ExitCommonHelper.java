/*
 * Application subclass holding app-wide static state: an ad id, install-source and ad-hiding
 * flags, and a context.
 */
package com.syviza.tools.funny.camera.exitScreen;

import android.app.Application;
import android.content.Context;

public class ExitCommonHelper extends Application {

    public static String ad_id = "";
    public static boolean is_play_store_install = false;
    public static boolean is_hide_ad = false;
    public static Context mActivity;
}
