/*
 * Stores, per account, a JSON-encoded queue of pending credit charges and a marker for the last
 * claimed local day, all in one private SharedPreferences file. Every public method is
 * synchronized on the store instance, so read-modify-write sequences in append and remove don't
 * interleave through the same instance. claimDayCharge and clearDayCharge work as a pair on the
 * day marker. Writes use apply, so they are visible to later reads at once and reach disk
 * asynchronously.
 */
package com.torvalia.app.data

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

class OfflineCreditLedgerStore(context: Context) {
    private val preferences =
        context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @Synchronized
    fun pending(accountId: String): List<PendingCreditCharge> =
        decode(preferences.getString(key(accountId), null))

    @Synchronized
    fun append(accountId: String, charge: PendingCreditCharge) {
        // Oldest entries are dropped past 500: with 500 stored, appending one keeps the last 500
        // and discards the first.
        val next = (pending(accountId) + charge).takeLast(MAX_PENDING)
        preferences.edit().putString(key(accountId), encode(next)).apply()
    }

    @Synchronized
    fun claimDayCharge(accountId: String, localDay: String): Boolean {
        val key = dayKey(accountId)
        // Returns false when the stored day already equals localDay, so each day can be claimed
        // once; an absent or different day is overwritten and true is returned.
        if (preferences.getString(key, null) == localDay) return false
        preferences.edit().putString(key, localDay).apply()
        return true
    }

    @Synchronized
    fun clearDayCharge(accountId: String, localDay: String) {
        val key = dayKey(accountId)
        // Removes the marker only if it still holds this day, so clearing an older day leaves a
        // newer claim in place.
        if (preferences.getString(key, null) == localDay) {
            preferences.edit().remove(key).apply()
        }
    }

    @Synchronized
    fun remove(accountId: String, ids: Set<String>) {
        if (ids.isEmpty()) return
        val next = pending(accountId).filterNot { it.id in ids }
        // An empty result deletes the key instead of storing an empty array; decode reads both as
        // no charges.
        if (next.isEmpty()) {
            preferences.edit().remove(key(accountId)).apply()
        } else {
            preferences.edit().putString(key(accountId), encode(next)).apply()
        }
    }

    @Synchronized
    fun clear(accountId: String) {
        preferences.edit().remove(key(accountId)).apply()
    }

    @Synchronized
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    private fun key(accountId: String): String = "charges_$accountId"

    private fun dayKey(accountId: String): String = "day_charge_$accountId"

    private fun encode(charges: List<PendingCreditCharge>): String {
        val array = JSONArray()
        charges.forEach { charge ->
            array.put(
                JSONObject()
                    .put("id", charge.id)
                    .put("kind", charge.kind)
                    .put("createdAt", charge.createdAt)
                    .put("amountRials", charge.amountRials),
            )
        }
        return array.toString()
    }

    private fun decode(raw: String?): List<PendingCreditCharge> {
        // Null, blank or unparsable JSON all yield an empty list through getOrDefault, so the next
        // append overwrites an unreadable entry.
        if (raw.isNullOrBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    val kind = item.optString("kind")
                    // Entries are skipped one by one when kind is neither "day" nor "exercise", id
                    // is blank or createdAt is not positive; negative amounts are clamped to zero.
                    if (kind !in setOf("day", "exercise")) continue
                    val id = item.optString("id")
                    val createdAt = item.optLong("createdAt")
                    if (id.isBlank() || createdAt <= 0) continue
                    add(
                        PendingCreditCharge(
                            id = id,
                            kind = kind,
                            createdAt = createdAt,
                            amountRials = item.optLong("amountRials").coerceAtLeast(0L),
                        ),
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val NAME = "pose_gym_offline_credit_ledger"
        const val MAX_PENDING = 500
    }
}
