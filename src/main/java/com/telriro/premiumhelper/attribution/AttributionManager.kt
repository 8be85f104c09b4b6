/*
 * Sends a campaign attribution request once the consent state is known, and reports each outcome
 * as an analytics event. The constructor builds the Retrofit client from the configured base URL.
 * When attribution is enabled in configuration, it launches makeAttributionRequest after
 * waitForConsentResult returns. That method stops early if a stored flag says a request already
 * succeeded, or if the advertising ID or link ID is missing. Otherwise it gathers the user agent,
 * IP, versions and a timestamp, calls the API, and sets the flag only on a successful HTTP status
 * before handing the body to handleResponse.
 */
package com.telriro.premiumhelper.attribution

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.os.bundleOf
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.Preferences
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.consent.ConsentManager
import com.telriro.premiumhelper.consent.ConsentResult
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import java.time.Instant
import java.util.Enumeration
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class AttributionManager(
    private val phScope: CoroutineScope,
    private val application: Application,
    private val configuration: Configuration,
    private val preferences: Preferences,
    private val analytics: Analytics,
    private val consentManager: ConsentManager,
) {

    companion object {
        /**
         * Preference key whose true value makes later runs return before sending anything.
         */
        private const val KEY_ARE_ATTRIBUTES_SENT = "PH_ATTR_SENT"
    }

    private val attributionApi: AttributionApi

    init {
        val retrofit = Retrofit.Builder()
            .baseUrl(configuration.get(BuildConfig.PH_CAMPAIGN_ATTRIBUTION_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
                .connectTimeout(30000, TimeUnit.SECONDS)
                .readTimeout(30000, TimeUnit.SECONDS)
                .callTimeout(30000, TimeUnit.SECONDS)
                .build())
            .build()
        // Assigned before the coroutine below is launched, because makeAttributionRequest reads
        // this val from another thread.
        attributionApi = retrofit.create(AttributionApi::class.java)

        Timber.d("[AttributionManager] init")
        if (!configuration.get(BuildConfig.PH_CAMPAIGN_ATTRIBUTION_ENABLED)) {
            Timber.d("[AttributionManager] Campaign attributions disabled in config. Return.")
        } else {
            // Runs on the IO dispatcher because the advertising ID lookup and the URL read below
            // block the calling thread.
            phScope.launch(Dispatchers.IO) {
                // Suspends until consent is resolved, so the eea value can always be derived
                // before the request goes out.
                val consentResult = consentManager.waitForConsentResult()
                makeAttributionRequest(consentResult)
            }
        }
    }

    private suspend fun makeAttributionRequest(consentResult: ConsentResult) {
        Timber.d("[AttributionManager] makeAttributionRequest")

        // Checked first, so a run after a success sends no events at all, not even ph_open.
        if (areAttributeSent()) {
            Timber.d("[AttributionManager] attributes were sent before. Return")
            return
        }

        // Sent on every run until one succeeds, including runs that then stop for missing params,
        // error statuses or exceptions.
        analytics.sendEvent("ph_open")
        // takeIf turns an empty configured link into null, so the check below treats empty and
        // absent alike.
        val linkId = configuration.get(BuildConfig.PH_CAMPAIGN_ATTRIBUTION_LINK).takeIf { it.isNotEmpty() }
        val rdid = getAdvertisingId()

        if (rdid.isNullOrEmpty() || linkId.isNullOrEmpty()) {
            Timber.w("[AttributionManager] Insufficient params:linkId=$linkId,rdid=$rdid")
            analytics.sendEvent("campaign_insufficient_params", bundleOf("rdid" to rdid, "linkId" to linkId))
            return
        }

        val userAgent = buildUserAgent()
        // Falls back to a local interface address when the public-IP read fails; if both give null
        // the header is sent as an empty string.
        val publicIp = getPublicIPAddress() ?: getLocalIpAddress()
        val appVersion = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_META_DATA).versionName
        // Consent is only required inside the EEA
        val eea = if (consentResult is ConsentResult.NotRequired) 0 else 1
        val timeStamp = buildTimeStamp()

        try {
            Timber.d("[AttributionManager] Sending request")
            val response = attributionApi.attribute(
                userAgent = userAgent,
                xForwardedFor = publicIp.orEmpty(),
                linkId = linkId,
                rdid = rdid,
                eea = eea,
                appVersion = appVersion.orEmpty(),
                osVersion = Build.VERSION.RELEASE,
                sdkVersion = appVersion.orEmpty(),
                timestamp = timeStamp,
            )
            // The flag is set only here, so an error status or an exception leaves it false and
            // the next construction of this class tries again.
            if (response.isSuccessful) {
                setAttributeSent()
                handleResponse(response.body(), response.raw())
            } else {

                // The error body may be null, which puts a null response value into the event
                // bundle.
                val result = response.errorBody()?.string()
                Timber.w("[AttributionManager] Not a success response:$result")
                analytics.sendEvent("campaign_network_error", bundleOf("response" to result))
            }
        } catch (ex: Exception) {
            Timber.e(ex, "[AttributionManager] Failed to send request.")
            analytics.sendEvent("campaign_attribution_crash", bundleOf("msg" to ex.message))
        }
    }

    /**
     * Reports campaign_bad_response for a null body; otherwise it reports campaign_valid_response,
     * followed by campaign_not_attributed or, if there is a first ad event, campaign_attributed.
     */
    private fun handleResponse(response: AttributionResponse?, rawResponse: okhttp3.Response) {
        if (response == null){
            analytics.sendEvent("campaign_bad_response", bundleOf("response" to rawResponse.message))
            return
        }

        analytics.sendEvent("campaign_valid_response", bundleOf("response" to response.toString()))

        if (!response.attributed){
            analytics.sendEvent("campaign_not_attributed")
        } else {
            // Only the first ad event is reported; an attributed reply with an empty list ends
            // here with no attributed event.
            val adEvent = response.adEvents.firstOrNull() ?: return
            analytics.sendEvent("campaign_attributed", bundleOf(
                "ad_event_id" to adEvent.adEventId,
                "conversion_metric" to adEvent.conversionMetric,
                "campaign_type" to adEvent.campaignType,
                "campaign_id" to adEvent.campaignId,
                "campaign_name" to adEvent.campaignName,
                "ad_type" to adEvent.adType,
                "external_customer_id" to adEvent.externalCustomerId,
                "location" to adEvent.location,
                "network_type" to adEvent.networkType,
                "network_subtype" to adEvent.networkSubtype,
                "ad_group_id" to adEvent.adGroupId
            ))
        }
    }

    /**
     * Seconds and six digits of microseconds joined by a dot: epochSecond 1000 and nano 123456789
     * give "1000.123456", and nano 1000 gives "1000.000001".
     */
    private fun buildTimeStamp(): String {
        val now = Instant.now()
        // Integer division truncates to microseconds instead of rounding: nano 1999 gives 1,
        // padded to "000001".
        return "${now.epochSecond}.${(now.nano / 1000).toString().padStart(6, '0')}"
    }

    /**
     * Returns null on any exception, which the caller then reports as insufficient params.
     */
    private fun getAdvertisingId(): String? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(application).id.also {
                Timber.d("[AttributionManager] getAdvertisingId. Result = $it")
            }
        } catch (e: Exception) {
            Timber.e(e, "[AttributionManager] Failed to getAdvertisingId")
            null
        }
    }

    /**
     * Reads the whole body at the configured URL and uses the trimmed text as the address; any
     * exception yields null.
     */
    private fun getPublicIPAddress(): String? {
        return try {
            URL(configuration.get(BuildConfig.PH_PUBLIC_IP_URL)).readText().trim().also {
                Timber.d("[AttributionManager] getPublicIPAddress. Result = $it")
            }
        } catch (e: Exception) {
            Timber.e(e, "[AttributionManager] Failed to getPublicIPAddress")
           null
        }
    }

    /**
     * Returns the first non-loopback address found, in enumeration order; no address family is
     * filtered, so the result may be an IPv6 address.
     */
    private fun getLocalIpAddress(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (intf in interfaces) {
                val addrs: Enumeration<InetAddress> = intf.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (!addr.isLoopbackAddress) {
                        return addr.hostAddress.also {
                            Timber.d("[AttributionManager] getLocalIpAddress. Result = $it")
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "[AttributionManager] Failed to getLocalIpAddress")
        }
        return null.also {
            Timber.d("[AttributionManager] getLocalIpAddress. Result = $it")
        }
    }

    private fun buildUserAgent(): String {
        val appPackageName = application.packageName
        val osVersion = "Android ${Build.VERSION.RELEASE}"
        val language = Locale.getDefault().toString()
        val deviceModel = Build.MODEL
        val buildId = "Build/${Build.ID}"

        // The OS part appears twice: package com.example.app, release 13, locale en_US, model X1
        // and ID ABC1 give "com.example.app/Android 13 (Android 13; en_US; X1; Build/ABC1)".
        return "$appPackageName/$osVersion ($osVersion; $language; $deviceModel; $buildId)"
    }

    private fun areAttributeSent(): Boolean {
        // Defaults to false when the key was never written, so a fresh store always attempts the
        // request.
        return preferences.get(KEY_ARE_ATTRIBUTES_SENT, false)
    }

    private fun setAttributeSent() {
        preferences.set(KEY_ARE_ATTRIBUTES_SENT, true)
    }
}
