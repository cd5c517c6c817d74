/*
 * Orders dose events newest first, by their recorded epoch milliseconds.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.MedicineDoseEvent

internal val MedicineEventsByRecordedAtDesc =
    compareByDescending<MedicineDoseEvent> { it.recordedAtEpochMs }
