package com.telriro.premiumhelper.util

object SubscriptionUtils {
    enum class FreeTrialPeriod { NONE, THREE_DAYS, SEVEN_DAYS, THIRTY_DAYS }

    /** The trial a SKU names ("..._7d_trial" and the like). */
    fun getFreeTrialPeriod(sku: String): FreeTrialPeriod = when {
        "30d" in sku -> FreeTrialPeriod.THIRTY_DAYS
        "7d" in sku -> FreeTrialPeriod.SEVEN_DAYS
        "3d" in sku -> FreeTrialPeriod.THREE_DAYS
        else -> FreeTrialPeriod.NONE
    }
}
