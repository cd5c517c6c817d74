package com.torvalia.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Null when decodeFile cannot read or decode the file.
 */
internal fun decodeProgressTimelinePhoto(file: File): Bitmap? = BitmapFactory.decodeFile(file.path)
