/*
 * States a local model download can report, including pause and failure.
 */
package com.torvalia.app.data

enum class LocalAiModelDownloadStatus {
    NOT_INSTALLED,
    QUEUED,
    WAITING_FOR_NETWORK,
    DOWNLOADING,
    VERIFYING,
    ACTIVATING,
    READY,
    PAUSED_LOW_STORAGE,
    FAILED,
}
