package com.torvalia.app.ui

import android.net.Uri

import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle

internal fun GymViewModel.importProgressPhotoAttempt(
    uri: Uri,
    angle: ProgressPhotoAngle,
    note: String
): Result<ProgressPhoto> {
    // Any Throwable from the import is returned as a failure. The import time is read from the
    // system clock at this call.
    return try {
        Result.success(
            progressPhotoStore.importPhoto(
                sourceUri = uri,
                angle = angle,
                importedAtEpochMs = System.currentTimeMillis(),
                note = normalizedNote(note)
            )
        )
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
