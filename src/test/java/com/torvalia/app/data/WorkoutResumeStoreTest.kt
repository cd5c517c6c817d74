/*
 * Checks the store for an interrupted workout. A saved draft reads back equal until it is cleared,
 * and a stored draft with a negative counter is never returned.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutResumeStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun interruptedWorkoutDraftIsKeptUntilCleared() {
        // Position in the workout: item 1, set 2, 4 reps into the current set and 24 reps overall.
        val draft = WorkoutResumeDraft(WorkoutDay.TUESDAY, itemIndex = 1, setIndex = 2, repsCompleted = 4, totalCompletedReps = 24, startedAtEpochMs = 1_760_000_000_000L)
        val store = WorkoutResumeStore(context)

        store.save(draft)
        assertEquals(draft, WorkoutResumeStore(context).load())

        store.clear()
        assertNull(store.load())
    }

    @Test
    fun draftWithANegativeCounterIsNotOffered() {
        // Writes raw JSON straight into the store's preferences with setIndex set to -1 and every
        // other field valid.
        context.getSharedPreferences("pose_gym_workout_resume", Context.MODE_PRIVATE).edit()
            .putString("draft_v1", """{"day":"tuesday","itemIndex":1,"setIndex":-1,"repsCompleted":4,"totalCompletedReps":24,"startedAtEpochMs":1760000000000}""")
            .commit()

        // Load returns null, so a draft with an impossible position is not offered for resume.
        assertNull(WorkoutResumeStore(context).load())
    }
}
