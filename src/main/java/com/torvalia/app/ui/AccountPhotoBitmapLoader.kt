/*
 * Decodes a progress photo's stored file into a bitmap, giving null when the photo is null or
 * BitmapFactory cannot decode the file.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.model.ProgressPhoto

internal fun loadAccountPhotoBitmap(photo: ProgressPhoto?, context: Context): Bitmap? {
    val photoFile = photo?.let { ProgressPhotoFileStore(context.applicationContext).fileFor(it) } ?: return null
    return BitmapFactory.decodeFile(photoFile.path)
}
