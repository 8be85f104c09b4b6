/*
 * Builds the settings screen in code as a vertical LinearLayout of inflated text rows, each wired
 * to a PremiumHelper call. The remove-ads row appears only for a user without an active purchase,
 * and the consent row only when privacy options are required. The last row shows the app version.
 */
package com.telriro.premiumhelper.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsActivity

/** The library's settings: one row an entry, each doing what its PremiumHelper call does. */
class PhSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ph = PremiumHelper.getInstance()
        val activity = requireActivity()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Rows are added in call order, so the order of the entry calls below is the order on
        // screen; a null action leaves the row with no click listener.
        fun entry(title: Int, action: (() -> Unit)?) {
            val row = inflater.inflate(R.layout.ph_settings_item, list, false) as TextView
            row.setText(title)
            action?.let { row.setOnClickListener { it() } }
            list.addView(row)
        }
        if (!ph.hasActivePurchase()) entry(R.string.ph_remove_ads) { ph.premiumRouteApi.showPremiumOffering(activity, "settings") }
        entry(R.string.ph_rate_us) { ph.showRateDialog(parentFragmentManager) }
        entry(R.string.ph_share_app) { ph.shareApi.shareApp(activity) }
        entry(R.string.ph_customer_support) { ph.contactSupportApi.sendEmail(activity) }
        entry(R.string.ph_privacy_policy) { ph.showPrivacyPolicy(activity) }
        entry(R.string.ph_terms) { ph.showTermsAndConditions(activity) }
        if (ph.consentApi.isPrivacyOptionsRequired()) entry(R.string.ph_consent) { ph.settingsApi.openCMPDialog(activity) }
        // the version row leads to the debug settings in debug mode
        entry(R.string.ph_version, if (ph.isDebugMode) ({ startActivity(Intent(activity, PhSecretSettingsActivity::class.java)) }) else null)
        (list.getChildAt(list.childCount - 1) as TextView).append(" " + activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)
        return list
    }
}
