/*
 * Carries a failure code, which is also the message, and whether retrying may help.
 */
package com.torvalia.app.data

import java.io.IOException

internal class AnswerPackDownloadException(
    val code: String,
    val retryable: Boolean,
    cause: Throwable? = null
) : IOException(code, cause)
