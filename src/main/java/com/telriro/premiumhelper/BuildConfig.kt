/*
 * Declares the library's typed configuration keys. Each key pairs a remote key name with the
 * default that Configuration.get returns when neither the config-server cache nor the Firebase
 * cache holds that key. The default's type also fixes the result's type: Boolean keys parse the
 * cached text with toBoolean, and String keys return it as is.
 */
package com.telriro.premiumhelper

import com.telriro.premiumhelper.configuration.Configuration.ConfigParam

/**
 * The library's typed configuration keys with their defaults; read them through
 * PremiumHelper.getInstance().configuration.get(key).
 */
object BuildConfig {
    @JvmField val PH_AUTO_INTERSTITIALS_ENABLED = ConfigParam("auto_interstitials_enabled", false)
    @JvmField val PH_SHOW_TRIAL_ON_CTA = ConfigParam("show_trial_on_cta", false)
    @JvmField val PH_ENABLE_CONTRAST_CHECKER = ConfigParam("enable_contrast_checker", false)
    @JvmField val PH_CAMPAIGN_ATTRIBUTION_ENABLED = ConfigParam("campaign_attribution_enabled", false)
    @JvmField val PH_TERMS_URL = ConfigParam("terms_url", "")
    @JvmField val PH_PRIVACY_URL = ConfigParam("privacy_url", "")
    @JvmField val PH_MAIN_SKU = ConfigParam("main_sku", "")
    @JvmField val PH_ONETIME_OFFER_SKU = ConfigParam("onetime_offer_sku", "")
    @JvmField val PH_ONETIME_OFFER_STRIKETHROUGH_SKU = ConfigParam("onetime_offer_strikethrough_sku", "")
    @JvmField val PH_CAMPAIGN_ATTRIBUTION_LINK = ConfigParam("campaign_attribution_link", "")
    @JvmField val PH_CAMPAIGN_ATTRIBUTION_URL = ConfigParam("campaign_attribution_url", "https://www.googleadservices.com/")
    @JvmField val PH_PUBLIC_IP_URL = ConfigParam("public_ip_url", "https://api.ipify.org")
    @JvmField val PH_SERVER_DRIVEN_LAYOUT_URL = ConfigParam("server_driven_layout_url", "")
    /**
     * Only the exact text "applovin" switches rewarded ads to AppLovin; any other value, including
     * "AppLovin" or the default, uses AdMob, and interstitials use AdMob either way.
     */
    @JvmField val PH_ADS_PROVIDER = ConfigParam("ads_provider", "admob")
    @JvmField val PH_REWARDED_AD_UNIT_ID = ConfigParam("rewarded_ad_unit_id", "")
    @JvmField val PH_INTERSTITIAL_AD_UNIT_ID = ConfigParam("interstitial_ad_unit_id", "")
}
