/*
 * Value record of one pending sync change: category, stable id, deletion flag, update time in
 * epoch milliseconds.
 */
package com.torvalia.app.data

data class SyncOutboxEntry(
    val category: String,
    val stableId: String,
    val deleted: Boolean,
    val updatedAtEpochMs: Long
)
