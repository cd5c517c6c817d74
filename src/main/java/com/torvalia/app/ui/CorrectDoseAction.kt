package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.MedicineDoseEvent

/**
 * Loads the event into the shared dose form, so saving the form corrects this event. Both
 * messages are cleared.
 */
internal class CorrectDoseAction(
    private val event: MedicineDoseEvent,
    private val doseMedicineId: MutableState<String>,
    private val doseDate: MutableState<Long>,
    private val doseTime: MutableState<String>,
    private val doseStatus: MutableState<String>,
    private val doseEventId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
		doseMedicineId.value = event.medicineId
		doseDate.value = event.scheduledDateEpochDay
		doseTime.value = event.scheduledTime.orEmpty()
		doseStatus.value = event.status.name
		doseEventId.value = event.id
		error.value = null
		success.value = null
	}
}
