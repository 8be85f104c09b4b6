package com.telriro.premiumhelper.ui.settings.secret.dialog

/** Keeps the ad log lines of a debug run, each with the colour it is shown in. */
class DebugDataLogger {
    class Line(val message: String, val color: Int)

    val adsLogs = mutableListOf<Line>()

    fun addAdsLog(message: String, color: Int) {
        adsLogs.add(Line(message, color))
    }
}
