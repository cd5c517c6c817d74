package com.torvalia.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle
import java.io.File
import java.util.UUID

/**
 * Private JPEG copies of progress photos, one file per photo, named by the photo's fileName. The
 * journal holds the metadata; this store holds only the files.
 */
class ProgressPhotoFileStore(context: Context) {
    private val appContext = context.applicationContext
    private val directory = File(appContext.filesDir, DIRECTORY_NAME)
    private val coachShareDirectory = File(appContext.cacheDir, COACH_SHARE_DIRECTORY_NAME)

    /**
     * Decodes the picked image and stores it re-encoded as JPEG, so the gallery original is never
     * touched. Throws when the image cannot be read or written.
     */
    fun importPhoto(uri: Uri, angle: ProgressPhotoAngle, note: String?): ProgressPhoto {
        val resolver = appContext.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        require(bounds.outWidth > 0 && bounds.outHeight > 0) { "Unreadable image" }
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE_PX) sampleSize *= 2
        val bitmap = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } ?: error("Unreadable image")
        val now = System.currentTimeMillis()
        return writePhoto(bitmap, angle, now, now, note)
    }

    fun createDemoPhoto(
        angle: ProgressPhotoAngle,
        importedAtEpochMs: Long,
        note: String?,
        swatchColor: Int,
    ): ProgressPhoto {
        val bitmap = Bitmap.createBitmap(DEMO_WIDTH_PX, DEMO_HEIGHT_PX, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(swatchColor)
        return writePhoto(bitmap, angle, importedAtEpochMs, importedAtEpochMs, note)
    }

    /**
     * Null when the photo has no stored file.
     */
    fun fileFor(photo: ProgressPhoto): File? = File(directory, photo.fileName).takeIf { it.isFile }

    fun bytesFor(photo: ProgressPhoto): ByteArray? = runCatching { fileFor(photo)?.readBytes() }.getOrNull()

    fun delete(photo: ProgressPhoto): Boolean = File(directory, photo.fileName).delete()

    /**
     * Deletes every stored file that none of the given photos names.
     */
    fun pruneOrphanedFiles(photos: List<ProgressPhoto>) {
        val kept = photos.mapTo(HashSet()) { it.fileName }
        directory.listFiles()?.forEach { file ->
            if (file.isFile && file.name !in kept) file.delete()
        }
    }

    /**
     * A copy of the photo's file in the coach share cache, which the share hands out; null when the
     * photo has no stored file.
     */
    fun coachShareCopy(photo: ProgressPhoto): File? {
        val source = fileFor(photo) ?: return null
        if (!coachShareDirectory.isDirectory && !coachShareDirectory.mkdirs()) error("Could not create coach share storage")
        return source.copyTo(File(coachShareDirectory, photo.fileName), overwrite = true)
    }

    /**
     * Copies handed out to share with a coach live in the cache and are dropped after a day.
     */
    fun pruneExpiredCoachShareCopies(nowEpochMs: Long = System.currentTimeMillis()) {
        coachShareDirectory.listFiles()?.forEach { file ->
            if (file.isFile && nowEpochMs - file.lastModified() > COACH_SHARE_TTL_MS) file.delete()
        }
    }

    fun deleteAll() {
        directory.deleteRecursively()
    }

    private fun writePhoto(
        bitmap: Bitmap,
        angle: ProgressPhotoAngle,
        takenAtEpochMs: Long,
        importedAtEpochMs: Long,
        note: String?,
    ): ProgressPhoto {
        if (!directory.isDirectory && !directory.mkdirs()) error("Could not create progress photo storage")
        val id = UUID.randomUUID().toString()
        val photo = ProgressPhoto(
            id = id,
            takenAtEpochMs = takenAtEpochMs,
            importedAtEpochMs = importedAtEpochMs,
            angle = angle,
            fileName = "$id.jpg",
            note = note?.trim()?.takeIf(String::isNotEmpty),
        )
        val file = File(directory, photo.fileName)
        try {
            file.outputStream().use { output ->
                check(bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)) { "Could not encode photo" }
            }
        } catch (error: Throwable) {
            file.delete()
            throw error
        } finally {
            bitmap.recycle()
        }
        return photo
    }

    private companion object {
        const val DIRECTORY_NAME = "progress_photos"
        const val COACH_SHARE_DIRECTORY_NAME = "coach_share"
        const val COACH_SHARE_TTL_MS = 24 * 60 * 60 * 1000L
        const val MAX_SIDE_PX = 2048
        const val JPEG_QUALITY = 88
        const val DEMO_WIDTH_PX = 480
        const val DEMO_HEIGHT_PX = 640
    }
}
