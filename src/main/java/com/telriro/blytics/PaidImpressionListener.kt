/*
 * Defines the callback through which paid ad impression data is delivered.
 */
package com.telriro.blytics

import com.telriro.ads.PaidImpressionData

interface PaidImpressionListener {
    fun onPaidImpression(paidImpressionData: PaidImpressionData)
}
