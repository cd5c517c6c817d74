/*
 * Checks a model file against its manifest in order of size, SHA-256 and optional signature,
 * returning null on success or a failure code.
 */
package com.torvalia.app.data

import java.io.File
import java.util.Locale

object LocalAiModelArtifactVerifier {
    fun verify(
        manifest: LocalModelManifest,
        file: File,
        signatureVerifier: LocalModelSignatureVerifier? = LocalModelSignatureVerification.verifier,
    ): String? {
        if (!file.isFile || file.length() != manifest.fileSizeBytes) return "file_size_mismatch"
        if (sha256File(file) != manifest.sha256.lowercase(Locale.US)) return "sha256_mismatch"
        return when {
            // Unsigned manifests pass on size and hash alone.
            manifest.signature == null -> null
            signatureVerifier == null -> "signature_verifier_unavailable"
            // A verifier that throws yields signature_invalid instead of propagating.
            runCatching { signatureVerifier.verify(manifest, file) }.getOrDefault(false) -> null
            else -> "signature_invalid"
        }
    }

    fun sha256(file: File): String = sha256File(file)
}
