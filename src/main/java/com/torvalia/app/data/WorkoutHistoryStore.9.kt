package com.torvalia.app.data

import com.torvalia.app.model.ShareAudience
import com.torvalia.app.model.SharePolicy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class WorkoutHistoryStore {

    private companion object

    /** Reads a finite double inside a closed bound, or null when it is absent or out of range. */
    private fun JSONObject.optionalBoundedDouble(
        key: String,
        minimum: Double,
        maximum: Double,
    ): Double? {
        // An explicit JSON null is treated the same as a missing key.
        if (!has(key) || isNull(key)) return null
        val value = optDouble(key, Double.NaN)
        // NaN fails every comparison and infinities exceed MAX_VALUE, so both return null here;
        // optDouble also gives NaN for non-numeric text such as "abc".
        if (!(abs(value) <= Double.MAX_VALUE && value in minimum..maximum)) return null
        return value
    }

    /** Reads an integer inside a closed bound, or null when it is absent or out of range. */
    private fun JSONObject.optionalBoundedInt(
        key: String,
        minimum: Int,
        maximum: Int,
    ): Int? {
        if (!has(key) || isNull(key)) return null
        // Int.MIN_VALUE marks a value that can't be read as a number, so it falls outside the
        // range unless the minimum passed in is Int.MIN_VALUE.
        val value = optInt(key, Int.MIN_VALUE)
        return value.takeIf { it in minimum..maximum }
    }

    @Throws(JSONException::class)
    private fun encodeSharing(policy: SharePolicy): JSONObject = JSONObject().put(
        "audience",
        policy.audience.stableId,
    ).put("recipientIds", JSONArray().apply { policy.recipientIds.forEach(::put) })

    // Falls back to private sharing when the stored policy can't be read.
    private fun JSONObject.decodeSharing(): SharePolicy = runCatching {
        val source = optJSONObject("sharing")
        val audience = ShareAudience.fromStableId(source?.optString("audience"))
        val recipients = source?.optJSONArray("recipientIds")
            ?.let { array -> List(array.length()) { array.optString(it) } }
            .orEmpty()
        when (audience) {
            ShareAudience.PRIVATE -> SharePolicy.privateOnly()
            ShareAudience.COACHES -> SharePolicy.coaches()
            ShareAudience.SELECTED -> SharePolicy.selected(recipients)
            ShareAudience.PUBLIC -> SharePolicy.public_()
        }
    }.getOrDefault(SharePolicy.privateOnly())
}
