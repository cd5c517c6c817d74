package com.torvalia.app.data

import android.content.Context
import org.json.JSONObject

object LocalAiCalibrationPolicy {
    private const val ASSET_PATH = "intent_confidence_calibration.json"

    /**
     * Any failure returns the fallback policy instead of throwing. This covers a missing asset,
     * malformed JSON, a missing key or a modelVersion mismatch.
     */
    fun load(context: Context): ConfidencePolicy = runCatching {
        val root = JSONObject(
            context.applicationContext.assets.open(ASSET_PATH).bufferedReader().use { it.readText() },
        )
        val thresholds = root.getJSONObject("thresholds")
        val high = thresholds.getJSONObject("high")
        val medium = thresholds.getJSONObject("medium")
        // Thresholds calibrated for a different model are not applied; a mismatch throws here and
        // lands in the fallback.
        require(root.getString("modelVersion") == "parsbert-intent-2000-dev-int8-static") {
            "calibration modelVersion is incompatible"
        }
        ConfidencePolicy(
            version = root.getString("configVersion"),
            modelVersion = root.getString("modelVersion"),
            labelsVersion = root.getString("labelsVersion"),
            highConfidence = high.getDouble("topProbability").toFloat(),
            mediumConfidence = medium.getDouble("topProbability").toFloat(),
            highMargin = high.getDouble("margin").toFloat(),
            mediumMargin = medium.getDouble("margin").toFloat(),
        )
    }.getOrElse {
        // Fallback when the calibration asset is missing or invalid.
        ConfidencePolicy(
            version = "calibration-unavailable",
            modelVersion = "parsbert-intent-2000-dev-int8-static",
            labelsVersion = "labels-0.1.0-dev",
            highConfidence = 1.0f,
            mediumConfidence = 0.0f,
            highMargin = 1.0f,
            mediumMargin = 1.0f,
        )
    }
}
