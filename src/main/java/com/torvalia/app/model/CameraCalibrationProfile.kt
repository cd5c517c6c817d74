/*
 * Holds camera setup settings for one scope, with fractional thresholds and a hold time;
 * construction throws IllegalArgumentException when any value is out of range or no setup cue is
 * given.
 */
package com.torvalia.app.model

data class CameraCalibrationProfile(
    val scope: CalibrationScope,
    val framing: CameraFraming,
    val minimumFrameSpan: Float,
    val minimumVisibility: Float = 0.35f,
    val safeFrameMargin: Float = 0.02f,
    val stableHoldMs: Long = 100,
    val setupCues: List<String>,
) {
    init {
        require(minimumFrameSpan in 0f..1f)
        require(minimumVisibility in 0f..1f)
        require(safeFrameMargin in 0f..<0.5f)
        require(stableHoldMs > 0)
        require(setupCues.isNotEmpty())
    }
}
