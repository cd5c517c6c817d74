/*
 * Reads confidence thresholds from a bundled JSON asset into a ConfidencePolicy. If reading or
 * parsing fails, it returns a fixed fallback policy instead. The asset must name one exact model
 * version, and a mismatch throws inside runCatching, so it also produces the fallback.
 */
package com.torvalia.app.data

import android.content.Context
import org.json.JSONObject

object LocalAiCalibrationPolicy {
    private const val ASSET_PATH = "intent_confidence_calibration.json"

    /**
     * runCatching catches every failure in the block: a missing asset, malformed JSON, absent keys
     * and the failed version require.
     */
    fun load(context: Context): ConfidencePolicy = runCatching {
        val root = JSONObject(
            context.applicationContext.assets.open(ASSET_PATH).bufferedReader().use { it.readText() },
        )
        // The JSON must have thresholds.high and thresholds.medium objects, each with
        // topProbability and margin numbers, because getJSONObject and getDouble throw when a key
        // is absent.
        val thresholds = root.getJSONObject("thresholds")
        val high = thresholds.getJSONObject("high")
        val medium = thresholds.getJSONObject("medium")
        require(root.getString("modelVersion") == "parsbert-intent-2000-dev-int8-static") {
            "calibration modelVersion is incompatible"
        }
        // JSON doubles are narrowed to Float for the policy fields.
        ConfidencePolicy(
            configVersion = root.getString("configVersion"),
            modelVersion = root.getString("modelVersion"),
            labelsVersion = root.getString("labelsVersion"),
            highThreshold = high.getDouble("topProbability").toFloat(),
            clarificationThreshold = medium.getDouble("topProbability").toFloat(),
            minimumHighMargin = high.getDouble("margin").toFloat(),
            minimumMediumMargin = medium.getDouble("margin").toFloat(),
        )
    }.getOrElse {
        // Fallback when the calibration asset is missing or invalid.
        ConfidencePolicy(
            configVersion = "calibration-unavailable",
            modelVersion = "parsbert-intent-2000-dev-int8-static",
            labelsVersion = "labels-0.1.0-dev",
            highThreshold = 1.0f,
            clarificationThreshold = 0.0f,
            minimumHighMargin = 1.0f,
            minimumMediumMargin = 1.0f,
        )
    }
}
