/*
 * Loads a progress photo's bitmap: the file store resolves the photo's file, and that file is
 * decoded; a missing file yields null.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.model.ProgressPhoto

internal suspend fun loadProgressTimelinePhoto(context: Context, photo: ProgressPhoto): Bitmap? {
    val appContext = context.applicationContext
    return ProgressPhotoFileStore(appContext).fileFor(photo)?.let { decodeProgressTimelinePhoto(it) }
}
