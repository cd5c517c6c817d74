/*
 * Checks that the workout template store round-trips a template through a new instance and keeps
 * at most fifty templates.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutTemplate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutTemplateStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * One squat item with per-set rep targets of 10, 8 and 6. Its weight targets leave the last
     * set empty, so the null inside the list must survive storage.
     */
    private fun template(name: String) = WorkoutTemplate(
        name = name,
        routine = listOf(
            RoutineItem(exercise = ExerciseType.SQUAT, reps = 8, sets = 3, repTargets = listOf(10, 8, 6), weightTargetsKg = listOf(40.0, 45.0, null)),
        ),
        scheduledDays = setOf(WorkoutDay.FRIDAY),
        createdAtEpochMs = 1_760_000_000_000L,
    )

    @Test
    fun templateIsSavedAndLoadedBack() {
        val pushA = template("Push A")

        WorkoutTemplateStore(context).save(listOf(pushA))

        assertEquals(listOf(pushA), WorkoutTemplateStore(context).load())
    }

    @Test
    fun atMostFiftyTemplatesAreKept() {
        // 51 templates, one more than the cap.
        val templates = (1..51).map { template("Template $it") }

        WorkoutTemplateStore(context).save(templates)

        // Templates 1 through 50 are kept, and the 51st, last in the list, is dropped.
        assertEquals(templates.take(50), WorkoutTemplateStore(context).load())
    }
}
