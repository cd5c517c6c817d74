/*
 * Turns pictures and video frames into Base64 JPEG strings for the assistant. Every path ends in
 * the Bitmap extension, which shrinks the image and then tries falling JPEG qualities until the
 * bytes fit the size cap. The Uri and video helpers only decode or pick frames, hand each bitmap
 * over and recycle it afterwards. A thrown error is caught by runCatching and becomes null or an
 * empty list.
 */
package com.torvalia.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.max

private const val MAX_ASSISTANT_JPEG_BYTES = 900 * 1024
private val ASSISTANT_JPEG_QUALITIES = listOf(80, 68, 55)

/**
 * For example, a 4000x3000 bitmap gives a scale of 0.256 and a 1024x768 copy. The result is null
 * when even quality 55 exceeds 900 KiB.
 */
fun Bitmap.toAssistantJpegBase64(): String? = runCatching {
    val longest = max(width, height)
    val scaled = if (longest > 1024) {
        val scale = 1024f / longest
        Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true)
    } else {
        this
    }
    try {
        // Try decreasing qualities until the encoded JPEG fits the size limit
        ASSISTANT_JPEG_QUALITIES.firstNotNullOfOrNull { quality ->
            ByteArrayOutputStream().use { stream ->
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                stream.toByteArray()
            }.takeIf { it.size <= MAX_ASSISTANT_JPEG_BYTES }
                ?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
        }
    } finally {
        // Only the scaled copy is recycled here; the receiver stays with the caller, which
        // recycles it itself.
        if (scaled != this) scaled.recycle()
    }
}.getOrNull()

fun Context.uriToAssistantJpegBase64(uri: Uri): String? = runCatching {
    contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input)
    }?.let { bitmap ->
        try {
            bitmap.toAssistantJpegBase64()
        } finally {
            bitmap.recycle()
        }
    }
}.getOrNull()

fun extractAssistantVideoFrames(context: Context, uri: Uri): List<String> = runCatching {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(context, uri)
        // A missing or unreadable duration becomes 0, so all three times collapse to 0; a 10000 ms
        // video gives 0, 5000 and 9800 ms.
        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull()
            ?: 0L
        // Times are multiplied by 1000 because getFrameAtTime takes microseconds; distinct then
        // drops frames whose encoded strings are identical.
        listOf(
            0L,
            durationMs / 2,
            (durationMs - 200L).coerceAtLeast(0L)
        ).mapNotNull { ms ->
            retriever.getFrameAtTime(ms * 1000L, MediaMetadataRetriever.OPTION_CLOSEST)
                ?.let { frame ->
                    try {
                        frame.toAssistantJpegBase64()
                    } finally {
                        frame.recycle()
                    }
                }
        }.distinct().take(3)
    } finally {
        retriever.release()
    }
}.getOrDefault(emptyList())

fun extractAssistantVideoFramesAtOffsets(
    context: Context,
    uri: Uri,
    offsetsMs: List<Long>
): List<String> = runCatching {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(context, uri)
        // Negative offsets clamp to 0 and repeats are dropped before take(3), so at most three
        // frames are fetched.
        offsetsMs
            .asSequence()
            .map { it.coerceAtLeast(0L) }
            .distinct()
            .take(3)
            .mapNotNull { ms ->
                retriever.getFrameAtTime(ms * 1000L, MediaMetadataRetriever.OPTION_CLOSEST)
                    ?.let { frame ->
                        try {
                            frame.toAssistantJpegBase64()
                        } finally {
                            frame.recycle()
                        }
                    }
            }
            .distinct()
            .toList()
    } finally {
        retriever.release()
    }
}.getOrDefault(emptyList())
