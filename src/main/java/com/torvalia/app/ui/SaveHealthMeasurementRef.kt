/*
 * Wraps a GymViewModel as a function taking one HealthMeasurement and passing it to
 * saveHealthMeasurement, returning Unit.
 */
package com.torvalia.app.ui

private class SaveHealthMeasurementRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.HealthMeasurement) -> Unit {
    override fun invoke(measurement: com.torvalia.app.model.HealthMeasurement) {
        viewModel.saveHealthMeasurement(measurement)
    }
}
