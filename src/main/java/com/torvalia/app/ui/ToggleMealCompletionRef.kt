/*
 * Wraps a GymViewModel as a (String, Boolean) -> Unit forwarding id and done to
 * toggleMealCompletion.
 */
package com.torvalia.app.ui

private class ToggleMealCompletionRef(private val viewModel: GymViewModel) : (String, Boolean) -> Unit {
    override fun invoke(id: String, done: Boolean) {
        viewModel.toggleMealCompletion(id, done)
    }
}
