package com.torvalia.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun importGalleryImages(
    uris: List<Uri>,
    context: Context,
    images: MutableState<List<String>>,
    notice: MutableState<String?>
) {
    // Encode at most three picked images off the main thread; failures are skipped.
    val encoded = withContext(Dispatchers.IO) {
        uris.take(3).mapNotNull { uri -> context.uriToAssistantJpegBase64(uri) }
    }
    // The list can be empty when every encode fails; addImages runs after the IO block returns.
    addImages(images, notice, encoded)
}
