/*
 * Derives a token count from a response's usage object, returning 0 when there is none.
 */
@file:JvmName("OpenAiUsageStoreKt")

package com.torvalia.app.data

import org.json.JSONObject

fun JSONObject.reportedTokenCount(): Long {
    val usage = optJSONObject("usage") ?: return 0L
    return tokenUsageTotal(
        reportedTotal = usage.optLong("total_tokens", -1L),
        inputTokens = usage.optLong("input_tokens", 0L),
        outputTokens = usage.optLong("output_tokens", 0L),
    )
}

/**
 * Any total_tokens of 0 or more is used as is; only when it is missing (default -1) is the sum
 * taken, e.g. input 120 and output 30 give 150, with negatives clamped to zero.
 */
fun tokenUsageTotal(reportedTotal: Long, inputTokens: Long, outputTokens: Long): Long =
    if (reportedTotal >= 0L) {
        reportedTotal
    } else {
        safeTokenSum(inputTokens.coerceAtLeast(0L), outputTokens.coerceAtLeast(0L))
    }

/**
 * Caps at Long.MAX_VALUE instead of overflowing, for non-negative arguments.
 */
fun safeTokenSum(first: Long, second: Long): Long =
    if (Long.MAX_VALUE - first < second) Long.MAX_VALUE else first + second
