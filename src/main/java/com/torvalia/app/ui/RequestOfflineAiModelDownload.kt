/*
 * A no-argument callable that forwards each invocation to requestOfflineAiModelDownload on the
 * view model.
 */
package com.torvalia.app.ui

class RequestOfflineAiModelDownload(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.requestOfflineAiModelDownload()
    }
}
