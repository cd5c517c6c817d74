package com.torvalia.app.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.CloudSyncCategory
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.SyncOutboxEntry
import com.torvalia.app.data.SyncOutboxStore
import com.torvalia.app.data.TorvaLiaAccountClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private var accountSyncJob: Job? = null
    private var automaticSyncDelayJob: Job? = null
    private var automaticSyncQueued = false
    /**
     * Zero means the first automatic sync is never debounced.
     */
    private var lastAutomaticSyncStartedAtMs = 0L
    private val syncOutboxStore = SyncOutboxStore(application)
    private val accountClient = TorvaLiaAccountClient(
        baseUrl = torvaLiaAccountPublicBaseUrlOrNull(),
    )

    private val _uiState = MutableStateFlow(
        GymUiState(
            history = loadHistory(),
            journal = loadBodyJournal(),
            selectedExerciseId = "",
            selectedRoutineId = "",
            settings = loadSettings(),
            accountAuth = AccountAuthUiState(
                isConfigured = accountClient.isServiceConfigured,
                configurationMessage =
                    if (accountClient.isServiceConfigured) null
                    else "اتصال ابری TorvaLia هنوز کامل پیکربندی نشده است."
            )
        ).withCatalog(emptyList())
    )

    private fun startAccountSync(automatic: Boolean) {
        if (accountClient.savedSession == null) {
            return
        }
        // While a sync runs, a manual request is discarded, but an automatic one is remembered and
        // replayed when the running sync finishes.
        if (_uiState.value.accountAuth.isSyncing) {
            if (automatic) automaticSyncQueued = true
            return
        }


        // The flag is set before launching so that calls made before the coroutine starts see a
        // sync in progress.
        _uiState.update { state ->
            state.copy(
                accountAuth = state.accountAuth.copy(
                    isSyncing = true,
                    syncMessage = null
                )
            )
        }
        accountSyncJob = viewModelScope.launch {
            runCatching {
                // Only a manual sync asks the payload to restore data after a remote delete.
                val restoreAfterRemoteDelete = !automatic
                val payload = createAccountSyncPayload(
                    _uiState.value,
                    restoreAfterRemoteDelete = restoreAfterRemoteDelete
                )
                accountClient.syncWorkoutData(payload)
            }.onSuccess { response ->
                val workoutCount = response.optInt("workoutCount", 0)
                val weightCount = response.optInt("weightCount", 0)
                val measurementCount = response.optInt("measurementCount", 0)
                val photoCount = response.optInt("photoUploadCount", 0)
                refreshAssignedCoachRoutine()
                val prefix = if (automatic) "همگام‌سازی خودکار انجام شد" else "همگام‌سازی انجام شد"
                _uiState.update { state ->
                    state.copy(
                        accountAuth = state.accountAuth.copy(
                            isSyncing = false,
                            syncMessage = "$prefix: $workoutCount تمرین، $weightCount وزن، $measurementCount اندازه‌گیری و $photoCount عکس."
                        )
                    )
                }
            }.onFailure { error ->
                val message = if (automatic) {
                    when ((error as? TorvaLiaAccountException)?.httpStatus) {
                        // A 409 message is shown even for automatic syncs. Other failures get a
                        // generic retry notice.
                        409 -> (error as? TorvaLiaAccountException)?.message ?: "همگام‌سازی انجام نشد."
                        else -> "همگام‌سازی خودکار فعلاً انجام نشد؛ با اتصال بعدی دوباره تلاش می‌شود."
                    }
                } else {
                    ((error as? TorvaLiaAccountException)?.message ?: "همگام‌سازی انجام نشد.")
                }
                _uiState.update { state ->
                    state.copy(accountAuth = state.accountAuth.copy(isSyncing = false, syncMessage = message))
                }
                if (automatic) {
                    // An unauthorized response is not retried automatically.
                    if ((error as? TorvaLiaAccountException)?.httpStatus != 401) {
                        scheduleAutomaticSyncRetry()
                    }
                }
            }
            accountSyncJob = null
            // A request that arrived during the sync runs now with force, skipping the debounce,
            // so it is never dropped.
            if (automaticSyncQueued) {
                automaticSyncQueued = false
                requestAutomaticSync(force = true)
            }
        }
    }

    private fun syncAfterLocalChange(force: Boolean = false) {
        if (!_uiState.value.settings.cloudSyncEnabled) return
        // The outbox is filled only when the saved session has an account id. The sync request is
        // made either way.
        accountClient.savedSession?.account?.id?.let { accountId ->
            enqueueSyncSnapshot(accountId, _uiState.value)
        }
        // The flag is set first so the change stays pending if the request below returns early. It
        // is cleared only when a sync actually starts.
        automaticSyncQueued = true
        requestAutomaticSync(force = force)
    }

    internal fun requestAutomaticSync(force: Boolean = false) {
        if (!_uiState.value.settings.cloudSyncEnabled || accountClient.savedSession == null || !accountClient.isServiceConfigured) return
        if (_uiState.value.accountAuth.isSyncing) {
            automaticSyncQueued = true
            return
        }
        // Offline, the request is only marked pending. It runs on the next request call, not on a
        // timer.
        if (!hasInternetConnection()) {
            automaticSyncQueued = true
            return
        }
        val now = System.currentTimeMillis()
        // Debounce: a non-forced request within 30 s of the last start is deferred by the
        // remaining time. Example: last start at 10 000 ms, now 25 000 ms, so the retry is
        // scheduled 15 000 ms later.
        if (!force && now - lastAutomaticSyncStartedAtMs < AUTOMATIC_SYNC_DEBOUNCE_MS) {
            automaticSyncQueued = true
            scheduleAutomaticSyncRetry(
                AUTOMATIC_SYNC_DEBOUNCE_MS - (now - lastAutomaticSyncStartedAtMs)
            )
            return
        }
        // A sync starting now makes any pending delayed retry redundant.
        automaticSyncDelayJob?.cancel()
        automaticSyncDelayJob = null
        automaticSyncQueued = false
        lastAutomaticSyncStartedAtMs = now
        startAccountSync(automatic = true)
    }

    private fun scheduleAutomaticSyncRetry(delayMs: Long = AUTOMATIC_SYNC_RETRY_MS) {
        // Only one pending retry exists at a time. While it is active, later calls are ignored,
        // even with a different delay.
        if (automaticSyncDelayJob?.isActive == true) return
        automaticSyncDelayJob = viewModelScope.launch {
            scheduleAutomaticSyncRetryWork(
                delayMs = delayMs,
            )
        }
    }

    private fun hasInternetConnection(): Boolean {
        val connectivity = getApplication<Application>()
            .getSystemService(ConnectivityManager::class.java) ?: return false
        val network = connectivity.activeNetwork ?: return false
        val capabilities = connectivity.getNetworkCapabilities(network) ?: return false
        // Only the internet capability is checked. A missing service, network or capabilities
        // counts as offline.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private suspend fun createAccountSyncPayload(
        state: GymUiState,
        restoreAfterRemoteDelete: Boolean = false,
    ): JSONObject {
        // Building the payload runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            createAccountSyncPayloadWork(
                state = state,
                restoreAfterRemoteDelete = restoreAfterRemoteDelete,
            )
        }
    }

    private fun enqueueSyncSnapshot(ownerId: String, state: GymUiState) {
        val updatedAtMs = System.currentTimeMillis()
        // Every item of each enabled category is enqueued, not only changed ones. All entries
        // share one timestamp and are marked not deleted.
        val entries = buildList {
            if (CloudSyncCategory.WORKOUTS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.history.map {
                    SyncOutboxEntry(CloudSyncCategory.WORKOUTS.stableId, it.id, false, updatedAtMs)
                })
            }
            if (CloudSyncCategory.WELLNESS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.journal.bodyWeightEntries.map {
                    SyncOutboxEntry(CloudSyncCategory.WELLNESS.stableId, it.id, false, updatedAtMs)
                })
                addAll(state.journal.measurementEntries.map {
                    SyncOutboxEntry(CloudSyncCategory.WELLNESS.stableId, it.id, false, updatedAtMs)
                })
            }
            if (CloudSyncCategory.PROGRESS_PHOTOS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.journal.progressPhotos.map {
                    SyncOutboxEntry(CloudSyncCategory.PROGRESS_PHOTOS.stableId, it.id, false, updatedAtMs)
                })
            }
        }
        syncOutboxStore.enqueue(ownerId, entries)
    }

}

private const val AUTOMATIC_SYNC_DEBOUNCE_MS = 30_000L
private const val AUTOMATIC_SYNC_RETRY_MS = 60_000L
