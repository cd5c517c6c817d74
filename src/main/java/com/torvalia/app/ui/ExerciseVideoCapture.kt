/*
 * Describes one finished exercise recording, with rep times in milliseconds after its start.
 */
package com.torvalia.app.ui

import java.io.File

data class ExerciseVideoCapture(
    val file: File,
    val exerciseTitle: String,
    val startedAtEpochMs: Long,
    val repOffsetsMs: List<Long> = emptyList()
)
