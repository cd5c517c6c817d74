/*
 * Makes saveMeasurements on a fixed GymViewModel callable as a two-argument function, passing the
 * measurement-type map and the optional note through untouched.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyMeasurementType

/* Bound reference to GymViewModel::saveMeasurements. */
internal class SaveMeasurementsRef(private val receiver: GymViewModel) : (Map<BodyMeasurementType, Double>, String?) -> Unit {
    override fun invoke(values: Map<BodyMeasurementType, Double>, note: String?) {
        receiver.saveMeasurements(values, note)
    }
}
