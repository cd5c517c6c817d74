package com.torvalia.app.data

import android.content.Context
import com.farsitel.bazaar.updater.AutoUpdateState
import com.farsitel.bazaar.updater.BazaarAutoUpdater
import com.farsitel.bazaar.updater.BazaarUpdater
import com.farsitel.bazaar.updater.UpdateResult

class AppUpdateCoordinator(context: Context) {
    private val appContext = context.applicationContext
    private val store = AppUpdateStore(appContext)

    fun checkForUpdate(force: Boolean = false, onUpdateAvailable: (Long) -> Unit) {
        if (!force && !store.shouldCheck()) return
        runCatching {
            BazaarUpdater.getLastUpdateState(appContext) { result ->
                store.markChecked()
                if (result is UpdateResult.NeedUpdate) {
                    onUpdateAvailable(result.targetVersionCode)
                }
            }
        }
    }

    fun checkAutoUpdate(onDisabled: () -> Unit) {
        runCatching {
            BazaarAutoUpdater.getLastAutoUpdateState(appContext) { result ->
                if (result.state == AutoUpdateState.DISABLED && store.claimAutoUpdateOffer()) {
                    onDisabled()
                }
            }
        }
    }

    fun startUpdate(activityContext: Context) {
        runCatching { BazaarUpdater.updateApplication(activityContext) }
    }

    fun enableAutoUpdate(activityContext: Context) {
        runCatching { BazaarAutoUpdater.enableAutoUpdate(activityContext) }
    }

    fun notifyIfNew(context: Context, targetVersionCode: Long) {
        if (!store.claimNotification(targetVersionCode)) return
        AppUpdateNotifier.notify(context, targetVersionCode)
    }

    private class AppUpdateStore(context: Context) {
        private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        fun shouldCheck(now: Long = System.currentTimeMillis()): Boolean {
            return now - preferences.getLong(KEY_LAST_CHECKED_AT, 0L) >= CHECK_INTERVAL_MS
        }

        fun markChecked(now: Long = System.currentTimeMillis()) {
            preferences.edit().putLong(KEY_LAST_CHECKED_AT, now).apply()
        }

        fun claimNotification(targetVersionCode: Long): Boolean {
            val lastNotifiedVersion = preferences.getLong(KEY_LAST_NOTIFIED_VERSION, 0L)
            if (targetVersionCode <= lastNotifiedVersion) return false
            preferences.edit().putLong(KEY_LAST_NOTIFIED_VERSION, targetVersionCode).apply()
            return true
        }

        fun claimAutoUpdateOffer(): Boolean {
            if (preferences.getBoolean(KEY_AUTO_UPDATE_OFFERED, false)) return false
            preferences.edit().putBoolean(KEY_AUTO_UPDATE_OFFERED, true).apply()
            return true
        }

        private companion object {
            const val PREFERENCES_NAME = "gym4use_app_updates"
            const val KEY_LAST_CHECKED_AT = "last_checked_at"
            const val KEY_LAST_NOTIFIED_VERSION = "last_notified_version"
            const val KEY_AUTO_UPDATE_OFFERED = "auto_update_offered"
            const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
        }
    }
}
