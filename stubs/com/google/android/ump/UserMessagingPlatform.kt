package com.google.android.ump

import android.app.Activity
import android.content.Context

/**
 * Stand-in for Google's User Messaging Platform (the consent SDK), which the registry does not serve
 * and whose consent service cannot be reached here: the device counts as outside every region that
 * requires consent, so ads may be requested and no privacy options form is needed; showing the form
 * dismisses it at once.
 */
object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
}

object ConsentInformation {
    object ConsentStatus {
        const val NOT_REQUIRED = 1
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    val consentStatus: Int get() = ConsentStatus.NOT_REQUIRED

    val privacyOptionsRequirementStatus get() = PrivacyOptionsRequirementStatus.NOT_REQUIRED

    fun canRequestAds(): Boolean = consentStatus == ConsentStatus.NOT_REQUIRED || consentStatus == ConsentStatus.OBTAINED
}

class FormError
