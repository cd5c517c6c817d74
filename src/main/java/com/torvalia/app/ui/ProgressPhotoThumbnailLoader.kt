/*
 * Resolves a photo's file through a file store built on the application context, then decodes that
 * file; with no file, nothing is decoded and null comes back.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.model.ProgressPhoto

internal suspend fun loadProgressPhotoThumbnail(context: Context, photo: ProgressPhoto): Bitmap? {
    val applicationContext = context.applicationContext
    val file = ProgressPhotoFileStore(context = applicationContext).fileFor(photo = photo)
    return if (file != null) decodeProgressTimelinePhoto(file) else null
}
