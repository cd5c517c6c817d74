/*
 * Click handler that stores this event's id in the shared clearEventId state and clears any error;
 * it deletes nothing itself.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.MedicineDoseEvent

internal class ClearDoseEventAction(
    private val event: MedicineDoseEvent,
    private val clearEventId: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
		clearEventId.value = event.id
		error.value = null
	}
}
