/*
 * Wraps a GymViewModel as a function taking a list of HealthMeasurement and passing it whole to
 * saveHealthMeasurements.
 */
package com.torvalia.app.ui

private class SaveHealthMeasurementsRef(private val viewModel: GymViewModel) : (List<com.torvalia.app.model.HealthMeasurement>) -> Unit {
    override fun invoke(measurements: List<com.torvalia.app.model.HealthMeasurement>) {
        viewModel.saveHealthMeasurements(measurements)
    }
}
