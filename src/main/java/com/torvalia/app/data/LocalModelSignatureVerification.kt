package com.torvalia.app.data

/**
 * Process-wide verifier used for signed model manifests. Until one is set, a signed model fails
 * with signature_verifier_unavailable.
 */
object LocalModelSignatureVerification {
    @Volatile
    private var current: LocalModelSignatureVerifier? = null

    val verifier: LocalModelSignatureVerifier?
        get() = current

    fun setVerifier(verifier: LocalModelSignatureVerifier) {
        current = verifier
    }
}
