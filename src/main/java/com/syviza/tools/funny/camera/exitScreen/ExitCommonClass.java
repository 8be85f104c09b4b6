/*
 * Checks network connectivity through the system ConnectivityManager and stores the last result in
 * the static is_online flag.
 */
package com.syviza.tools.funny.camera.exitScreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExitCommonClass {

    public static boolean is_online = false;
    private static Context mContext;

    public ExitCommonClass(Context context) {

        mContext = context;
    }


    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Reports online only when active network info exists and is connected-or-connecting,
        // available and connected; both branches update is_online.
        if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            is_online = true;

            return true;
        }
        is_online = false;
        return false;
    }


}
