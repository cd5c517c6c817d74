/*
 * Describes the model delivery manifest and carries it through JSON. fromJson reads both the
 * served form and the copy the repository keeps as its active pointer, and toJson writes that copy
 * back. compatibilityErrors checks every identity field against the LocalAiContractCatalog
 * constants and the running app version. It returns codes rather than throwing, so one manifest
 * can report several problems at once.
 */
package com.torvalia.app.data

import org.json.JSONObject

/**
 * Delivery manifest of the downloadable ParsBERT model, as served by the model endpoint and kept
 * beside the active model file.
 */
data class LocalModelManifest(
    val modelId: String,
    val modelVersion: String,
    val language: String,
    val tokenizerVersion: String,
    val labelVersion: String,
    val minimumAppVersion: String,
    val contractVersion: Int,
    val fileSizeBytes: Long,
    val sha256: String,
    val url: String,
    val signature: String? = null,
) {
    /**
     * An empty list means this app version can download and load the model. Codes are the ones
     * AppErrorCatalog.forLocalModelCode maps.
     */
    fun compatibilityErrors(appVersion: String): List<String> = buildList {
        // The checks are independent and not short-circuited. A wrong id and a wrong language
        // together yield two codes, in this fixed order.
        if (modelId != LocalAiContractCatalog.PARSBERT_INTENT_MODEL_ID) add("model_id_mismatch")
        if (modelVersion != LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION) add("model_not_approved")
        if (language != LocalAiContractCatalog.PARSBERT_SUPPORTED_LANGUAGE) add("language_incompatible")
        if (tokenizerVersion != LocalAiContractCatalog.PARSBERT_TOKENIZER_VERSION) add("tokenizer_version_mismatch")
        if (labelVersion != LocalAiContractCatalog.PARSBERT_LABELS_VERSION) add("label_version_mismatch")
        if (contractVersion != LocalAiContractCatalog.CURRENT_CONTRACT_VERSION) add("contract_version_mismatch")
        // Example: app "1.9" against minimum "1.10" compares 9 with 10, gives a negative result
        // and adds app_version_too_old. The fromJson default minimum "0" never triggers this code.
        if (compareVersions(appVersion, minimumAppVersion) < 0) add("app_version_too_old")
        // model_invalid is added once, even when size, hash and url all fail. Only https URLs
        // pass.
        if (fileSizeBytes <= 0L || !sha256.matches(SHA256_PATTERN) || !url.startsWith("https://")) {
            add("model_invalid")
        }
    }

    /**
     * A missing signature is written as JSON null, so fromJson's isNull check reads it back as
     * null instead of the string "null".
     */
    fun toJson(): JSONObject = JSONObject()
        .put("modelId", modelId)
        .put("modelVersion", modelVersion)
        .put("language", language)
        .put("tokenizerVersion", tokenizerVersion)
        .put("labelVersion", labelVersion)
        .put("minimumAppVersion", minimumAppVersion)
        .put("contractVersion", contractVersion)
        .put("fileSizeBytes", fileSizeBytes)
        .put("sha256", sha256)
        .put("url", url)
        .put("signature", signature ?: JSONObject.NULL)

    companion object {
        // matches needs the whole string, so exactly 64 hex characters in either case pass.
        private val SHA256_PATTERN = Regex("[0-9a-fA-F]{64}")

        /**
         * Missing required fields throw JSONException; a null or blank signature reads as null.
         */
        fun fromJson(json: JSONObject): LocalModelManifest = LocalModelManifest(
            modelId = json.getString("modelId"),
            modelVersion = json.getString("modelVersion"),
            language = json.getString("language"),
            tokenizerVersion = json.getString("tokenizerVersion"),
            labelVersion = json.getString("labelVersion"),
            minimumAppVersion = json.optString("minimumAppVersion", "0"),
            contractVersion = json.optInt("contractVersion", 1),
            fileSizeBytes = json.getLong("fileSizeBytes"),
            sha256 = json.getString("sha256"),
            url = json.getString("url"),
            signature = json.optString("signature", "").takeIf { !json.isNull("signature") && it.isNotBlank() },
        )

        // Dotted numeric versions compare part by part, so "1.10" is newer than "1.9".
        private fun compareVersions(left: String, right: String): Int {
            // Parts that are not integers, such as "beta", count as 0.
            val a = left.split('.').map { it.toIntOrNull() ?: 0 }
            val b = right.split('.').map { it.toIntOrNull() ?: 0 }
            // A shorter version is padded with zeros, so "1.0" and "1" compare equal.
            for (index in 0 until maxOf(a.size, b.size)) {
                val difference = a.getOrElse(index) { 0 }.compareTo(b.getOrElse(index) { 0 })
                if (difference != 0) return difference
            }
            return 0
        }
    }
}
