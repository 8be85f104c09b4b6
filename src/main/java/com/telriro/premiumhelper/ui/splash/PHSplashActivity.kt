package com.telriro.premiumhelper.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premium.PhPremiumActivity
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

/**
 * The launcher: shows the splash while PremiumHelper starts, then opens the intro (while it is not
 * complete and the app has one) or the main activity, with the onboarding offer (the start-like-pro
 * premium screen) on top of it until onboarding is complete for a user without a purchase, and
 * finishes. A subclass whose
 * hasCustomInitializationLogic is true opens the next screen itself.
 */
open class PHSplashActivity : AppCompatActivity() {

    protected open val hasCustomInitializationLogic: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ph_activity_splash)
        if (!hasCustomInitializationLogic) {
            window.decorView.post { openNextScreen() }
        }
    }

    protected fun openNextScreen() {
        val ph = PremiumHelper.getInstance()
        val appConfig = ph.configuration.appConfig
        val next = appConfig.introActivityClass?.takeIf { !ph.isIntroComplete() } ?: appConfig.mainActivityClass
        val screens = listOfNotNull(next?.let { Intent(this, it) }).toMutableList()
        if (!ph.preferences.isOnboardingComplete && !ph.hasActivePurchase()) {
            screens += PremiumArgs(PremiumScreenType.START_LIKE_PRO, null).putInto(Intent(this, PhPremiumActivity::class.java))
        }
        if (screens.isNotEmpty()) startActivities(screens.toTypedArray())
        finish()
    }
}
