/*
 * A no-argument callable that forwards each invocation to the view model's openCalendar.
 */
package com.torvalia.app.ui

class OpenCalendar(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openCalendar()
    }
}
