/*
 * Adapts the five-argument logMedicineDose of a fixed GymViewModel to a function type, keeping the
 * argument order: id, time, dose, status, note.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.MedicineDoseStatus

/* Bound reference to GymViewModel::logMedicineDose. */
internal class LogMedicineDoseRef(private val receiver: GymViewModel) : (String, Long, String?, MedicineDoseStatus, String?) -> Boolean {
    override fun invoke(
        medicineId: String,
        time: Long,
        dose: String?,
        status: MedicineDoseStatus,
        note: String?,
    ): Boolean {
        // The Boolean from logMedicineDose comes back unchanged, so the caller sees exactly what
        // the view model returned.
        return receiver.logMedicineDose(medicineId, time, dose, status, note)
    }
}
