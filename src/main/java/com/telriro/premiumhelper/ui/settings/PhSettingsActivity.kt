/*
 * Shows the settings fragment as the activity's whole content, adding it only on first creation
 * because the fragment manager restores it after a recreation.
 */
package com.telriro.premiumhelper.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PhSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PhSettingsFragment())
                .commit()
        }
    }
}
