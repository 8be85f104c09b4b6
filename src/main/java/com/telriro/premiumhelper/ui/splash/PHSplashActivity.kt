package com.telriro.premiumhelper.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R

/**
 * The launcher: shows the splash while PremiumHelper starts, then opens the intro (while it is not
 * complete and the app has one) or the main activity, and finishes. A subclass whose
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
        next?.let { startActivity(Intent(this, it)) }
        finish()
    }
}
