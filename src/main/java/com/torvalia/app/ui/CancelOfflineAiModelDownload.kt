/*
 * A no-argument callable that forwards each invocation to cancelOfflineAiModelDownload on the view
 * model.
 */
package com.torvalia.app.ui

class CancelOfflineAiModelDownload(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelOfflineAiModelDownload()
    }
}
