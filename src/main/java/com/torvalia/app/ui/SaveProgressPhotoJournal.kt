/*
 * Saves the wellness journal, confirms the photo reads back from the store, then prunes photo
 * files the journal does not list; any throw becomes a failed Result.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.WellnessJournal

internal fun GymViewModel.saveProgressPhotoJournal(
    wellness: WellnessJournal,
    photo: ProgressPhoto
): Result<Unit> {
    return try {
        wellnessStore.save(wellness)
        val saved = wellnessStore.load()
        if (saved.progressPhotos.none { it.id == photo.id }) {
            error("Saved progress photo metadata could not be read back")
        }
        // This step runs only after the read-back check passes, so a failed save deletes no files.
        progressPhotoStore.pruneOrphanedFiles(wellness.progressPhotos)
        Result.success(Unit)
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
