package com.torvalia.app.data

import java.time.Instant
import java.time.LocalDate

/**
 * Holds the metadata of one answer pack. validationErrors checks the manifest's own fields, and
 * both compatibilityWith overloads add checks against the app and the active model.
 */
data class AnswerPackManifest(
    val answerPackId: String,
    val contentVersion: Int,
    val requiredModelId: String,
    val requiredModelVersion: String,
    val labelsVersion: String,
    val sizeBytes: Long = 0L,
    val sha256: String = "",
    val minimumAppVersionCode: Int,
    val contractVersion: Int = 1,
    val reviewDate: String = "2099-12-31",
    val expiresAt: String? = null,
    val downloadUrl: String? = null,
    val semanticIndexVersion: String? = null,
    val embeddingModelId: String? = null,
    val embeddingModelVersion: String? = null,
    val embeddingDimension: Int? = null
) {
    /**
     * Collects every failed check instead of stopping at the first one, so an empty list means the
     * manifest is valid.
     */
    fun validationErrors(): List<String> {
        val errors = mutableListOf<String>()
        if (answerPackId.isBlank()) errors += "answerPackId is blank"
        if (contentVersion < 1) errors += "contentVersion must be positive"
        if (requiredModelId.isBlank()) errors += "requiredModelId is blank"
        if (requiredModelVersion.isBlank()) errors += "requiredModelVersion is blank"
        if (labelsVersion.isBlank()) errors += "labelsVersion is blank"
        if (sizeBytes <= 0L) errors += "sizeBytes must be positive"
        if (!SHA256_PATTERN.matches(sha256)) errors += "sha256 must be 64 hexadecimal characters"
        if (minimumAppVersionCode < 1) errors += "minimumAppVersionCode must be positive"
        if (contractVersion < 1) errors += "contractVersion must be positive"
        // The date is only parsed to prove it is well formed. Its value is not compared with the
        // current day here.
        if (runCatching { LocalDate.parse(reviewDate) }.isFailure) {
            errors += "reviewDate must be an ISO-8601 date"
        }
        if (expiresAt != null && runCatching { Instant.parse(expiresAt) }.isFailure) {
            errors += "expiresAt must be an ISO-8601 instant"
        }
        if (downloadUrl != null && !downloadUrl.startsWith("https://")) {
            errors += "downloadUrl must use HTTPS"
        }
        val semanticFields = listOf(
            semanticIndexVersion,
            embeddingModelId,
            embeddingModelVersion
        )
        // The semantic fields are all-or-nothing. If none is set, no error is added. If, for
        // example, semanticIndexVersion is set but embeddingModelId is null or blank, this check
        // fails.
        if (semanticFields.any { it != null } && semanticFields.any { it.isNullOrBlank() }) {
            errors += "semantic index metadata is incomplete"
        }
        // A dimension is only required once any semantic field is present. A dimension given
        // without those fields passes.
        if (semanticFields.any { it != null } && (embeddingDimension == null || embeddingDimension < 1)) {
            errors += "embeddingDimension must be positive when semantic index metadata exists"
        }
        return errors
    }

    /**
     * A missing expiresAt counts as not expired. Instant.parse throws on a malformed value, so run
     * validationErrors first.
     */
    fun isExpired(now: Instant = Instant.now()): Boolean =
        expiresAt?.let { Instant.parse(it).isBefore(now) } == true

    /**
     * Starts from the manifest's own validation errors, so a malformed manifest is never reported
     * as compatible.
     */
    fun compatibilityWith(
        appVersionCode: Int,
        activeModel: ModelManifest?,
        expectedContractVersion: Int = 1
    ): CompatibilityReport {
        val errors = validationErrors().toMutableList()
        // The contract version must match exactly, so a newer contract version fails just as an
        // older one does.
        if (contractVersion != expectedContractVersion) errors += "contractVersion is incompatible"
        // An app version equal to the minimum passes.
        if (appVersionCode < minimumAppVersionCode) errors += "app version is too old"
        if (activeModel == null) {
            errors += "required model is unavailable"
        } else {
            if (activeModel.modelId != requiredModelId) errors += "modelId is incompatible"
            if (activeModel.modelVersion != requiredModelVersion) errors += "modelVersion is incompatible"
            if (activeModel.labelsVersion != labelsVersion) errors += "labelsVersion is incompatible"
        }
        // The result is compatible exactly when no error was collected.
        return CompatibilityReport(errors.isEmpty(), errors)
    }

    /**
     * Applies the same checks as the overload above, but reads the label version from
     * LocalModelManifest.labelVersion.
     */
    fun compatibilityWith(
        appVersionCode: Int,
        activeModel: LocalModelManifest?,
        expectedContractVersion: Int = 1
    ): CompatibilityReport {
        val errors = validationErrors().toMutableList()
        if (contractVersion != expectedContractVersion) errors += "contractVersion is incompatible"
        if (appVersionCode < minimumAppVersionCode) errors += "app version is too old"
        if (activeModel == null) {
            errors += "required model is unavailable"
        } else {
            if (activeModel.modelId != requiredModelId) errors += "modelId is incompatible"
            if (activeModel.modelVersion != requiredModelVersion) errors += "modelVersion is incompatible"
            if (activeModel.labelVersion != labelsVersion) errors += "labelsVersion is incompatible"
        }
        return CompatibilityReport(errors.isEmpty(), errors)
    }

    companion object {
        /**
         * Regex.matches tests the whole string, so it needs exactly 64 hex digits, in either case.
         */
        private val SHA256_PATTERN = Regex("[0-9a-fA-F]{64}")
    }
}
