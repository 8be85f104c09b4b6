package com.telriro.blytics.ftue

/** Remembers which first-time events were already tracked. */
interface FtueRepository {
    fun isEventTracked(eventName: String): Boolean

    fun markEventAsTracked(eventName: String)
}
