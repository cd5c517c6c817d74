/*
 * Wraps a GymViewModel as a (String) -> Unit passing each id to deleteHealthMeasurement.
 */
package com.torvalia.app.ui

private class DeleteHealthMeasurementRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deleteHealthMeasurement(id)
    }
}
