/*
 * Reads the user's ad consent state from the User Messaging Platform's consent information and
 * opens its privacy options form. Each query reads the SDK's values at the moment of the call, and
 * nothing here asks the SDK to refresh them.
 */
package com.telriro.premiumhelper.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

sealed class ConsentResult {
    object NotRequired : ConsentResult()
    object Obtained : ConsentResult()
    object NotObtained : ConsentResult()
}

/** The user's ad consent, as the consent SDK reports it. */
class ConsentManager(context: Context) {
    private val consentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * Only NOT_REQUIRED and OBTAINED have results of their own; every other status, unknown
     * included, becomes NotObtained.
     */
    fun waitForConsentResult(): ConsentResult = when (consentInformation.consentStatus) {
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentResult.NotRequired
        ConsentInformation.ConsentStatus.OBTAINED -> ConsentResult.Obtained
        else -> ConsentResult.NotObtained
    }

    fun isConsentObtained(): Boolean = consentInformation.canRequestAds()

    fun isPrivacyOptionsRequired(): Boolean =
        consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun showPrivacyOptions(activity: Activity, onDone: () -> Unit) =
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { onDone() }
}
