/*
 * Converts a TorvaLiaAccount to a JSONObject and back. Nullable fields are written as
 * JSONObject.NULL. Reading restores them only when the key is present, non-null and usable. Every
 * optional field falls back to a fixed default when it is absent, so older or partial JSON still
 * produces an account.
 */
package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * The nullable fields are written as JSONObject.NULL instead of null, because org.json's put
 * removes the key when given a Kotlin null. The features are nested as a separate object, which
 * toAccount reads back with optJSONObject.
 */
private fun TorvaLiaAccount.toJson(): JSONObject =
    JSONObject()
        .put("id", id)
        .put("phone", phone)
        .put("displayName", displayName)
        .put("createdAt", createdAt)
        .put("accountStatus", accountStatus)
        .put("role", role)
        .put("coachCode", coachCode ?: JSONObject.NULL)
        .put("commissionRatePercent", commissionRatePercent ?: JSONObject.NULL)
        .put("introducedByCoachId", introducedByCoachId ?: JSONObject.NULL)
        .put("coachIds", JSONArray(coachIds))
        .put("creditBalanceRials", creditBalanceRials)
        .put(
            "features",
            JSONObject()
                .put("adsEnabled", features.adsEnabled)
                .put("aiText", features.aiText)
                .put("aiImages", features.aiImages)
                .put("aiVideo", features.aiVideo)
                .put("modelTier", features.modelTier),
        )

/**
 * id, phone, displayName and createdAt are read with getString and getLong, which throw
 * JSONException when the key is missing. The other fields have defaults: status "active", role
 * "athlete", credit 0, no coach IDs, and all features off with tier "none" when the features
 * object is absent.
 */
fun JSONObject.toAccount(): TorvaLiaAccount =
    TorvaLiaAccount(
        id = getString("id"),
        phone = getString("phone"),
        displayName = getString("displayName"),
        createdAt = getLong("createdAt"),
        accountStatus = optString("accountStatus", "active"),
        role = optString("role", "athlete"),
        coachCode = optString("coachCode").takeIf { has("coachCode") && !isNull("coachCode") && it.isNotBlank() },
        commissionRatePercent =
            optDouble("commissionRatePercent").takeIf {
                // optDouble returns NaN for a missing or non-numeric value, so the isFinite check
                // also drops NaN and infinities. For example, "commissionRatePercent": null or
                // "abc" both yield null.
                has("commissionRatePercent") && !isNull("commissionRatePercent") && it.isFinite()
            },
        introducedByCoachId =
            optString("introducedByCoachId").takeIf {
                // A blank string is treated the same as a missing or null key and becomes null.
                // The same rule applies to coachCode.
                has("introducedByCoachId") && !isNull("introducedByCoachId") && it.isNotBlank()
            },
        coachIds =
            optJSONArray("coachIds")?.let { array ->
                buildList {
                    // Each element is taken in its string form, in order. Blanks and duplicates
                    // are kept as they are.
                    for (index in 0 until array.length()) add(array.optString(index))
                }
            }.orEmpty(),
        creditBalanceRials = optLong("creditBalanceRials", 0L),
        features =
            optJSONObject("features")?.let { item ->
                TorvaLiaEntitlementFeatures(
                    adsEnabled = item.optBoolean("adsEnabled", false),
                    aiText = item.optBoolean("aiText", false),
                    aiImages = item.optBoolean("aiImages", false),
                    aiVideo = item.optBoolean("aiVideo", false),
                    modelTier = item.optString("modelTier", "none"),
                )
            } ?: TorvaLiaEntitlementFeatures(),
    )
