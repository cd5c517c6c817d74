/*
 * Holds one body measurement in centimeters for a single measurement type.
 */
package com.torvalia.app.model

data class BodyMeasurementValue(
    val type: BodyMeasurementType,
    val centimeters: Double,
) {
    init {
        // Bounds are inclusive: 1.0 and 500.0 pass, while 0.5 and NaN throw.
        require(centimeters in MIN_CENTIMETERS..MAX_CENTIMETERS)
    }

    companion object {
        const val MIN_CENTIMETERS = 1.0
        const val MAX_CENTIMETERS = 500.0
    }
}
