/*
 * Keeps at most one ready fullscreen ad and coordinates loading and showing it with coroutines on
 * phScope. A subclass starts a load in loadFullscreenAdInternal and returns its Job.
 * onLoadingStarted and onLoadingFinished set the loading flag and the cached ad. loadFullscreenAd
 * starts a load only when neither is set, waitForFullscreenAd joins the current job, and
 * showFullscreenAd runs load, wait, clear and show in order.
 */
package com.telriro.ads.fullscreen

import android.app.Activity
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PhAdError
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

abstract class FullscreenAdProvider<AdType, RC : FullscreenAdRequestCallback>(
    protected val phScope: CoroutineScope
) {
    protected abstract val logPrefix: String

    /**
     * Job of the latest load: loadFullscreenAd replaces it, clearFullscreenAd cancels and drops
     * it, and waitForFullscreenAd joins it.
     */
    private var loadingJob: Job? = null

    protected abstract suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job

    protected abstract fun showFullscreenAdInternal(
        activity: Activity,
        ad: AdType,
        requestCallback: RC
    )

    private val readyFullscreenAdFlow = MutableStateFlow<AdType?>(null)
    /**
     * Kept apart from loadingJob; only this flag stops loadFullscreenAd from starting a second
     * load.
     */
    private val isLoading = AtomicBoolean(false)

    private fun isFullscreenAdLoading() = isLoading.get()

    internal fun isFullscreenAdLoaded() = readyFullscreenAdFlow.value != null

    /**
     * The default timeout sets no practical limit; a timeout or any other exception, including
     * cancellation, returns null instead of throwing.
     */
    internal suspend fun waitForFullscreenAd(timeout: Long = Long.MAX_VALUE): AdType? {
        return try {
            withTimeout(timeout) {
                // Waits out the load under way, and any load that replaced it meanwhile; an ad that
                // is already loaded is returned at once, and a load that failed or was cancelled
                // leaves null.
                var job = loadingJob
                while (job != null) {
                    job.join()
                    // For example, after joining job A with loadingJob now B, B is joined next; if
                    // loadingJob is still B after that, the loop ends.
                    job = loadingJob.takeIf { it !== job }
                }
                readyFullscreenAdFlow.value
            }
        } catch (e: Exception) {
            null
        }
    }

    protected fun onLoadingStarted() {
        isLoading.set(true)
    }

    /**
     * Records the ad, or null when the load failed, before the load's job ends and wakes the
     * coroutines waiting in waitForFullscreenAd.
     */
    fun onLoadingFinished(ad: AdType?) {
        isLoading.set(false)
        readyFullscreenAdFlow.value = ad
    }

    suspend fun loadFullscreenAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ) {
        Timber.d("$logPrefix loadFullscreenAd:adUnitId=$adUnitId")
        if (isFullscreenAdLoaded()) {
            Timber.d("$logPrefix FullscreenAd already loaded. Take it from cache")
            return
        }

        if (isFullscreenAdLoading()) {
            Timber.d("$logPrefix FullscreenAd loading in progress")
            return
        }

        // Reached only with no cached ad and a clear flag, so any earlier job still held is
        // cancelled before being replaced.
        loadingJob?.cancel()

        loadingJob = loadFullscreenAdInternal(activity, adUnitId, loadingCallback)
    }

    fun showFullscreenAd(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback,
        requestCallback: RC
    ) {
        phScope.launch {
            try {
                loadFullscreenAd(activity, adUnitId, loadingCallback)
                val ad = waitForFullscreenAd()
                // Runs whether or not an ad came back, so the shown ad is never reused and a
                // failed load leaves clean state.
                clearFullscreenAd()
                if (ad == null) {
                    requestCallback.onError(PhAdError.FullscreenAdNotReady)
                } else {
                    delay(requestCallback.showAdDelayMillis)

                    showFullscreenAdInternal(activity, ad, requestCallback)
                }
            } catch (e: Exception) {
                // Errors from loading, the delay or showing go to the callback and are not
                // rethrown.
                requestCallback.onError(PhAdError.fromThrowable(e))
            }
        }
    }

    fun clearFullscreenAd() {
        // The ad is nulled before the job is cancelled, so waiters woken by the cancel get null.
        readyFullscreenAdFlow.value = null
        isLoading.set(false)
        loadingJob?.cancel()
        loadingJob = null
    }
}
