/*
 * Stores two workouts in WorkoutHistoryStore, relaunches MainActivity so the progress screen loads
 * them, and checks the streak, totals, volume and strength card texts. The planned days come from
 * addExercise on the weekdays of yesterday and now. The test also checks that, without credit, the
 * weekly review button opens the shop and leaves the review state Unavailable, and that a new
 * account shows the empty strength text.
 */
package com.torvalia.app

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.ui.AppScreen
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The progress screen of MainActivity, from the More menu, over a history the test stores. */
@RunWith(RobolectricTestRunner::class)
class ProgressScreenTest : AppOnPhoneTest() {
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 5 and taking the result
     * mod 7 maps Monday (2) to index 0 and Sunday (1) to index 6.
     */
    private fun weekdayOf(epochMs: Long): WorkoutDay =
        WorkoutDay.entries[(Calendar.getInstance().apply { timeInMillis = epochMs }.get(Calendar.DAY_OF_WEEK) + 5) % 7]

    @Test
    fun progressShowsStreakAndWeeklyVolumeAndTheWeeklyReviewNeedsCredit() {
        val viewModel = registerInEnglish()
        val now = System.currentTimeMillis()
        val yesterday = now - 86_400_000L
        scenario.onActivity {
            viewModel.addExercise(weekdayOf(yesterday), ExerciseType.LEG_PRESS)
            viewModel.addExercise(weekdayOf(now), ExerciseType.LEG_PRESS)
        }
        // Yesterday's workout, one set without load, and today's: three sets of 10 × 50 kg.
        fun set(number: Int, weightKg: Double?, at: Long) = LoggedSet(exerciseId = ExerciseType.LEG_PRESS.stableId, exerciseTitle = ExerciseType.LEG_PRESS.title, setNumber = number, plannedReps = 10, completedReps = 10, weightKg = weightKg, completedAtEpochMs = at)
        val store = WorkoutHistoryStore(ApplicationProvider.getApplicationContext())
        store.append(WorkoutHistoryEntry(workoutDay = weekdayOf(yesterday), startedAtEpochMs = yesterday - 600_000L, completedAtEpochMs = yesterday, durationMs = 600_000L, totalCameraCountedReps = 0, sets = listOf(set(1, null, yesterday))))
        store.append(WorkoutHistoryEntry(workoutDay = weekdayOf(now), startedAtEpochMs = now - 600_000L, completedAtEpochMs = now - 60_000L, durationMs = 540_000L, totalCameraCountedReps = 0, sets = (1..3).map { set(it, 50.0, now - 60_000L) }))
        // The history was written behind the running activity. It is closed and relaunched, and a
        // fresh view model is fetched, so the screen loads the stored entries.
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        val restarted = viewModel()
        scenario.onActivity { restarted.openPrimaryScreen(AppScreen.TODAY) }
        tapMore()
        tap("روند پیشرفت")

        assertEquals(AppScreen.PROGRESS, restarted.uiState.value.screen)
        // Worked numbers: 2 workouts; sets 1 + 3 = 4; reps 4 × 10 = 40. External volume counts
        // only weighted sets, so 3 × 10 × 50 = 1500 kg, and the unloaded set adds nothing.
        see("Streak: 2 planned days")
        see("Workouts: 2 · sets: 4 · reps: 40")
        see("External volume: 1500 kg")
        see("Weekly volume: ")
        // Its strength card, under the note that suggestions only guide, opens its move details.
        see("پیشنهادها فقط راهنما هستند")
        // The strength card shows the heaviest weight logged, which is 50 kg from today's sets.
        tap("Heaviest load: 50 kg")
        assertEquals(ExerciseType.LEG_PRESS, restarted.uiState.value.moveDetails?.exercise)
        screen.back()
        // The new account has no credit: the review is not requested and the shop opens.
        tap("ساخت مرور")
        assertEquals(AppScreen.SHOP, restarted.uiState.value.screen)
        // The review state stays Unavailable because no request is made without credit.
        assertEquals(AiWeeklyReviewState.Unavailable, restarted.uiState.value.aiWeeklyReview)
    }

    @Test
    fun aNewAccountsProgressSaysThatASetIsSavedFirst() {
        openFromMore("روند پیشرفت")
        // With no history stored, the strength section shows only its empty text.
        see("No strength records yet")
    }
}
