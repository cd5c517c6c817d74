/*
 * Drives GymViewModel through its public actions and checks the screen, settings and data it
 * publishes in uiState. Each newViewModel call makes a separate instance over the same files, so a
 * second one stands for an app restart and shows what was persisted. Actions that finish at once
 * are read straight from uiState.value. Those that wait on the backend are followed by awaitState,
 * which idles the main looper until its condition holds; registering and clearing data are
 * examples. When its time runs out, awaitState returns the last state, so a missed condition fails
 * the next assertion rather than hanging.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GymViewModelTest : ViewModelOnBackendTest() {
    @Test
    fun freshInstallWelcomesThenAsksForAnAccountInTheChosenLanguage() {
        val viewModel = newViewModel()
        assertEquals(AppScreen.WELCOME, viewModel.uiState.value.screen)

        // The language is chosen before welcome is completed; the restarted view model below shows
        // it was saved.
        viewModel.selectWelcomeLanguage(AppLanguage.ENGLISH)
        viewModel.completeWelcome()

        assertEquals(AppScreen.ACCOUNT_ACCESS, viewModel.uiState.value.screen)
        // A restart keeps the language and, with no session, opens account access again.
        val restarted = newViewModel()
        assertEquals(AppLanguage.ENGLISH, restarted.uiState.value.settings.language)
        assertEquals(AppScreen.ACCOUNT_ACCESS, restarted.uiState.value.screen)
    }

    @Test
    fun registeringLeadsThroughOnboardingToToday() {
        val viewModel = newViewModel()
        viewModel.selectWelcomeLanguage(AppLanguage.ENGLISH)
        viewModel.completeWelcome()

        viewModel.registerAccount("Sara", "09121234567", "long-password-1", "athlete", "")
        // Registration waits on the backend, so the screen is only read once an account has
        // appeared.
        assertEquals(AppScreen.PROFILE_ONBOARDING, viewModel.awaitState { it.accountAuth.account != null }.screen)
        // The fallback is opened before its profile is saved. The profile takes the first entry of
        // each enum, so no particular goal, experience or equipment matters here.
        viewModel.openManualProfileFallback()
        viewModel.saveManualProfileFallback(
            FitnessProfile(
                goal = FitnessGoal.entries.first(),
                experience = TrainingExperience.entries.first(),
                trainingDays = setOf(WorkoutDay.MONDAY, WorkoutDay.THURSDAY),
                equipment = setOf(AvailableEquipment.entries.first()),
            )
        )
        assertEquals(AppScreen.PLAN_OFFERS, viewModel.uiState.value.screen)
        viewModel.remindLaterAllStartupPlanOffers()
        // The manual profile also stands for the quick profile, which is not asked again.
        assertEquals(AppScreen.FIRST_RUN_LEARN, viewModel.uiState.value.screen)
        viewModel.finishFirstRunLearn()

        // The restart check below has to await the account, because the restored account only
        // shows up after the looper has been idled.
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        // "Remind later" hides the offers until the next start only.
        assertEquals(AppScreen.PLAN_OFFERS, newViewModel().awaitState { it.accountAuth.account != null }.screen)
    }

    @Test
    fun routineIsBuiltFromAFreePlanAnExerciseAndATemplate() {
        val viewModel = newViewModel()
        // Any plan will do, but the next assertion checks that it schedules at least one day, so
        // the comparison cannot pass on two empty programs.
        val plan = FreeWorkoutPlans.all.first()

        viewModel.applyFreeWorkoutPlan(plan.id)
        assertEquals(plan.program.scheduledDayCount, viewModel.uiState.value.program.scheduledDayCount)
        assertTrue(viewModel.uiState.value.program.scheduledDayCount > 0)

        viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.SQUAT)
        // The added squat is taken from the end of Monday's routine, after whatever the plan
        // already put there.
        val squat = viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY).last()
        assertEquals(ExerciseType.SQUAT, squat.exercise)
        // A newly added exercise starts at 3 sets of 10 reps.
        assertEquals(3 to 10, squat.sets to squat.reps)

        // The name is given with spaces around it; the single template that results carries it
        // trimmed.
        viewModel.saveCurrentRoutineAsTemplate(WorkoutDay.MONDAY, "  Leg day  ")
        val template = viewModel.uiState.value.workoutTemplates.single()
        assertEquals("Leg day", template.name)
        viewModel.applyWorkoutTemplate(template.id, WorkoutDay.FRIDAY)

        val friday = viewModel.uiState.value.program.routineFor(WorkoutDay.FRIDAY)
        val monday = viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY)
        // Friday must match Monday item for item and in order, by exercise and reps; sets are not
        // compared.
        assertEquals(monday.map { it.exercise to it.reps }, friday.map { it.exercise to it.reps })
        // The copied items get their own ids.
        assertTrue(friday.map { it.id }.none { it in monday.map { item -> item.id } })
        // The routine survives a restart.
        assertEquals(friday.size, newViewModel().uiState.value.program.routineFor(WorkoutDay.FRIDAY).size)
    }

    @Test
    fun personalHealthIsRefusedWithoutAccountAndKeptPerAccountAfterSignIn() {
        val viewModel = newViewModel()
        val metformin = MedicineRecord(
            name = " Metformin ",
            strength = "500 mg",
            dose = "1 tablet",
            timesOfDay = listOf("08:00"),
            createdAtEpochMs = 1_760_000_000_000L,
        )
        // With no account signed in, saveMedicine refuses the record and returns false.
        assertFalse(viewModel.saveMedicine(metformin))

        viewModel.registerAccount("Sara", "09121234567", "long-password-1", "athlete", "")
        // The wait also needs the personal health owner to be the new account, so the records
        // below are saved under that account.
        val signedIn = viewModel.awaitState {
            it.accountAuth.account != null && it.personalHealthOwnerId == it.accountAuth.account?.id
        }
        assertTrue(signedIn.accountAuth.account != null)

        // One epoch day serves the dose, the check-in and the final assertion; the refused
        // check-in uses today + 1.
        val today = LocalDate.now().toEpochDay()
        assertTrue(viewModel.saveMedicine(metformin))
        val medicine = viewModel.uiState.value.personalHealth.medicines.single()
        assertEquals("Metformin", medicine.name)
        // The dose is logged at 08:00, the one time the medicine lists.
        assertTrue(viewModel.logMedicineDose(medicine.id, today, "08:00", MedicineDoseStatus.TAKEN, null))
        assertTrue(
            viewModel.saveDailyHealthCheckIn(
                DailyHealthCheckIn(dateEpochDay = today, sleepQuality = "good", energy = "high", soreness = "low")
            )
        )
        // A check-in for a future day is refused and leaves the log as it was.
        assertFalse(
            viewModel.saveDailyHealthCheckIn(
                DailyHealthCheckIn(dateEpochDay = today + 1, sleepQuality = "good", energy = "high", soreness = "low")
            )
        )

        val health = viewModel.uiState.value.personalHealth
        // Only today's dose and check-in were stored; the refused future check-in added nothing.
        assertEquals(MedicineDoseStatus.TAKEN, health.doseEvents.single().status)
        assertEquals(listOf(today), health.checkIns.map { it.dateEpochDay })
    }

    @Test
    fun clearingAllLocalDataReturnsToWelcomeWithNothingLeft() {
        val viewModel = newViewModel()
        viewModel.selectWelcomeLanguage(AppLanguage.ENGLISH)
        viewModel.completeWelcome()
        // A routine item and a water entry are added so the clear can be checked on both.
        viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.SQUAT)
        viewModel.addWater(250)

        // Clearing does not finish at once, so the test waits for the welcome screen before
        // checking.
        viewModel.clearAllLocalData()
        val cleared = viewModel.awaitState { it.screen == AppScreen.WELCOME }

        assertEquals(AppScreen.WELCOME, cleared.screen)
        assertTrue(cleared.program.routineFor(WorkoutDay.MONDAY).isEmpty())
        val restarted = newViewModel().uiState.value
        assertEquals(AppScreen.WELCOME, restarted.screen)
        assertTrue(restarted.foodWaterLog.waterEntries.isEmpty())
    }
}
