/*
 * Wraps one body measurement entry as a progress event value.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BodyMeasurementEntry

data class ProgressMeasurementEvent(
    val entry: BodyMeasurementEntry,
)
