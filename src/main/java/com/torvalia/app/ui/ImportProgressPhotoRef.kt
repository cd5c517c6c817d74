/*
 * Function object passing a Uri, a ProgressPhotoAngle and an optional note to
 * GymViewModel.importProgressPhoto, with a null note forwarded as is.
 */
package com.torvalia.app.ui

import android.net.Uri
import com.torvalia.app.model.ProgressPhotoAngle

internal class ImportProgressPhotoRef(
    private val viewModel: GymViewModel,
) : (Uri, ProgressPhotoAngle, String?) -> Unit {
    override fun invoke(uri: Uri, angle: ProgressPhotoAngle, note: String?) {
        viewModel.importProgressPhoto(uri, angle, note)
    }
}
