/*
 * Function object passing a photo id string to GymViewModel.deleteProgressPhoto.
 */
package com.torvalia.app.ui

internal class DeleteProgressPhotoRef(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(photoId: String) {
        viewModel.deleteProgressPhoto(photoId)
    }
}
