/*
 * Stores exercise videos as mp4 files in a private app directory, with their metadata kept as a
 * JSON array in SharedPreferences. save copies a source file under a fresh UUID name, appends an
 * index entry and then deletes the source. list reads the index back, keeps only entries whose
 * file exists and is non-empty, and sorts them newest first. delete removes both the file and its
 * entry, and uri shares a file through a FileProvider. save and delete are synchronized so their
 * read-modify-write of the index cannot interleave, but list is not.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.FileProvider
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

class ExerciseVideoStore(private val context: Context) {
    private val directory = File(context.filesDir, DIRECTORY_NAME).apply { mkdirs() }
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun list(): List<SavedExerciseVideo> {
        // A corrupt or unparsable index gives an empty list instead of throwing.
        val array = runCatching { JSONArray(preferences.getString(INDEX_KEY, "[]")) }
            .getOrDefault(JSONArray())
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                // The id names the video file, so entries with a blank or absent id are skipped.
                val id = item.optString("id").takeIf(String::isNotBlank) ?: continue
                val file = File(directory, "$id.mp4")
                // Index entries whose video file is missing or empty are skipped.
                if (file.isFile && file.length() > 0L) {
                    add(
                        SavedExerciseVideo(
                            id = id,
                            exerciseTitle = item.optString("exerciseTitle", "تمرین"),
                            createdAtEpochMs = item.optLong("createdAtEpochMs"),
                            file = file,
                            repOffsetsMs = item.optJSONArray("repOffsetsMs")?.let { offsets ->
                                buildList {
                                    for (offsetIndex in 0 until offsets.length()) {
                                        // Negative or non-numeric offsets read as -1 and are
                                        // dropped, so [120, "x", -5] becomes [120].
                                        offsets.optLong(offsetIndex, -1L)
                                            .takeIf { it >= 0 }
                                            ?.let(::add)
                                    }
                                }
                            }.orEmpty()
                        )
                    )
                }
            }
        }.sortedByDescending { it.createdAtEpochMs }
    }

    @Synchronized
    fun save(
        source: File,
        exerciseTitle: String,
        createdAtEpochMs: Long,
        repOffsetsMs: List<Long> = emptyList()
    ): SavedExerciseVideo? {
        // A missing or zero-length source returns null without touching the index.
        if (!source.isFile || source.length() <= 0L) return null
        val id = UUID.randomUUID().toString()
        val destination = File(directory, "$id.mp4")
        return runCatching {
            // With overwrite set to false, an existing destination makes the copy throw, and the
            // failure goes to getOrElse.
            source.copyTo(destination, overwrite = false)
            val video = SavedExerciseVideo(
                id = id,
                exerciseTitle = exerciseTitle.ifBlank { "تمرین" },
                createdAtEpochMs = createdAtEpochMs,
                file = destination,
                repOffsetsMs = repOffsetsMs.filter { it >= 0 }.distinct().sorted()
            )
            val array = JSONArray(preferences.getString(INDEX_KEY, "[]"))
            val offsets = JSONArray().apply {
                video.repOffsetsMs.forEach(::put)
            }
            array.put(
                JSONObject()
                    .put("id", video.id)
                    .put("exerciseTitle", video.exerciseTitle)
                    .put("createdAtEpochMs", video.createdAtEpochMs)
                    .put("repOffsetsMs", offsets)
            )
            preferences.edit().putString(INDEX_KEY, array.toString()).apply()
            // The source is removed only after the index entry is queued, and its delete result is
            // not checked.
            source.delete()
            video
        }.getOrElse {
            // On any failure the copied file is removed and null is returned.
            destination.delete()
            null
        }
    }

    @Synchronized
    fun delete(id: String): Boolean {
        // The result reports only the file deletion, and the index entry is removed either way,
        // even when the file was already gone.
        val deleted = File(directory, "$id.mp4").delete()
        val array = JSONArray(preferences.getString(INDEX_KEY, "[]"))
        val updated = JSONArray()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            if (item.optString("id") != id) updated.put(item)
        }
        preferences.edit().putString(INDEX_KEY, updated.toString()).apply()
        return deleted
    }

    /**
     * getUriForFile throws IllegalArgumentException if no provider with this authority covers the
     * file's directory.
     */
    fun uri(video: SavedExerciseVideo): Uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.coachshare",
        video.file
    )

    companion object {
        private const val DIRECTORY_NAME = "exercise_videos"
        private const val PREFERENCES_NAME = "exercise_video_index"
        private const val INDEX_KEY = "videos"
    }
}
