/*
 * Hosts the Compose gym app and connects it to launch intents, update checks and network changes.
 * Two Compose state holders, the update prompt and the auto-update flag, are read when GymApp is
 * composed and cleared by its confirm and dismiss callbacks, so setting them shows or hides those
 * offers. Intents carrying the calendar or update extras are handled both at creation and when a
 * running instance receives a new intent. Each onStart runs the update checks and registers the
 * default-network callback at most once, and onStop unregisters it.
 */
package com.torvalia.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.AppUpdateCoordinator
import com.torvalia.app.data.AppUpdatePrompt
import com.torvalia.app.data.applyToProcessLocale
import com.torvalia.app.ui.GymApp
import com.torvalia.app.ui.GymViewModel

class MainActivity : ComponentActivity() {

    private val viewModel: GymViewModel by viewModels()
    private val updateCoordinator by lazy { AppUpdateCoordinator(applicationContext) }
    /**
     * Null means no update dialog is shown; a non-null value carries the version code to offer.
     */
    private val updatePrompt = mutableStateOf<AppUpdatePrompt?>(null)
    private val autoUpdatePrompt = mutableStateOf(false)
    /**
     * Keeps the same callback from being registered twice across onStart calls, and keeps onStop
     * from unregistering one that was never registered.
     */
    private var networkCallbackRegistered = false

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            viewModel.onInternetAvailable()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.clearAssistantChat()
        applyToProcessLocale(AppSettingsStore(this).load().language)
        enableEdgeToEdge()
        if (intent.getBooleanExtra(EXTRA_OPEN_CALENDAR, false)) viewModel.openCalendar()
        handleUpdateIntent(intent)
        setContent {
            GymApp(
                viewModel = viewModel,
                updateOffer = updatePrompt.value,
                showAutoUpdateOffer = autoUpdatePrompt.value,
                onInstallUpdate = {
                    updatePrompt.value = null
                    updateCoordinator.startUpdate(this)
                },
                onDismissUpdate = { updatePrompt.value = null },
                onEnableAutoUpdate = {
                    autoUpdatePrompt.value = false
                    updateCoordinator.enableAutoUpdate(this)
                },
                onDismissAutoUpdate = { autoUpdatePrompt.value = false },
            )
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onAppForeground()
        // Both checks report back through callbacks, and each result is posted with runOnUiThread
        // before it changes Compose state or shows a notification.
        updateCoordinator.checkForUpdate { latest ->
            runOnUiThread {
                updatePrompt.value = AppUpdatePrompt(latest)
                updateCoordinator.notifyIfNew(this, latest)
            }
        }
        updateCoordinator.checkAutoUpdate {
            runOnUiThread { autoUpdatePrompt.value = true }
        }
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        if (!networkCallbackRegistered && connectivityManager != null) {
            // If registration throws, the flag stays false, so the next onStart tries again.
            runCatching {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            }.onSuccess {
                networkCallbackRegistered = true
            }
        }
    }

    override fun onStop() {
        if (networkCallbackRegistered) {
            runCatching {
                getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(networkCallback)
            }
            // Cleared even when unregistering throws, so the next onStart registers afresh.
            networkCallbackRegistered = false
        }
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        if (intent.getBooleanExtra(EXTRA_OPEN_CALENDAR, false)) viewModel.openCalendar()
        handleUpdateIntent(intent)
    }

    private fun handleUpdateIntent(intent: Intent) {
        if (!intent.getBooleanExtra(EXTRA_OPEN_UPDATE, false)) return
        // A missing extra yields -1, and any value not above zero leaves the current prompt
        // unchanged; for example, open_update set to true with no version code shows nothing.
        val latestVersion = intent.getLongExtra(EXTRA_UPDATE_VERSION_CODE, -1L)
        if (latestVersion > 0L) {
            updatePrompt.value = AppUpdatePrompt(targetVersionCode = latestVersion)
        }
    }

    companion object {
        const val EXTRA_OPEN_CALENDAR = "open_calendar"
        const val EXTRA_OPEN_UPDATE = "open_update"
        const val EXTRA_UPDATE_VERSION_CODE = "update_version_code"
    }
}
