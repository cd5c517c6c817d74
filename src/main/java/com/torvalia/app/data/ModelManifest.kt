/*
 * Describes a downloadable model and checks whether it can be used. validationErrors collects
 * field-level problems as readable messages. compatibilityWith starts from those messages and adds
 * mismatches against the app version code and the expected model, tokenizer, labels and contract
 * versions. It returns a CompatibilityReport that counts as compatible only when no message was
 * produced.
 */
package com.torvalia.app.data

import kotlin.text.Regex

data class ModelManifest(
    val modelId: String,
    val modelVersion: String,
    val format: ModelFormat,
    val sizeBytes: Long,
    val sha256: String,
    val tokenizerVersion: String,
    val labelsVersion: String,
    val minimumAppVersionCode: Int,
    val maximumSequenceLength: Int,
    val contractVersion: Int = 1,
    val downloadUrl: String? = null,
) {
    fun validationErrors(): List<String> = buildList {
        if (modelId.isBlank()) add("modelId is blank")
        if (modelVersion.isBlank()) add("modelVersion is blank")
        if (sizeBytes <= 0L) add("sizeBytes must be positive")
        if (!sha256.matches(SHA256_PATTERN)) add("sha256 must be 64 hexadecimal characters")
        if (tokenizerVersion.isBlank()) add("tokenizerVersion is blank")
        if (labelsVersion.isBlank()) add("labelsVersion is blank")
        if (minimumAppVersionCode < 1) add("minimumAppVersionCode must be positive")
        // Lengths outside 1..512, for example 0 or 1024, are rejected.
        if (maximumSequenceLength !in 1..512) add("maximumSequenceLength must be between 1 and 512")
        if (contractVersion < 1) add("contractVersion must be positive")
        // A null URL is allowed; otherwise only the scheme prefix is checked.
        if (downloadUrl != null && !downloadUrl.startsWith("https://")) {
            add("downloadUrl must use HTTPS")
        }
    }

    /**
     * expectedModelId defaults to the manifest's own id, so the id check passes unless the caller
     * supplies a different id.
     */
    fun compatibilityWith(
        appVersionCode: Int,
        expectedModelId: String = modelId,
        expectedTokenizerVersion: String,
        expectedLabelsVersion: String,
        expectedContractVersion: Int = 1,
    ): CompatibilityReport {
        // Because it starts from validationErrors, a malformed manifest is never reported
        // compatible, even when every expected value matches.
        val errors = validationErrors().toMutableList()
        if (contractVersion != expectedContractVersion) {
            errors += "contractVersion is incompatible"
        }
        if (modelId != expectedModelId) errors += "modelId is incompatible"
        // App code 41 with a minimum of 42 is reported as too old; equal codes pass.
        if (appVersionCode < minimumAppVersionCode) errors += "app version is too old"
        if (tokenizerVersion != expectedTokenizerVersion) {
            errors += "tokenizerVersion is incompatible"
        }
        if (labelsVersion != expectedLabelsVersion) errors += "labelsVersion is incompatible"
        return CompatibilityReport(errors.isEmpty(), errors)
    }

    companion object {
        private val SHA256_PATTERN = Regex("[0-9a-fA-F]{64}")
    }
}
