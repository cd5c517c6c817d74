/*
 * Bundles a context and two activity-result launchers into a no-argument function value that
 * forwards them to takePhoto.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher

private class TakePhotoAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    /**
     * Each call repeats the same forward, because the class holds no mutable state between calls.
     */
    override fun invoke() {
        takePhoto(context, cameraLauncher, cameraPermissionLauncher)
    }
}
