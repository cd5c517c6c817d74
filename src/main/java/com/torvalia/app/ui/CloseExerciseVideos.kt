/*
 * A no-argument callable that forwards each invocation to the view model's closeExerciseVideos.
 */
package com.torvalia.app.ui

class CloseExerciseVideos(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeExerciseVideos()
    }
}
