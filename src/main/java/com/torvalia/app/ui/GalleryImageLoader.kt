/*
 * Converts picked gallery URIs into base64 JPEG strings and passes them, together with the
 * pending-image list and the notice state, to addImages.
 */
package com.torvalia.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class GalleryImageLoader(
    private val uris: List<Uri>,
    private val context: Context,
    private val pendingImages: MutableState<List<String>>,
    private val attachmentNotice: MutableState<String?>
) {
    @Suppress("unused")
    suspend fun load() {
        // Encode at most three picked images off the main thread; unreadable ones are skipped.
        val images = withContext(Dispatchers.IO) {
            // For example, five URIs yield at most three strings, and fewer if some fail to
            // encode.
            uris
                .take(3)
                .mapNotNull { context.uriToAssistantJpegBase64(it) }
        }
        // Runs back on the caller's context once withContext returns, so the state writes happen
        // there.
        addImages(pendingImages, attachmentNotice, images)
    }
}
