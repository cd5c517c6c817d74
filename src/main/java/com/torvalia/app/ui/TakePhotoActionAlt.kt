/*
 * Holds a context, a camera launcher yielding a nullable Bitmap and a permission launcher yielding
 * a Boolean as a callable taking no arguments.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

private class TakePhotoActionAlt(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() {
        takePhoto(context, cameraLauncher, cameraPermissionLauncher)
    }
}
