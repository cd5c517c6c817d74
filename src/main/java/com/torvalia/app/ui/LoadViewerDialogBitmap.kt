/*
 * Decodes a progress photo's stored file into a bitmap for the viewer dialog, and returns null
 * when the file store finds no file for the photo.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap

import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.model.ProgressPhoto

internal fun loadViewerDialogBitmap(
    context: Context,
    photo: ProgressPhoto,
): Bitmap? {
    val file = ProgressPhotoFileStore(context.applicationContext).fileFor(photo) ?: return null
    return decodeProgressTimelinePhoto(file)
}
