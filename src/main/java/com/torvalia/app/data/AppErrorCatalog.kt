/*
 * Turns failures into AppError values with a stable AppErrorCode. Server failures go through
 * forServerCode, which first matches the normalized machine code and falls back to
 * serverCodeForStatus for unknown codes. Local model failures go through forLocalModelCode, which
 * matches keywords in the code text. fromThrowable picks one of these paths by exception type, and
 * userMessage just returns the message of that result.
 */
package com.torvalia.app.data

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Maps raw server / local-runtime failures onto the stable [AppErrorCode] taxonomy.
 *
 * The server returns a machine code (e.g. `rate_limited`, `openai_http_error`); we
 * translate that code (and the HTTP status as a fallback) into one of the app's
 * stable codes.
 */
object AppErrorCatalog {

    /**
     * The code is trimmed and lowercased before matching, so " Rate_Limited " maps to
     * RATE_LIMITED; only an exact match counts, and "openai_http_error" defers to the HTTP status
     * without passing the raw message.
     */
    fun forServerCode(errorCode: String?, httpStatus: Int? = null, rawMessage: String? = null): AppError {
        val normalized = errorCode?.trim()?.lowercase().orEmpty()
        val code = when (normalized) {
            "server_not_configured",
            "server_api_key_missing" -> AppErrorCode.SERVER_API_KEY_PROBLEM
            "user_unauthorized", "unauthorized" -> AppErrorCode.AUTH_EXPIRED
            "rate_limited" -> AppErrorCode.RATE_LIMITED
            "provider_quota", "openai_quota_exceeded" -> AppErrorCode.PROVIDER_QUOTA
            "openai_http_error" -> serverCodeForStatus(httpStatus)
            "service_unavailable" -> AppErrorCode.SERVER_UNAVAILABLE
            "invalid_request" -> AppErrorCode.SERVER_REQUEST_REJECTED
            "payload_too_large" -> AppErrorCode.MESSAGE_TOO_LONG
            "upstream_timeout", "timeout" -> AppErrorCode.SERVER_TIMEOUT
            "invalid_response" -> AppErrorCode.INVALID_SERVER_RESPONSE
            "maintenance", "server_maintenance" -> AppErrorCode.SERVER_MAINTENANCE
            "sync_conflict" -> AppErrorCode.SYNC_CONFLICT
            "not_authorized", "forbidden" -> AppErrorCode.NOT_AUTHORIZED
            "session_expired" -> AppErrorCode.AUTH_EXPIRED
            "credit_balance_exhausted" -> AppErrorCode.INSUFFICIENT_CREDIT
            "network_error" -> AppErrorCode.NO_INTERNET
            // Direct-OpenAI codes.
            "openai_authentication" -> AppErrorCode.SERVER_API_KEY_PROBLEM
            "openai_rate_limited" -> AppErrorCode.RATE_LIMITED
            "openai_forbidden" -> AppErrorCode.NOT_AUTHORIZED
            "openai_invalid_input" -> AppErrorCode.SERVER_REQUEST_REJECTED
            "openai_server_error" -> AppErrorCode.SERVER_UNAVAILABLE
            "openai_network_failure" -> AppErrorCode.SERVER_UNAVAILABLE
            "invalid_openai_response" -> AppErrorCode.INVALID_SERVER_RESPONSE
            "assistant_unavailable" -> AppErrorCode.SERVER_UNAVAILABLE
            "assistant_request_invalid" -> AppErrorCode.SERVER_REQUEST_REJECTED
            "assistant_schema_invalid", "assistant_tools_invalid" -> AppErrorCode.SERVER_REQUEST_REJECTED
            "server_api_key_invalid" -> AppErrorCode.SERVER_API_KEY_PROBLEM
            "openai_unavailable" -> AppErrorCode.SERVER_UNAVAILABLE
            "openai_request_rejected" -> AppErrorCode.SERVER_REQUEST_REJECTED
            else -> serverCodeForStatus(httpStatus, rawMessage)
        }
        // The technical reason prefers the normalized code, then the status, then a constant: a
        // null code with status 503 gives "http_503", and with no status it gives "server_error".
        return AppError(code, technicalReason = normalized.takeIf { it.isNotBlank() } ?: httpStatus?.let { "http_$it" } ?: "server_error")
    }

    /**
     * Status codes are checked before any message text; a null status or one not listed, such as
     * 400, goes on to the message checks.
     */
    private fun serverCodeForStatus(status: Int?, rawMessage: String? = null): AppErrorCode = when (status) {
        401 -> AppErrorCode.AUTH_EXPIRED
        402 -> AppErrorCode.INSUFFICIENT_CREDIT
        403 -> AppErrorCode.NOT_AUTHORIZED
        408 -> AppErrorCode.SERVER_TIMEOUT
        409 -> AppErrorCode.SYNC_CONFLICT
        413 -> AppErrorCode.MESSAGE_TOO_LONG
        429 -> AppErrorCode.RATE_LIMITED
        in 500..599 -> AppErrorCode.SERVER_UNAVAILABLE
        else -> when {
            // These checks run in order and the first matching substring wins; a raw message
            // containing none of them, or a null message, gives SERVER_UNAVAILABLE.
            rawMessage != null && (rawMessage.contains("\u0646\u0634\u0627\u0646\u06cc") || rawMessage.contains("\u062a\u0646\u0638\u06cc\u0645")) ->
                AppErrorCode.SERVICE_NOT_CONFIGURED
            rawMessage != null && rawMessage.contains("\u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628") -> AppErrorCode.AUTH_EXPIRED
            rawMessage != null && (rawMessage.contains("\u0627\u06cc\u0646\u062a\u0631\u0646\u062a") || rawMessage.contains("\u0627\u0631\u062a\u0628\u0627\u0637")) ->
                AppErrorCode.NO_INTERNET
            else -> AppErrorCode.SERVER_UNAVAILABLE
        }
    }

    /**
     * Matching is by substring in a fixed order, so the first rule that fits wins:
     * "model_id_sha256" gives MODEL_CHECKSUM_FAILED rather than MODEL_INCOMPATIBLE, and
     * "answer_pack_labels" gives LABEL_VERSION_MISMATCH.
     */
    fun forLocalModelCode(code: String?, cause: Throwable? = null): AppError {
        val normalized = code?.trim()?.lowercase().orEmpty()
        val errorCode = when {
            // Only the exact text "low_storage" matches here; a longer code containing it falls
            // through to the substring rules.
            normalized == "low_storage" -> AppErrorCode.LOW_STORAGE
            normalized.contains("sha256") || normalized.contains("checksum") -> AppErrorCode.MODEL_CHECKSUM_FAILED
            normalized.contains("signature") -> AppErrorCode.MODEL_CHECKSUM_FAILED
            normalized.contains("tokenizer") -> AppErrorCode.TOKENIZER_MISSING
            normalized.contains("label_version") || normalized.contains("labels") -> AppErrorCode.LABEL_VERSION_MISMATCH
            normalized.contains("model_id") ||
                normalized.contains("language_incompatible") ||
                normalized.contains("app_version") ||
                normalized.contains("model_not_approved") -> AppErrorCode.MODEL_INCOMPATIBLE
            normalized.contains("low_memory") || normalized.contains("out_of_memory") -> AppErrorCode.LOW_MEMORY
            normalized.contains("answer_pack") -> AppErrorCode.ANSWER_PACK_INVALID
            normalized.contains("model_invalid") || normalized.contains("corrupt") -> AppErrorCode.MODEL_CORRUPTED
            // A code naming both loading and inference is reported as loading, because this rule
            // comes first.
            normalized.contains("loading") -> AppErrorCode.LOCAL_MODEL_LOADING
            normalized.contains("inference") -> AppErrorCode.LOCAL_INFERENCE_FAILED
            else -> AppErrorCode.LOCAL_MODEL_UNAVAILABLE
        }
        // A null or blank code gives LOCAL_MODEL_UNAVAILABLE with an empty technical reason,
        // unlike forServerCode, which never leaves the reason empty.
        return AppError(errorCode, technicalReason = normalized, cause = cause)
    }

    /** Best-effort mapping for an arbitrary throwable (network/IO failures). */
    fun fromThrowable(error: Throwable): AppError = when (error) {
        is OpenAiDirectException -> forServerCode(error.errorCode, error.httpStatus, error.message).copy(cause = error)
        is TorvaLiaAccountException -> forServerCode(null, error.httpStatus, error.message).copy(cause = error)
        is ModelDownloadException -> forLocalModelCode(error.code, error)
        is ParsBertClassifierException -> forLocalModelCode(error.code, error)
        is SocketTimeoutException -> AppError(AppErrorCode.SERVER_TIMEOUT, cause = error)
        is UnknownHostException, is IOException -> AppError(AppErrorCode.NO_INTERNET, cause = error)
        else -> AppError(AppErrorCode.SERVER_UNAVAILABLE, technicalReason = error.javaClass.simpleName, cause = error)
    }

    /**
     * Goes through the same mapping as fromThrowable, so the order of its type checks decides the
     * message: a SocketTimeoutException reports a timeout because it is tested before the broader
     * IOException branch.
     */
    fun userMessage(error: Throwable): String = fromThrowable(error).userMessage
}
