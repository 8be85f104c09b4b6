package com.telriro.premiumhelper.attribution

import com.google.gson.annotations.SerializedName

/** The conversion endpoint's answer: whether the install is attributed, and its ad events. Every field has a
 * default, so Gson builds it through the no-argument constructor and a missing "ad_events" stays empty. */
data class AttributionResponse(
    @SerializedName("attributed") val attributed: Boolean = false,
    @SerializedName("ad_events") val adEvents: List<AdEvent> = emptyList()
) {
    data class AdEvent(
        @SerializedName("ad_event_id") val adEventId: String?,
        @SerializedName("conversion_metric") val conversionMetric: String?,
        @SerializedName("campaign_type") val campaignType: String?,
        @SerializedName("campaign_id") val campaignId: String?,
        @SerializedName("campaign_name") val campaignName: String?,
        @SerializedName("ad_type") val adType: String?,
        @SerializedName("external_customer_id") val externalCustomerId: String?,
        @SerializedName("location") val location: String?,
        @SerializedName("network_type") val networkType: String?,
        @SerializedName("network_subtype") val networkSubtype: String?,
        @SerializedName("ad_group_id") val adGroupId: String?
    )
}
