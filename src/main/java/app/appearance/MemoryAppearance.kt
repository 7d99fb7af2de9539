package app.appearance

import app.locale.LocaleSettings
import com.google.gson.Gson
import reactive.Task

/** The appearance kept from the last load: in memory, else as saved by AppearanceManager. */
class MemoryAppearance {

    fun loadFromMemory(eventId: String): Task<AppearanceCacheData> = Task {
        stored ?: Gson().fromJson(LocaleSettings.getString("APPEARANCE_CACHE", ""), AppearanceCacheData::class.java)
        ?: AppearanceCacheData(emptyMap())
    }

    fun store(cache: AppearanceCacheData) {
        stored = cache
    }

    companion object {
        @Volatile
        private var stored: AppearanceCacheData? = null
    }
}
