/*
 * Keeps a persisted queue of sync entries for each owner in private SharedPreferences, stored as a
 * JSON array under a key built from the SHA-256 hex digest of the trimmed owner ID. enqueue reads
 * the stored queue, merges in new entries and writes the result back. acknowledge drops entries up
 * to a given time. All three public methods are synchronized on the instance, so each
 * read-modify-write sequence runs without another one on this object interleaving.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

class SyncOutboxStore(context: Context) {

    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("torvalia_sync_outbox", Context.MODE_PRIVATE)

    private companion object {
        const val MAX_ENTRIES = 1_000
    }

    @Synchronized
    fun pending(ownerId: String): List<SyncOutboxEntry> {
        return decode(preferences.getString(key(ownerId), null))
    }

    @Synchronized
    fun enqueue(ownerId: String, entries: Iterable<SyncOutboxEntry>) {
        // Only entries whose category is in CloudSyncCategory.DEFAULT_IDS and whose stableId is
        // not blank are kept. associateBy keeps the last entry for each category:stableId, so an
        // incoming entry replaces a stored one even when it is older. With 1,005 distinct entries,
        // takeLast keeps the 1,000 with the latest update times.
        val merged = (pending(ownerId) + entries)
            .filter { it.category in CloudSyncCategory.DEFAULT_IDS && it.stableId.isNotBlank() }
            .associateBy { "${it.category}:${it.stableId}" }
            .values
            .sortedBy { it.updatedAtEpochMs }
            .takeLast(MAX_ENTRIES)
        preferences.edit().putString(key(ownerId), encode(merged).toString()).apply()
    }

    @Synchronized
    fun acknowledge(ownerId: String, acknowledgedAtEpochMs: Long) {
        // An entry updated exactly at the acknowledged time is removed too. When nothing is left,
        // the key is deleted instead of storing an empty array.
        val remaining = pending(ownerId).filter { it.updatedAtEpochMs > acknowledgedAtEpochMs }
        if (remaining.isEmpty()) {
            preferences.edit().remove(key(ownerId)).apply()
        } else {
            preferences.edit().putString(key(ownerId), encode(remaining).toString()).apply()
        }
    }

    /**
     * Because the ID is trimmed, " a" and "a" share one queue.
     */
    private fun key(ownerId: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(ownerId.trim().toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        return "outbox:$digest"
    }

    private fun encode(entries: Iterable<SyncOutboxEntry>): JSONArray {
        val array = JSONArray()
        entries.forEach { entry ->
            array.put(
                JSONObject()
                    .put("category", entry.category)
                    .put("stableId", entry.stableId)
                    .put("deleted", entry.deleted)
                    .put("updatedAtEpochMs", entry.updatedAtEpochMs)
            )
        }
        return array
    }

    /**
     * Malformed JSON, a missing field or a wrong type all make the whole stored value read as an
     * empty queue.
     */
    private fun decode(value: String?): List<SyncOutboxEntry> {
        return runCatching {
            if (value.isNullOrBlank()) emptyList() else {
                val array = JSONArray(value)
                List(array.length()) { index ->
                    val o = array.getJSONObject(index)
                    SyncOutboxEntry(
                        category = o.getString("category"),
                        stableId = o.getString("stableId"),
                        deleted = o.getBoolean("deleted"),
                        updatedAtEpochMs = o.getLong("updatedAtEpochMs")
                    )
                }
            }
        }.getOrDefault(emptyList())
    }
}
