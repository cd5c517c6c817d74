package com.torvalia.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/** At most three images wait to be sent; an empty batch only shows a notice. */
internal fun addImages(
    pendingImages: MutableState<List<String>>,
    attachmentNotice: MutableState<String?>,
    images: List<String>,
) {
    if (images.isEmpty()) {
        attachmentNotice.value = "تصویر انتخاب‌شده خوانده نشد؛ تصویر دیگری انتخاب کنید."
        return
    }
    pendingImages.value = (pendingImages.value + images).take(3)
    attachmentNotice.value = null
}

/**
 * Each picked image, or each page of a picked PDF, as a JPEG base64 page for lab report
 * extraction; at most six pages, matching requestLabReportExtraction. Unreadable files are skipped.
 */
internal fun prepareLabReportMedia(context: Context, uris: List<Uri>): List<String> {
    val pages = mutableListOf<String>()
    for (uri in uris) {
        if (pages.size >= 6) break
        if (context.contentResolver.getType(uri) == "application/pdf") {
            runCatching {
                context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                    PdfRenderer(descriptor).use { renderer ->
                        for (index in 0 until minOf(renderer.pageCount, 6 - pages.size)) {
                            renderer.openPage(index).use { page ->
                                val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                                bitmap.eraseColor(Color.WHITE)
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                bitmap.toAssistantJpegBase64()?.let(pages::add)
                                bitmap.recycle()
                            }
                        }
                    }
                }
            }
        } else {
            context.uriToAssistantJpegBase64(uri)?.let(pages::add)
        }
    }
    return pages
}

/** The prepared pages open the confirm dialog; none readable shows a notice instead. */
internal fun foodWaterScreenShowPreparedLabPages(
    labReportPages: MutableState<List<String>>,
    labReportNotice: MutableState<String?>,
    showLabPrepareDialog: MutableState<Boolean>,
    pages: List<String>,
) {
    labReportPages.value = pages
    if (pages.isEmpty()) {
        labReportNotice.value = "صفحه‌ای از فایل انتخاب‌شده خوانده نشد؛ عکس یا PDF دیگری انتخاب کنید."
        showLabPrepareDialog.value = false
    } else {
        labReportNotice.value = null
        showLabPrepareDialog.value = true
    }
}

/** Opens the camera, or asks for the camera permission first. */
internal fun takePhoto(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        cameraLauncher.launch(null)
    } else {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/** Shares the export file through the app's file provider, with a chooser. */
internal fun shareDataExport(context: Context, file: File) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.coachshare", file)
    val intent = Intent(Intent.ACTION_SEND)
        .setType("application/json")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, "خروجی داده").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
