/*
 * Exposes viewModel.applyAssistantRoutineDraft as a one-argument function that takes the title.
 */
package com.torvalia.app.ui

private class ApplyAssistantRoutineDraftRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(title: String) = viewModel.applyAssistantRoutineDraft(title)
}
