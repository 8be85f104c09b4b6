/*
 * Robolectric tests of app start-up. The launcher intent drives SplashActivity, and the screens it
 * starts are read from the shadow application's queue. Other tests check the home screen's info
 * button and the installer flag set when the application is created. launch returns the first
 * activity the splash started and leaves any later ones queued for the caller.
 */
package com.syviza.tools.funny.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.telriro.premium.PhPremiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    private Intent launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling the main looper runs posted work, so the splash has started its next screen and
        // finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherReachesHomeWithTheOnboardingOfferOnTopOnlyOnce() throws Exception {
        // On a first launch the splash starts PhPremiumActivity and then HomeActivity.
        Intent onboarding = launch();
        assertEquals(PhPremiumActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PhPremiumActivity premium = Robolectric.buildActivity(PhPremiumActivity.class, onboarding).setup().get();
        // The offer is closed through its close button, and waitFor polls until it is finishing.
        premium.findViewById(com.telriro.premiumhelper.R.id.ph_close).performClick();
        TestSupport.waitFor(premium::isFinishing);

        // The second launch goes straight to HomeActivity and queues nothing after it, so the
        // offer is shown once.
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void infoButtonOpensTheInfoScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_info).performClick();
        assertEquals(InfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installerCheckStoresWhetherAStoreInstalledTheApp() {
        // The install source is set on the shadow package manager and onCreate runs again, so the
        // flag is recomputed each time: the Play Store as installer gives true, and another
        // package gives false.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        app.onCreate();
        assertTrue(FireBaseInitializeApp.IsGooglePlayUser());

        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.example.sideloader", "com.example.sideloader");
        app.onCreate();
        assertFalse(FireBaseInitializeApp.IsGooglePlayUser());
    }
}
