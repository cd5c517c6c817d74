/*
 * Pairs a local model manifest with the file holding the model.
 */
package com.torvalia.app.data

import java.io.File

data class InstalledLocalModel(
    val manifest: LocalModelManifest,
    val file: File,
)
