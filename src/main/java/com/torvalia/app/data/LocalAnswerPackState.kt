/*
 * Holds download status, pack id, content version and error code, defaulting to UNAVAILABLE with
 * nulls.
 */
package com.torvalia.app.data

data class LocalAnswerPackState(
    val status: LocalAnswerPackDownloadStatus = LocalAnswerPackDownloadStatus.UNAVAILABLE,
    val answerPackId: String? = null,
    val contentVersion: Int? = null,
    val errorCode: String? = null
)
