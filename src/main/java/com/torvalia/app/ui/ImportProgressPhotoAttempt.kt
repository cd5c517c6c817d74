package com.torvalia.app.ui

import android.net.Uri

import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle

internal fun GymViewModel.importProgressPhotoAttempt(
    uri: Uri,
    angle: ProgressPhotoAngle,
    note: String
): Result<ProgressPhoto> {
    // Any Throwable from the import is returned as a failure. The store reads the import time
    // from the system clock.
    return try {
        Result.success(
            progressPhotoStore.importPhoto(
                uri = uri,
                angle = angle,
                note = normalizedNote(note)
            )
        )
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
