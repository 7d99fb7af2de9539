package app.appearance

/** Appearance values by control name; event values are keyed "<controlname>_<eventId>". */
data class AppearanceCacheData(val appearances: Map<String, String>? = null)
