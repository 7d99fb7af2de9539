package app.appearance

import reactive.Task

/** Reads the app's and the event's appearance from the local database. */
class DbAppearanceLoader {

    fun load(appId: String, eventId: String): Task<AppearanceCacheData> = Task {
        AppearanceCacheData(AppearanceManager.getAppearanceMap(appId, eventId))
    }
}
