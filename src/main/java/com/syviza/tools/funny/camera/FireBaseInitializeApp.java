/*
 * Sets up app-wide state when the process starts: it installs MultiDex, initialises PhUtils and
 * FastSave, and records in FastSave whether the app came from a recognised store. The installer
 * package is read through InstallSourceInfo on Android R and later, otherwise through the older
 * PackageManager call, and is then matched against six store package names. IsGooglePlayUser later
 * reads back the saved flag, and IsAdPurchased asks PhUtils.
 */
package com.syviza.tools.funny.camera;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.funny.camera.utils.PhUtils;

public class FireBaseInitializeApp extends MultiDexApplication {
    /**
     * Set in onCreate and returned by getInstance; it is null before the Application is created.
     */
    private static FireBaseInitializeApp fire_base_app;
    private static boolean is_google_user = false;
    /**
     * Installer package names that count as a store install, compared case-insensitively.
     */
    private static String google_play_store_package = "com.android.vending";
    private static String samsung_store_package = "com.sec.android.app.samsungapps";
    private static String amazon_store_package = "com.amazon.venezia";
    private static String xiaomi_store_package = "com.xiaomi.market";
    private static String oppo_store_package = "com.oppo.market";
    private static String vivo_store_package = "com.vivo.appstore";

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;
        PhUtils.initialize(this);

        FastSave.init(getApplicationContext());
        try {
            // IsGooglePlayUser reads the stored flag back.
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", isInstalledViaGooglePlay(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
            // If detection throws, the user is treated as a store user.
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the extra dex files are loaded before any other app code runs.
        MultiDex.install(this);
    }

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    public static boolean isInstalledViaGooglePlay(Context context) {
        return isInstalledVia(context);
    }

    /**
     * Returns true if the installer matches any of the six store names. For example, an installer
     * of "com.android.vending" returns true, while null, an empty string or an unknown name
     * returns false.
     */
    public static boolean isInstalledVia(Context context) {
        String installer = getInstallerPackageName(context);
        if (installer == null) {
            return false;
        }
        if (installer.equalsIgnoreCase(google_play_store_package)) {
            return true;
        } else if (installer.equalsIgnoreCase(samsung_store_package)) {
            return true;
        } else if (installer.equalsIgnoreCase(amazon_store_package)) {
            return true;
        } else if (installer.equalsIgnoreCase(xiaomi_store_package)) {
            return true;
        } else if (installer.equalsIgnoreCase(oppo_store_package)) {
            return true;
        } else if (installer.equalsIgnoreCase(vivo_store_package)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On R and later a null InstallSourceInfo falls through to the older call. A missing own
     * package gives "", which matches no store.
     */
    private static String getInstallerPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                if (installSourceInfo != null) {
                    return installSourceInfo.getInstallingPackageName();
                }
            }
            return packageManager.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Defaults to false if onCreate never saved the flag.
     */
    public static boolean IsGooglePlayUser() {
        is_google_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        Log.e("InitializeApp", "Is Google User :- " + is_google_user);
        return is_google_user;
    }

    public static boolean IsAdPurchased() {
        return PhUtils.hasActivePurchase();
    }
}
