package com.torvalia.app.data

/**
 * The structured error model used across the app.
 *
 * Failures are expressed as an [AppError] built by [AppErrorCatalog], carrying a stable
 * [AppErrorCode], an optional technical reason and the original cause.
 */
data class AppError(
    val code: AppErrorCode,
    /** Optional detail such as the normalized server error code. */
    val technicalReason: String? = null,
    val cause: Throwable? = null,
) {
    /** The user-facing message for [code]. */
    val userMessage: String get() = code.userMessage
}
