/*
 * Persists one AI weekly review as a JSON file under the app's no-backup directory, using
 * AtomicFile so a write either fully replaces the previous file or leaves it intact. save encodes
 * the review with a schema version, and load reads the file back through decode, which rebuilds
 * the review only if every field passes its length, count and range checks and otherwise yields
 * null. clear removes both the main file and its .bak backup so load then finds nothing. Only one
 * review is kept, since each save overwrites the same file.
 */
package com.torvalia.app.data

import android.content.Context
import android.util.AtomicFile
import com.torvalia.app.domain.AiExerciseAlternative
import com.torvalia.app.domain.AiWeeklyReview
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class AiWeeklyReviewStore(context: Context) {
    /**
     * noBackupFilesDir is excluded from Android auto backup, so the stored review stays on this
     * device; the directory itself is created by save.
     */
    private val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
    private val file = File(directory, FILE_NAME)

    /**
     * Any IO or JSON exception thrown while reading or decoding is caught by runCatching and
     * reported as null, the same result as having no stored review or one that fails validation.
     */
    fun load(): AiWeeklyReview? = runCatching {
        // Also checking for the .bak file lets a review that survives only as AtomicFile's backup
        // still be read, because readFully restores from that backup.
        if (!file.exists() && !File("${file.path}.bak").exists()) return@runCatching null
        decode(String(AtomicFile(file).readFully(), Charsets.UTF_8))
    }.getOrNull()

    fun save(review: AiWeeklyReview) {
        // mkdirs returns false when it fails, and error turns that into an IllegalStateException
        // for the caller.
        if (!directory.exists() && !directory.mkdirs()) {
            error("Could not create weekly review storage")
        }
        val atomicFile = AtomicFile(file)
        val stream = atomicFile.startWrite()
        try {
            stream.write(encode(review).toString().toByteArray(Charsets.UTF_8))
            // finishWrite commits the new bytes; until it runs, load still sees the previous file.
            atomicFile.finishWrite(stream)
        } catch (error: Throwable) {
            // failWrite discards the partial write so the earlier review is kept, then any
            // Throwable, cancellation included, is rethrown.
            atomicFile.failWrite(stream)
            throw error
        }
    }

    /**
     * Both files must go, because load treats either the main file or the backup as a stored
     * review.
     */
    fun clear() {
        if (file.exists()) file.delete()
        File("${file.path}.bak").takeIf(File::exists)?.delete()
    }

    /**
     * The keys written here must match the ones decode reads; renaming one side only makes every
     * stored review decode to null.
     */
    private fun encode(review: AiWeeklyReview): JSONObject = JSONObject()
        .put("schema_version", SCHEMA_VERSION)
        .put("week_start_epoch_ms", review.weekStartEpochMs)
        .put("week_end_exclusive_epoch_ms", review.weekEndExclusiveEpochMs)
        .put("summary", review.summary)
        .put("progress_summary", review.progressSummary)
        .put("consistency_summary", review.consistencySummary)
        .put("best_improvement", review.bestImprovement)
        .put("main_weakness", review.mainWeakness)
        .put("next_week_recommendation", review.nextWeekRecommendation)
        .put("recovery_reminder", review.recoveryReminder)
        .put("motivation", review.motivation)
        .put("disclaimer", review.disclaimer)
        .put("next_actions", JSONArray(review.nextActions))
        .put("reason", review.reason)
        .put("warnings", JSONArray(review.warnings))
        .put(
            "exercise_alternatives",
            JSONArray().apply {
                review.exerciseAlternatives.forEach { alternative ->
                    put(
                        JSONObject()
                            .put("exercise_id", alternative.exerciseId)
                            .put("title", alternative.title)
                            .put("reason", alternative.reason),
                    )
                }
            },
        )
        .put("confidence", review.confidence)

    /**
     * Returns null on the first failed check instead of a partial review; a return null inside the
     * let and buildList lambdas exits decode itself because those lambdas are inlined.
     */
    private fun decode(raw: String): AiWeeklyReview? {
        val root = JSONObject(raw)
        // A missing version reads as -1, so a file without schema_version or with any other
        // version is rejected.
        if (root.optInt("schema_version", -1) != SCHEMA_VERSION) return null
        val nextActions = root.stringArray("next_actions", 5) ?: return null
        val warnings = root.stringArray("warnings", 5) ?: return null
        // The array is required: if exercise_alternatives is missing, the trailing elvis returns
        // null, while an empty array gives an empty list. More than five entries, a non-object
        // entry or an id that is not 3 to 64 lowercase letters, digits or underscores rejects the
        // whole review.
        val alternatives = root.optJSONArray("exercise_alternatives")?.let { array ->
            if (array.length() !in 0..5) return null
            buildList<AiExerciseAlternative> {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: return null
                    val id = item.stringValue("exercise_id", 64) ?: return null
                    if (!Regex("[a-z0-9_]{3,64}").matches(id)) return null
                    add(
                        AiExerciseAlternative(
                            exerciseId = id,
                            title = item.stringValue("title", 100) ?: return null,
                            reason = item.stringValue("reason", 200) ?: return null,
                        ),
                    )
                }
            }
        } ?: return null
        // optLong returns 0 for a missing key, so the positive check also rejects absent
        // timestamps.
        val weekStart = root.optLong("week_start_epoch_ms")
            .takeIf { it > 0L } ?: return null
        val weekEnd = root.optLong("week_end_exclusive_epoch_ms")
            .takeIf { it > 0L } ?: return null
        // optDouble yields NaN for a missing key, which isFinite rejects; for example 0.85 passes
        // while 1.2 makes decode return null.
        val confidence = root.optDouble("confidence")
            .takeIf { it.isFinite() && it in 0.0..1.0 } ?: return null
        return AiWeeklyReview(
            weekStartEpochMs = weekStart,
            weekEndExclusiveEpochMs = weekEnd,
            summary = root.stringValue("summary", 2000) ?: return null,
            progressSummary = root.stringValue("progress_summary", 500) ?: return null,
            consistencySummary = root.stringValue("consistency_summary", 500) ?: return null,
            bestImprovement = root.stringValue("best_improvement", 300) ?: return null,
            mainWeakness = root.stringValue("main_weakness", 300) ?: return null,
            nextWeekRecommendation = root.stringValue("next_week_recommendation", 500) ?: return null,
            recoveryReminder = root.stringValue("recovery_reminder", 300) ?: return null,
            motivation = root.stringValue("motivation", 240) ?: return null,
            disclaimer = root.stringValue("disclaimer", 300) ?: return null,
            nextActions = nextActions,
            reason = root.stringValue("reason", 500) ?: return null,
            warnings = warnings,
            exerciseAlternatives = alternatives,
            confidence = confidence,
        )
    }

    /**
     * The text is trimmed first and must then be non-blank and at most maxLength; for example, a
     * summary of 2001 characters after trimming gives null, and decode then rejects the whole
     * review.
     */
    private fun JSONObject.stringValue(name: String, maxLength: Int): String? =
        optString(name, "").trim().takeIf { it.isNotBlank() && it.length <= maxLength }

    /**
     * Null if the array is missing or holds more than maxItems entries; every element must trim to
     * 1 to 500 characters, or the whole list is null, so ["a", " "] fails on its blank second
     * item.
     */
    private fun JSONObject.stringArray(name: String, maxItems: Int): List<String>? {
        val array = optJSONArray(name) ?: return null
        if (array.length() !in 0..maxItems) return null
        return List(array.length()) { index ->
            array.optString(index, "").trim().takeIf { it.isNotBlank() && it.length <= 500 }
                ?: return null
        }
    }

    private companion object {
        /**
         * encode writes this value and decode demands it, so changing it makes existing stored
         * files load as null.
         */
        const val SCHEMA_VERSION = 1
        const val DIRECTORY_NAME = "pose_gym_ai"
        const val FILE_NAME = "weekly_review_v1.json"
    }
}
