package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.data.WellnessJournalStore
import com.torvalia.app.model.WellnessJournal
import java.io.File

class GymViewModel(application: Application) : AndroidViewModel(application) {

    internal val wellnessStore = WellnessJournalStore(application)
    internal val progressPhotoStore = ProgressPhotoFileStore(application.filesDir)

    // Expired share copies go first, then files no longer referenced by the loaded journal.
    private fun loadPrivateJournal(): WellnessJournal {
        progressPhotoStore.pruneExpiredCoachShareCopies()
        return wellnessStore.load().also { journal ->
            progressPhotoStore.pruneOrphanedFiles(journal.progressPhotos)
        }
    }

    /**
     * Null, empty or whitespace-only input becomes null; otherwise the trimmed text is returned,
     * e.g. "  sore knee " becomes "sore knee".
     */
    internal fun normalizedNote(value: String?) = value?.trim()?.takeIf(String::isNotEmpty)

    // Deletes the plain files in the directory, then the directory itself once it is empty.
    internal fun clearFiles(directory: File) {
        if (!directory.isDirectory) return
        directory.listFiles()?.forEach { file -> if (file.isFile) file.delete() }
        // Subdirectories are never deleted, so a directory holding one stays. A null listing also
        // counts as empty here.
        if (directory.listFiles().isNullOrEmpty()) directory.delete()
    }

    private companion object
}
