package com.torvalia.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class ShopCatalogStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun load(): ShopCatalogSnapshot {
        return ShopCatalogSnapshot(
            billing = preferences.getString(KEY_BILLING, null)?.let(::decodeBilling),
            billingSyncedAt = preferences.getLong(KEY_BILLING_SYNCED_AT, 0L).takeIf { it > 0 },
            coaches = preferences.getString(KEY_COACHES, null)?.let(::decodeCoaches).orEmpty(),
            coachesSyncedAt = preferences.getLong(KEY_COACHES_SYNCED_AT, 0L).takeIf { it > 0 },
            coachDetails = decodeDetails(preferences.getString(KEY_DETAILS, null)),
        )
    }

    fun saveBilling(billing: TorvaLiaBilling, syncedAt: Long) {
        preferences.edit()
            .putString(KEY_BILLING, encodeBilling(billing).toString())
            .putLong(KEY_BILLING_SYNCED_AT, syncedAt)
            .apply()
    }

    fun saveCoaches(coaches: List<TorvaLiaPublicCoach>, syncedAt: Long) {
        preferences.edit()
            .putString(KEY_COACHES, encodeCoaches(coaches).toString())
            .putLong(KEY_COACHES_SYNCED_AT, syncedAt)
            .apply()
    }

    fun saveCoachDetail(detail: TorvaLiaCoachPublicDetail) {
        val values = runCatching {
            // A missing or unparseable stored map starts over as empty, so a corrupt value is
            // discarded and replaced by just this detail.
            JSONObject(preferences.getString(KEY_DETAILS, null) ?: "{}")
        }.getOrDefault(JSONObject())
        // Keyed by coach id, so a newer detail for the same coach replaces the old one.
        values.put(detail.coach.id, encodeCoachDetail(detail))
        preferences.edit().putString(KEY_DETAILS, values.toString()).apply()
    }

    fun coachDetail(coachId: String): TorvaLiaCoachPublicDetail? {
        return decodeDetails(preferences.getString(KEY_DETAILS, null))[coachId]
    }

    private fun decodeBilling(value: String): TorvaLiaBilling? {
        return runCatching { JSONObject(value).toBillingSnapshot() }.getOrNull()
    }

    private fun decodeCoaches(value: String): List<TorvaLiaPublicCoach> {
        // Entries that are not objects are skipped, but any exception while decoding drops the
        // whole list to empty.
        return runCatching {
            val array = JSONArray(value)
            buildList {
                for (index in 0 until array.length()) {
                    array.optJSONObject(index)?.let { add(it.toPublicCoachSnapshot()) }
                }
            }
        }.getOrDefault(emptyList())
    }

    private fun decodeDetails(value: String?): Map<String, TorvaLiaCoachPublicDetail> {
        // Any failure yields an empty map, and entries that decode to null are left out.
        return runCatching {
            val values = JSONObject(value ?: "{}")
            buildMap {
                val keys = values.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    values.optJSONObject(key)?.toCoachDetailSnapshot()?.let { put(key, it) }
                }
            }
        }.getOrDefault(emptyMap())
    }

    private companion object {
        const val NAME = "torvalia_shop_catalog"
        const val KEY_BILLING = "billing"
        const val KEY_BILLING_SYNCED_AT = "billing_synced_at"
        const val KEY_COACHES = "coaches"
        const val KEY_COACHES_SYNCED_AT = "coaches_synced_at"
        const val KEY_DETAILS = "coach_details"
    }
}
