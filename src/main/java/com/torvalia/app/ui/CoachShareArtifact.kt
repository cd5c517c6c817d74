/*
 * Pairs the share text with the photo files that go with it.
 */
package com.torvalia.app.ui

import java.io.File

internal data class CoachShareArtifact(
    val text: String,
    val photoFiles: List<File>,
)
