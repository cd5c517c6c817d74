/*
 * Checks the workout history store, which keeps its entries as one JSON document in shared
 * preferences. Appended entries come back newest first, and replace keeps its list in the given
 * order. Clear empties the history, a single entry that fails to decode is skipped while the rest
 * load, and a document with a newer schema version reads as empty. Two tests edit the stored JSON
 * directly to create those broken states.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.SquatQualityMetrics
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutHistoryStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Base start time. Each entry is offset from it, so entries differ only in id, day and timing.
     */
    private val start = 1_760_000_000_000L

    /**
     * Builds a fully populated entry: a ten-minute session of 600,000 ms with one set of 8
     * completed out of 10 planned reps at 40 kg. Its one rep lasts 2,000 ms, which gives the 30
     * reps per minute in the cadence field. It also carries quality and squat metrics, so a round
     * trip covers every nested type.
     */
    private fun entry(id: String, day: WorkoutDay, offsetMs: Long) = WorkoutHistoryEntry(
        id = id,
        workoutDay = day,
        startedAtEpochMs = start + offsetMs,
        completedAtEpochMs = start + offsetMs + 600_000L,
        durationMs = 600_000L,
        totalCameraCountedReps = 2,
        sets = listOf(
            LoggedSet(
                id = "$id-set",
                exerciseId = "squat",
                exerciseTitle = "Squat",
                setNumber = 1,
                plannedReps = 10,
                completedReps = 8,
                weightKg = 40.0,
                loadEquipment = LoadEquipment.BARBELL,
                rir = 2,
                restAfterSeconds = 90,
                repRecords = listOf(
                    RepRecord(
                        repNumber = 1,
                        startedAtEpochMs = start + offsetMs + 1_000L,
                        completedAtEpochMs = start + offsetMs + 3_000L,
                        durationMs = 2_000L,
                        cadenceRepsPerMinute = 30.0,
                        weightKg = 40.0,
                        quality = RepQuality(
                            rangeOfMotionPercent = 90,
                            bottomPauseMs = 200L,
                            topPauseMs = 100L,
                            symmetryPercent = 95,
                            consistencyPercent = 88,
                            improvementCue = "Chest up",
                            squatMetrics = SquatQualityMetrics(depthDropRatio = 0.4, kneeTrackingPercent = 92),
                        ),
                    ),
                ),
                completedAtEpochMs = start + offsetMs + 60_000L,
            ),
        ),
        formCueCount = 1,
        sharing = SharePolicy.coaches(),
    )

    @Test
    fun appendedWorkoutsLoadNewestFirstWithSetsRepsAndQuality() {
        val store = WorkoutHistoryStore(context)
        val monday = entry("w1", WorkoutDay.MONDAY, 0L)
        val wednesday = entry("w2", WorkoutDay.WEDNESDAY, 86_400_000L)

        // Monday is appended first, and Wednesday, one day (86,400,000 ms) later, second.
        store.append(monday)
        store.append(wednesday)

        // Load returns the later append first, and a new instance sees both.
        assertEquals(listOf(wednesday, monday), WorkoutHistoryStore(context).load())
    }

    @Test
    fun undecodableEntryIsDroppedAndTheRestKept() {
        val store = WorkoutHistoryStore(context)
        // Writes two entries through replace so the stored document has a known layout to edit.
        store.replace(listOf(entry("w1", WorkoutDay.MONDAY, 0L), entry("w2", WorkoutDay.FRIDAY, 1_000L)))
        val preferences = context.getSharedPreferences("pose_gym_history", Context.MODE_PRIVATE)
        // Reads the raw stored document from the store's preferences file and key.
        val root = JSONObject(preferences.getString("workout_history_v1", null)!!)
        // An unknown day makes the first entry undecodable.
        root.getJSONArray("entries").getJSONObject(0).put("day", "someday")
        // commit writes synchronously, so the following load sees the edited document.
        preferences.edit().putString("workout_history_v1", root.toString()).commit()

        // Only the damaged entry is lost, and w2 still loads.
        assertEquals(listOf("w2"), store.load().map { it.id })
    }

    @Test
    fun replaceKeepsTheGivenOrderAndClearEmptiesHistory() {
        val store = WorkoutHistoryStore(context)
        store.append(entry("w1", WorkoutDay.MONDAY, 0L))
        // w4 starts 5,000 ms after w3 yet is listed second.
        val replaced = listOf(entry("w3", WorkoutDay.SUNDAY, 0L), entry("w4", WorkoutDay.SATURDAY, 5_000L))

        store.replace(replaced)
        // Load returns the list in the given order, so it does not sort by start time. The
        // newest-first order after append therefore comes from append placing new entries at the
        // front.
        assertEquals(replaced, store.load())

        store.clear()
        // After clear, load gives an empty list.
        assertEquals(emptyList<WorkoutHistoryEntry>(), store.load())
    }

    @Test
    fun documentFromANewerSchemaReadsAsEmpty() {
        val store = WorkoutHistoryStore(context)
        store.append(entry("w1", WorkoutDay.MONDAY, 0L))
        val preferences = context.getSharedPreferences("pose_gym_history", Context.MODE_PRIVATE)
        // The document's schemaVersion is raised to 5 so the store meets a version it was not
        // written for.
        val root = JSONObject(preferences.getString("workout_history_v1", null)!!).put("schemaVersion", 5)
        preferences.edit().putString("workout_history_v1", root.toString()).commit()

        // The store returns nothing rather than reading fields from a schema it does not accept.
        assertEquals(emptyList<WorkoutHistoryEntry>(), store.load())
    }
}
