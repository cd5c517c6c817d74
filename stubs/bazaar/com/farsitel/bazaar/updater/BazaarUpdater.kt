// Stand-in of the Cafe Bazaar updater library (an app-store client that no registry here serves),
// with only the members the app calls. The "store" reports as its latest version code the system
// property torvalia.store.latestVersionCode (none by default, so no update is offered).
package com.farsitel.bazaar.updater

import android.content.Context
import android.content.Intent
import android.net.Uri

sealed class UpdateResult {
    data class NeedUpdate(val targetVersionCode: Long) : UpdateResult()
    data object AlreadyUpdated : UpdateResult()
}

enum class AutoUpdateState { ENABLED, DISABLED }

data class AutoUpdateResult(val state: AutoUpdateState)

internal const val STORE_PACKAGE = "com.farsitel.bazaar"
internal const val LATEST_VERSION_PROPERTY = "torvalia.store.latestVersionCode"

private fun storePreferences(context: Context) =
    context.getSharedPreferences("bazaar_store_stand_in", Context.MODE_PRIVATE)

private fun storeIntent(context: Context, action: String) =
    Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://$action?id=${context.packageName}"))
        .setPackage(STORE_PACKAGE)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

object BazaarUpdater {
    fun getLastUpdateState(context: Context, onResult: (UpdateResult) -> Unit) {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        val latest = System.getProperty(LATEST_VERSION_PROPERTY)?.toLongOrNull()
        onResult(if (latest != null && latest > installed) UpdateResult.NeedUpdate(latest) else UpdateResult.AlreadyUpdated)
    }

    fun updateApplication(context: Context) {
        context.startActivity(storeIntent(context, "details"))
    }
}

object BazaarAutoUpdater {
    fun getLastAutoUpdateState(context: Context, onResult: (AutoUpdateResult) -> Unit) {
        val enabled = storePreferences(context).getBoolean("auto_update", false)
        onResult(AutoUpdateResult(if (enabled) AutoUpdateState.ENABLED else AutoUpdateState.DISABLED))
    }

    fun enableAutoUpdate(context: Context) {
        storePreferences(context).edit().putBoolean("auto_update", true).apply()
        context.startActivity(storeIntent(context, "auto-update"))
    }
}
