/*
 * Removes an imported progress photo by delegating straight to the progress photo store.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

private fun GymViewModel.deleteImportedProgressPhoto(photo: ProgressPhoto) {
        progressPhotoStore.delete(photo)
    }
