/*
 * Decodes a progress photo's stored file into a bitmap, or returns null when the store yields no
 * file.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.model.ProgressPhoto

suspend fun loadPublicPhotoBitmap(
    context: Context,
    photo: ProgressPhoto,
): Bitmap? {
    val appContext = context.applicationContext
    val file = ProgressPhotoFileStore(appContext).fileFor(photo)
    // decodeFile also returns null when the file cannot be decoded.
    return file?.let { BitmapFactory.decodeFile(it.path) }
}
