/*
 * Calling this function object triggers openCalendar on its bound GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openCalendar. */
internal class OpenCalendarRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openCalendar()
    }
}
