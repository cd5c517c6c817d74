package com.torvalia.app.data

/**
 * The defaults describe no installed model and no download in progress.
 */
data class LocalAiModelState(
    val status: LocalAiModelDownloadStatus = LocalAiModelDownloadStatus.NOT_INSTALLED,
    val installedModelVersion: String? = null,
    val installedLabelVersion: String? = null,
    val installedTokenizerVersion: String? = null,
    val availableModelVersion: String? = null,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val lastCheckedAt: Long? = null,
)
