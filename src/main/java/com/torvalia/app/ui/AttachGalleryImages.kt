/*
 * Converts picked gallery URIs on the IO dispatcher, then passes the results to addImages together
 * with the pending-image and notice states.
 */
package com.torvalia.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 갤러리 URI들을 어시스턴트 요청용 JPEG base64 문자열 리스트로 변환해 첨부. */
internal suspend fun attachGalleryImages(
    uris: List<Uri>,
    context: Context,
    pendingImages: MutableState<List<String>>,
    attachmentNotice: MutableState<String?>,
) {
    val converted =
        withContext(Dispatchers.IO) {
            // Only the first three URIs are used, and any null conversion is dropped, so five
            // picks give at most three strings.
            uris.take(3).mapNotNull { context.uriToAssistantJpegBase64(it) }
        }
    addImages(pendingImages, attachmentNotice, converted)
}
