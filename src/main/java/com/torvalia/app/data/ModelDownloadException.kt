/*
 * An IOException for model download failures, carrying an error code plus retryable and
 * low-storage flags.
 */
package com.torvalia.app.data

import java.io.IOException

class ModelDownloadException(
    val code: String,
    val retryable: Boolean,
    val lowStorage: Boolean = false,
    cause: Throwable? = null,
) : IOException(code, cause)
