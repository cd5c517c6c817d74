/*
 * A one-argument callable that hands its list of image strings unchanged to
 * requestPhotoTrainingCheck.
 */
package com.torvalia.app.ui

class RequestPhotoTrainingCheck(private val viewModel: GymViewModel) : (List<String>) -> Unit {
    override fun invoke(images: List<String>) {
        viewModel.requestPhotoTrainingCheck(images)
    }
}
