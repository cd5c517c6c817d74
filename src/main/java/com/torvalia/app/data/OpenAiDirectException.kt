/*
 * Carries HTTP and server error details, while its message is the userMessage resolved by
 * AppErrorCatalog.forServerCode from code, status and fallback text.
 */
package com.torvalia.app.data

class OpenAiDirectException(
    message: String,
    val httpStatus: Int? = null,
    val errorCode: String? = null,
    val requestId: String? = null,
    val retryAfterSeconds: Long? = null,
) : Exception(AppErrorCatalog.forServerCode(errorCode, httpStatus, message).userMessage)
