/*
 * Builds the account sync JSON from the current UI state, the stored bytes of progress photos and
 * the outbox operations still pending for the signed-in account, then passes all of it to the data
 * exporter together with the chosen sync categories.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaDataExporter
import org.json.JSONObject

fun GymViewModel.buildAccountSyncPayload(
        state: GymUiState,
        restoreAfterRemoteDelete: Boolean
    ): JSONObject {
        // Photos for which the store returns no bytes are dropped, so only photos with content are
        // sent.
        val photoBytes = state.journal.progressPhotos.mapNotNull { photo ->
            progressPhotoStore.bytesFor(photo)?.let { bytes -> photo to bytes }
        }
        val session = accountClient.getSavedSession()
        // With no saved session or account id, the outbox list falls back to empty.
        val pendingOperations = session?.account?.id?.let { userId ->
            syncOutboxStore.pending(userId)
        }.orEmpty()
        return TorvaLiaDataExporter.createSyncPayload(
            history = state.history,
            journal = state.journal,
            foodWaterLog = state.foodWaterLog,
            fitnessProfile = state.fitnessProfile,
            progressPhotos = photoBytes,
            restoreAfterRemoteDelete = restoreAfterRemoteDelete,
            syncCategories = state.settings.cloudSyncCategories,
            syncOutbox = pendingOperations
        )
    }
