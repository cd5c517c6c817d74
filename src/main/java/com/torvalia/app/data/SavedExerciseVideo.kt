/*
 * Carries a recorded exercise video's identity, title, creation time, file and rep offsets in
 * milliseconds, with a custom string form.
 */
package com.torvalia.app.data

import java.io.File

data class SavedExerciseVideo(
    val id: String,
    val exerciseTitle: String,
    val createdAtEpochMs: Long,
    val file: File,
    val repOffsetsMs: List<Long> = emptyList(),
) {
    override fun toString(): String =
        "SavedExerciseVideo(id=$id, exerciseTitle=$exerciseTitle, createdAtEpochMs=$createdAtEpochMs, file=$file$repOffsetsMs)"
}
