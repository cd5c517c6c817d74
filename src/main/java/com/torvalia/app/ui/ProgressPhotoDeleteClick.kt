/*
 * Wraps a delete callback and one photo into a no-argument click handler that passes the photo's
 * id.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

internal class ProgressPhotoDeleteClick(
    private val onDelete: (String) -> Unit,
    private val photo: ProgressPhoto,
) : () -> Unit {
    override fun invoke() {
        val onDelete = this.onDelete
        onDelete(this.photo.id)
    }

}
