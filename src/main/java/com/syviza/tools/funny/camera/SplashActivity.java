/*
 * Splash screen running the library's PHSplashActivity flow without custom initialization.
 */
package com.syviza.tools.funny.camera;

import com.telriro.premiumhelper.ui.splash.PHSplashActivity;

public class SplashActivity extends PHSplashActivity {
    @Override
    protected boolean getHasCustomInitializationLogic() {
        return false;
    }
}
