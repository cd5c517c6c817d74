/*
 * Wraps a GymViewModel as a (String, Boolean) -> Unit that forwards id and done to
 * toggleSupplementCompletion.
 */
package com.torvalia.app.ui

private class ToggleSupplementCompletionRef(private val viewModel: GymViewModel) : (String, Boolean) -> Unit {
    override fun invoke(id: String, done: Boolean) {
        viewModel.toggleSupplementCompletion(id, done)
    }
}
