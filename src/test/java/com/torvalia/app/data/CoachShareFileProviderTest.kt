/*
 * Checks the coachshare FileProvider as the manifest declares it, and the content URIs built for a
 * saved exercise video and for a data export. Each URI is queried back through the app's content
 * resolver to confirm that a receiving app sees the whole file.
 */
package com.torvalia.app.data

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.FoodWaterLog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoachShareFileProviderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun forgetEarlierTestsRoots() {
        // FileProvider keeps each authority's roots in a static; every test here has a new data directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    // What a receiving app sees of the shared file through the provider.
    private fun sizeOf(uri: Uri): Long =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)!!.use { cursor ->
            assertTrue(cursor.moveToFirst())
            // SIZE is the only projected column, so it is at index 0.
            cursor.getLong(0)
        }

    @Test
    fun recordedVideoAndExportAreSharedAsReadableContentUris() {
        // The provider entry is read from the manifest through the package manager.
        val provider = context.packageManager.getProviderInfo(ComponentName(context, CoachShareFileProvider::class.java), 0)
        assertEquals("com.torvalia.app.coachshare", provider.authority)
        // Not open to other apps; a share grants read access to the one URI it carries.
        assertFalse(provider.exported)
        assertTrue(provider.grantUriPermissions)

        // The file holds 64 bytes, so the size seen through the provider can be compared with a
        // known length.
        val recording = File(context.cacheDir, "recording.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // save returns a nullable result, hence the !!.
        val video = ExerciseVideoStore(context).save(recording, "Squat", createdAtEpochMs = 1_760_000_000_000L)!!
        val videoUri = ExerciseVideoStore(context).uri(video)
        assertEquals("content", videoUri.scheme)
        assertEquals("com.torvalia.app.coachshare", videoUri.authority)
        // Videos are served under exercise_videos, named by their id with .mp4.
        assertEquals("/exercise_videos/${video.id}.mp4", videoUri.path)
        assertEquals(64L, sizeOf(videoUri))

        val export = TorvaLiaDataExporter.create(context, WeeklyProgram(), emptyList(), WellnessJournal(), FoodWaterLog(), AppSettings())
        // getUriForFile throws if the file lies outside the provider's roots, so this also checks
        // that the export location is covered.
        val exportUri = FileProvider.getUriForFile(context, "com.torvalia.app.coachshare", export)
        assertEquals("/app_export/${export.name}", exportUri.path)
        assertEquals(export.length(), sizeOf(exportUri))
    }
}
