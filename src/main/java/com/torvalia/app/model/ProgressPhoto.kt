/*
 * A progress photo records when it was taken and imported, its angle, file, note and sharing
 * policy.
 */
package com.torvalia.app.model

import java.util.UUID

data class ProgressPhoto(
    val id: String = UUID.randomUUID().toString(),
    val takenAtEpochMs: Long,
    val importedAtEpochMs: Long,
    val angle: ProgressPhotoAngle,
    val fileName: String,
    val note: String? = null,
    val sharing: SharePolicy = SharePolicy(),
) {
    init {
        require(id.isNotBlank())
        require(takenAtEpochMs > 0)
        require(importedAtEpochMs > 0)
        // Only letters, digits, "_" or "-" followed by ".jpg" pass, so "front_01.jpg" passes and
        // "a/b.jpg" fails.
        require(fileName.matches(Regex("[A-Za-z0-9_-]+\\.jpg")))
        // A blank note passes whatever its length.
        require(note == null || note.isBlank() || note.length <= 240)
    }
}
