package com.torvalia.app.data

import java.io.File

/**
 * Checks a downloaded model file against the signature in its manifest.
 */
fun interface LocalModelSignatureVerifier {
    fun verify(manifest: LocalModelManifest, file: File): Boolean
}
