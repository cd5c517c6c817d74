/*
 * A no-argument callable that forwards each invocation to the view model's
 * clearPhotoTrainingCheck.
 */
package com.torvalia.app.ui

class ClearPhotoTrainingCheck(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearPhotoTrainingCheck()
    }
}
