/*
 * Caches the shop's billing prices, public coach list and per-coach detail pages as JSON strings
 * in a private SharedPreferences file, so a ShopCatalogSnapshot can be rebuilt from local data.
 * ShopCatalogStore writes each part through the encode functions below and reads it back through
 * the matching JSONObject extension decoders, which clamp numbers into valid ranges and fill
 * defaults for missing fields. Billing and coaches each carry a sync timestamp saved in the same
 * edit, while coach details share one JSON object keyed by coach id. Stored JSON that fails to
 * parse yields a null or empty part instead of an exception.
 */
package com.torvalia.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class ShopCatalogStore(context: Context) {
    /**
     * Using applicationContext keeps the store from holding a reference to a shorter-lived
     * context.
     */
    private val preferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Timestamps stored as 0 or absent come back as null, so callers can tell an unsynced part
     * from a real time; each JSON part decodes on its own, so one corrupt key does not blank the
     * others.
     */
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
        // Payload and timestamp go into one editor so they are applied together; apply() updates
        // the in-memory preferences at once and writes to disk in the background.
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
        // Read-modify-write of the whole details object: if the stored string fails to parse, a
        // fresh empty object is used and every previously cached detail is dropped on save.
        val values = runCatching {
            JSONObject(preferences.getString(KEY_DETAILS, null) ?: "{}")
        }.getOrDefault(JSONObject())
        // Keyed by the coach id, so saving the same coach again replaces its earlier entry.
        values.put(detail.coach.id, encodeCoachDetail(detail))
        preferences.edit().putString(KEY_DETAILS, values.toString()).apply()
    }

    fun coachDetail(coachId: String): TorvaLiaCoachPublicDetail? {
        // Decodes the entire details map on every call and then picks one entry; an unknown id or
        // an unparseable store gives null.
        return decodeDetails(preferences.getString(KEY_DETAILS, null))[coachId]
    }

    private fun decodeBilling(value: String): TorvaLiaBilling? {
        return runCatching { JSONObject(value).toBillingSnapshot() }.getOrNull()
    }

    private fun decodeCoaches(value: String): List<TorvaLiaPublicCoach> {
        return runCatching {
            val array = JSONArray(value)
            buildList {
                for (index in 0 until array.length()) {
                    // Elements that aren't JSON objects are skipped rather than failing the whole
                    // list.
                    array.optJSONObject(index)?.let { add(it.toPublicCoachSnapshot()) }
                }
            }
        }.getOrDefault(emptyList())
    }

    private fun decodeDetails(value: String?): Map<String, TorvaLiaCoachPublicDetail> {
        return runCatching {
            val values = JSONObject(value ?: "{}")
            buildMap {
                val keys = values.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Values that aren't objects are skipped, but an exception thrown by
                    // toCoachDetailSnapshot, such as for a missing coach object, leaves this
                    // runCatching block, so the whole map comes back empty.
                    values.optJSONObject(key)?.toCoachDetailSnapshot()?.let { put(key, it) }
                }
            }
        }.getOrDefault(emptyMap())
    }

    private companion object {
        /**
         * Changing the file name or any key below makes existing cached data unreachable, and
         * load() then returns empty defaults.
         */
        const val NAME = "torvalia_shop_catalog"
        const val KEY_BILLING = "billing"
        const val KEY_BILLING_SYNCED_AT = "billing_synced_at"
        const val KEY_COACHES = "coaches"
        const val KEY_COACHES_SYNCED_AT = "coaches_synced_at"
        const val KEY_DETAILS = "coach_details"
    }
}

/**
 * Field names written here must match those read in toBillingSnapshot; a key changed on only one
 * side decodes as its default value.
 */
internal fun encodeBilling(billing: TorvaLiaBilling): JSONObject = JSONObject().apply {
    put("offlineDayRials", billing.offlinePricing.dayRials)
    put("offlineExerciseRials", billing.offlinePricing.exerciseRials)
    put("rewardedAdRials", billing.rewardedAdRials)
    put("creditPacks", JSONArray().apply {
        billing.creditPacks.forEach { pack ->
            put(JSONObject().apply {
                put("id", pack.id)
                put("creditRials", pack.creditRials)
                put("priceRials", pack.priceRials)
                put("discountPercent", pack.discountPercent)
            })
        }
    })
    put("commands", JSONObject().apply {
        billing.commandPrices.forEach { (command, price) ->
            put(command, JSONObject().apply {
                put("chargeRials", price.chargeRials)
                put("customerPriceUsd", price.customerPriceUsd)
                put("proChargeRials", price.proChargeRials)
            })
        }
    })
    // Omitted when null; the decoder maps an absent or JSON-null updatedAt back to null.
    billing.updatedAt?.let { put("updatedAt", it) }
}

/**
 * Rebuilds billing from JSON, clamping amounts to at least zero and discountPercent into 0..100,
 * so a stored 120 becomes 100 and -5 becomes 0; a missing creditPacks array or commands object
 * yields an empty list or map.
 */
internal fun JSONObject.toBillingSnapshot(): TorvaLiaBilling = TorvaLiaBilling(
    offlinePricing = TorvaLiaOfflinePricing(
        dayRials = optLong("offlineDayRials", 0L).coerceAtLeast(0L),
        exerciseRials = optLong("offlineExerciseRials", 0L).coerceAtLeast(0L)
    ),
    creditPacks = optJSONArray("creditPacks").mapObjects { pack ->
        TorvaLiaCreditPack(
            id = pack.optString("id"),
            creditRials = pack.optLong("creditRials", 0L).coerceAtLeast(0L),
            priceRials = pack.optLong("priceRials", 0L).coerceAtLeast(0L),
            discountPercent = pack.optDouble("discountPercent", 0.0).coerceIn(0.0, 100.0)
        )
    },
    rewardedAdRials = optLong("rewardedAdRials", 0L).coerceAtLeast(0L),
    commandPrices = optJSONObject("commands")?.let { commands ->
        buildMap {
            // Commands whose value isn't a JSON object are skipped by the return@forEach.
            commands.keys().forEach { command ->
                val price = commands.optJSONObject(command) ?: return@forEach
                put(
                    command,
                    TorvaLiaAiCommandPrice(
                        chargeRials = price.optLong("chargeRials", 0L).coerceAtLeast(0L),
                        customerPriceUsd = price.optDouble("customerPriceUsd", 0.0).coerceAtLeast(0.0),
                        proChargeRials = price.optLong("proChargeRials", 0L).coerceAtLeast(0L)
                    )
                )
            }
        }
    } ?: emptyMap(),
    updatedAt = if (has("updatedAt") && !isNull("updatedAt")) optLong("updatedAt") else null
)

internal fun encodeCoaches(coaches: List<TorvaLiaPublicCoach>): JSONArray = JSONArray().apply {
    coaches.forEach { put(encodePublicCoach(it)) }
}

/**
 * Shared by the coach list and by each coach detail, so both store the same coach shape and both
 * decode through toPublicCoachSnapshot.
 */
private fun encodePublicCoach(coach: TorvaLiaPublicCoach): JSONObject = JSONObject().apply {
    put("id", coach.id)
    put("displayName", coach.displayName)
    put("ratingAverage", coach.ratingAverage)
    put("reviewCount", coach.reviewCount)
    put("athleteCount", coach.athleteCount)
    put("programDeliveryCount", coach.programDeliveryCount)
    put("profile", encodeProfile(coach.profile))
}

/**
 * List fields are written as JSON arrays and read back through toStringList.
 */
private fun encodeProfile(profile: TorvaLiaCoachPublicProfile): JSONObject = JSONObject().apply {
    put("headline", profile.headline)
    put("bio", profile.bio)
    put("specialties", JSONArray(profile.specialties))
    put("experienceYears", profile.experienceYears)
    put("city", profile.city)
    put("languages", JSONArray(profile.languages))
    put("credentials", JSONArray(profile.credentials))
    put("education", profile.education)
    put("approach", profile.approach)
    put("onlineAvailable", profile.onlineAvailable)
    put("inPersonAvailable", profile.inPersonAvailable)
    put("monthlyPriceToman", profile.monthlyPriceToman)
    put("acceptingClients", profile.acceptingClients)
}

/**
 * ratingAverage turns non-finite values into 0.0 and clamps the rest into 0..5, so 7.2 is read as
 * 5.0; counts below zero become 0. A missing profile is decoded from an empty object, so it takes
 * every default from toProfileSnapshot.
 */
internal fun JSONObject.toPublicCoachSnapshot(): TorvaLiaPublicCoach = TorvaLiaPublicCoach(
    id = optString("id"),
    displayName = optString("displayName"),
    profile = (optJSONObject("profile") ?: JSONObject()).toProfileSnapshot(),
    ratingAverage = optDouble("ratingAverage", 0.0)
        .takeIf { it.isFinite() }
        ?.coerceIn(0.0, 5.0)
        ?: 0.0,
    reviewCount = optInt("reviewCount").coerceAtLeast(0),
    athleteCount = optInt("athleteCount").coerceAtLeast(0),
    programDeliveryCount = optInt("programDeliveryCount").coerceAtLeast(0)
)

/**
 * Missing flags default to online available, not in person, and accepting clients; negative years
 * or prices become 0.
 */
private fun JSONObject.toProfileSnapshot(): TorvaLiaCoachPublicProfile = TorvaLiaCoachPublicProfile(
    headline = optString("headline"),
    bio = optString("bio"),
    specialties = optJSONArray("specialties").toStringList(),
    experienceYears = optInt("experienceYears").coerceAtLeast(0),
    city = optString("city"),
    languages = optJSONArray("languages").toStringList(),
    credentials = optJSONArray("credentials").toStringList(),
    education = optString("education"),
    approach = optString("approach"),
    onlineAvailable = optBoolean("onlineAvailable", true),
    inPersonAvailable = optBoolean("inPersonAvailable", false),
    monthlyPriceToman = optLong("monthlyPriceToman").coerceAtLeast(0L),
    acceptingClients = optBoolean("acceptingClients", true)
)

internal fun encodeCoachDetail(detail: TorvaLiaCoachPublicDetail): JSONObject = JSONObject().apply {
    put("coach", encodePublicCoach(detail.coach))
    put("reviews", JSONArray().apply {
        detail.reviews.forEach { review ->
            put(JSONObject().apply {
                put("id", review.id)
                put("authorId", review.authorId)
                put("authorName", review.authorName)
                put("rating", review.rating)
                put("title", review.title)
                put("body", review.body)
                put("verifiedClient", review.verifiedClient)
                put("createdAt", review.createdAt)
                put("updatedAt", review.updatedAt)
            })
        }
    })
}

/**
 * getJSONObject throws when coach is absent or not an object, unlike the opt calls elsewhere; a
 * missing rating reads as 0 and coerceIn(1, 5) raises it to 1, and a missing authorName falls back
 * to a fixed default string.
 */
internal fun JSONObject.toCoachDetailSnapshot(): TorvaLiaCoachPublicDetail = TorvaLiaCoachPublicDetail(
    coach = getJSONObject("coach").toPublicCoachSnapshot(),
    reviews = optJSONArray("reviews").mapObjects { review ->
        TorvaLiaCoachReview(
            id = review.optString("id"),
            authorId = review.optString("authorId"),
            authorName = review.optString("authorName", "کاربر WellO"),
            rating = review.optInt("rating").coerceIn(1, 5),
            title = review.optString("title"),
            body = review.optString("body"),
            verifiedClient = review.optBoolean("verifiedClient", false),
            createdAt = review.optLong("createdAt"),
            updatedAt = review.optLong("updatedAt")
        )
    }
)

/**
 * A null array gives an empty list and elements that aren't objects are skipped, so transform only
 * ever receives JSONObjects.
 */
private inline fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): List<T> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            optJSONObject(index)?.let { add(transform(it)) }
        }
    }
}

/**
 * Blank entries are dropped, so an array of "a", " " and "" yields a list holding only "a".
 */
private fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            optString(index).takeIf(String::isNotBlank)?.let(::add)
        }
    }
}
