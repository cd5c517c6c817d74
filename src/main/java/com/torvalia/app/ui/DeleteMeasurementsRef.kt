/*
 * Forwards its single String id argument, as is, to deleteMeasurements on the stored GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::deleteMeasurements. */
internal class DeleteMeasurementsRef(private val receiver: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        receiver.deleteMeasurements(id)
    }
}
