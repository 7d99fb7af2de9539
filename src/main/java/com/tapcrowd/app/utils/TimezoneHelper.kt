package com.tapcrowd.app.utils

import java.util.TimeZone

/** The device's time zone. */
object TimezoneHelper {
    /** Its id, e.g. "Europe/Brussels". */
    val timezone: String
        get() = TimeZone.getDefault().id
}
