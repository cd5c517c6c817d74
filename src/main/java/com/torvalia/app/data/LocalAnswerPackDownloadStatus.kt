/*
 * Lists the states an answer-pack download can report.
 */
package com.torvalia.app.data

enum class LocalAnswerPackDownloadStatus {
    UNAVAILABLE,
    BUNDLED,
    READY,
    QUEUED,
    DOWNLOADING,
    VERIFYING,
    FAILED
}
