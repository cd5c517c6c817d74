/*
 * Drives the routine builder on the Workouts tab for a chosen day and checks each edit against the
 * program in uiState through the routine helper. The long test covers several steps: editing sets
 * and a weight, reordering, grouping two exercises into a superset with its timing, removing one,
 * and saving, renaming and applying a template. The other tests add a custom exercise, quick-start
 * a planned day, set up a one-time set, and open move details. Cards scroll, so scrollToTop and
 * scroll actions bring nodes into view before taps that could otherwise hit another card's button
 * with the same text. Tests that start a workout call creditAccount first.
 */
package com.torvalia.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.torvalia.app.model.ExerciseEducationCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The routine builder (the Workouts tab) and the move details it opens. */
@RunWith(RobolectricTestRunner::class)
class RoutineBuilderScreenTest : AppOnPhoneTest() {
    /**
     * Registers, opens Today through the view model, taps into Workouts and then selects the given
     * day by its title.
     */
    private fun openRoutineOn(day: WorkoutDay): GymViewModel {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("Workouts")
        assertEquals(AppScreen.ROUTINE, viewModel.uiState.value.screen)
        tap(day.title)
        return viewModel
    }

    /**
     * Reads the routine from the current state, so each call sees the edits made before it.
     */
    private fun GymViewModel.routine(day: WorkoutDay) = uiState.value.program.routineFor(day)

    /** Brings the first exercise card back into view, so a tap by text reaches its buttons first. */
    private fun scrollToTop() {
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(0)
        screen.settle()
    }

    @Test
    fun editMondayThenSaveItAsATemplateRenameItAndApplyItToFriday() {
        val viewModel = openRoutineOn(WorkoutDay.MONDAY)
        tap("انتخاب حرکت اول")
        tap(ExerciseType.SQUAT.title)
        // Sets go to 4 and back to 3, reps stay 10.
        tap("+")
        tap("−")
        see("3 × 10")
        // Worked example: + raises the sets to 4, − brings them back to 3, and the reps stay at
        // 10.
        assertEquals(3 to 10, viewModel.routine(WorkoutDay.MONDAY).single().let { it.sets to it.reps })
        // The first set's weight, typed a digit at a time.
        assertTrue(screen.type("kg 1", "6"))
        // The second digit is appended to the typed 6, so the first set's weight target reads
        // 60.0.
        compose.onNode(hasSetTextAction() and hasText("kg 1", substring = true)).performTextInput("0")
        screen.settle()
        assertEquals(60.0, viewModel.routine(WorkoutDay.MONDAY).single().setWeightTargetsKg.first())

        tap("افزودن حرکت")
        tap(ExerciseType.BENCH_PRESS.title)
        scrollToTop()
        // The list is squat then bench press; ↓ on the top card moves squat below the bench press.
        tap("↓")
        assertEquals(
            listOf(ExerciseType.BENCH_PRESS, ExerciseType.SQUAT),
            viewModel.routine(WorkoutDay.MONDAY).map { it.exercise },
        )

        // Both cards' group boxes: the first card's, then (scrolled to the second card) the one
        // still unchecked.
        scrollToTop()
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(3)
        compose.onAllNodes(isToggleable() and isOff()).onFirst().performClick()
        screen.settle()
        tap("ساخت سوپرست")
        val grouped = viewModel.routine(WorkoutDay.MONDAY)
        // Every item must have the SUPERSET kind and share the first item's group id.
        assertTrue(grouped.all { it.groupKind == WorkoutGroupKind.SUPERSET && it.groupId == grouped[0].groupId })
        see("سوپرست: ")
        // The superset's timing: 30 s between its exercises, and a round rest past 600 s kept at 600.
        assertTrue(screen.type("زمان انتقال", "30"))
        assertTrue(screen.type("استراحت بین دورها", "900"))
        // Both items carry the same values, so the timing applies to the whole group.
        assertEquals(listOf(30 to 600, 30 to 600), viewModel.routine(WorkoutDay.MONDAY).map { it.transitionRestSeconds to it.roundRestSeconds })

        // Removing one of two leaves no group.
        scrollToTop()
        // After scrolling to the top, the first remove button belongs to the bench press card,
        // which leaves only the squat.
        tap("حذف")
        val left = viewModel.routine(WorkoutDay.MONDAY).single()
        assertEquals(ExerciseType.SQUAT, left.exercise)
        assertTrue(!left.isGrouped)

        assertTrue(screen.type("نام قالب", "Push A"))
        tap("ذخیره قالب")
        see("Push A")
        tap("تغییر نام")
        // The rename field is found by its current text. screen.texts() is the failure message, so
        // a miss lists what was on screen.
        assertTrue("${screen.texts()}", screen.type("Push A", "Push B"))
        // The last matching node is pressed, so the rename button that was tapped before is not
        // tapped again.
        compose.onAllNodes(hasText("تغییر نام")).onLast().performClick()
        screen.settle()
        assertEquals(listOf("Push B"), viewModel.uiState.value.workoutTemplates.map { it.name })

        tap(WorkoutDay.FRIDAY.title)
        tap("اعمال")
        // Applying the template copies its single squat item, with 3 × 10, to Friday.
        assertEquals(listOf(ExerciseType.SQUAT), viewModel.routine(WorkoutDay.FRIDAY).map { it.exercise })
        assertEquals(3 to 10, viewModel.routine(WorkoutDay.FRIDAY).single().let { it.sets to it.reps })
    }

    @Test
    fun aCustomExerciseIsAddedToTheDayByItsName() {
        val viewModel = openRoutineOn(WorkoutDay.TUESDAY)
        tap("انتخاب حرکت اول")
        // The custom field is labelled with the CUSTOM type's title. The spaces around the name
        // check that the saved customTitle is trimmed.
        assertTrue(screen.type(ExerciseType.CUSTOM.title, "  Farmer walk "))
        // tapExactly keeps the tap off longer labels that also contain this word.
        tapExactly("افزودن")
        val item = viewModel.routine(WorkoutDay.TUESDAY).single()
        assertEquals(ExerciseType.CUSTOM to "Farmer walk", item.exercise to item.customTitle)
        see("1. Farmer walk")
    }

    @Test
    fun quickStartWithAPlannedDayStartsThatDaysWorkout() {
        val viewModel = openRoutineOn(WorkoutDay.MONDAY)
        // Monday gets a planned leg press. The quick start then begins Monday's routine, even
        // though a jumping jack is the option tapped.
        scenario.onActivity { viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS) }
        creditAccount(viewModel)
        tap("شروع سریع")
        see("یک ست ۸ تکراری")
        tap(ExerciseType.JUMPING_JACK.title)
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        assertEquals(listOf(ExerciseType.LEG_PRESS), viewModel.uiState.value.workout!!.routine.map { it.exercise })
    }

    @Test
    fun aOneTimeSetIsFoundByNameSetUpAndStarted() {
        val viewModel = openRoutineOn(WorkoutDay.MONDAY)
        creditAccount(viewModel)
        // The full list's choice opens the setup, which can be cancelled.
        tap("بازکردن فهرست کامل")
        tap(ExerciseType.BURPEE.title)
        see("شروع یک ست")
        tap("انصراف")

        // A search by part of a name, then choosing the leg press, opens its setup with manual
        // logging.
        assertTrue(screen.type("جست‌وجوی حرکت یک‌باره", "پرس"))
        tap(ExerciseType.LEG_PRESS.title)
        see("ثبت دستی")
        tap("+")
        assertTrue(screen.type("External load", "40"))
        tap("شروع یک ست")
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        val item = viewModel.uiState.value.workout!!.routine.single()
        // The one-time set is started as 1 set of 11 reps at 40.0 kg. Monday's routine stays
        // empty, so the set is not added to the plan.
        assertEquals(listOf(ExerciseType.LEG_PRESS, 1, 11, 40.0), listOf(item.exercise, item.sets, item.reps, item.setWeightTargetsKg.single()))
        assertTrue(viewModel.routine(WorkoutDay.MONDAY).isEmpty())
    }

    @Test
    fun benchPressDetailsFromTheExerciseListThenAddedToThePlan() {
        val viewModel = openRoutineOn(WorkoutDay.WEDNESDAY)
        tap("انتخاب حرکت اول")
        // The details button shows its "?" mark.
        val details = hasContentDescription("جزئیات حرکت ${ExerciseType.BENCH_PRESS.title}") and hasText("?")
        // The list is scrolled until the bench press details button is composed, so the click can
        // reach it.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(details)
        compose.onNode(details).performClick()
        screen.settle()

        assertEquals(AppScreen.MOVE_DETAILS, viewModel.uiState.value.screen)
        see(ExerciseType.BENCH_PRESS.title)
        see("مراحل اجرا")
        see(ExerciseEducationCatalog.forExercise(ExerciseType.BENCH_PRESS).steps.first())
        tap("بازگشت")
        assertEquals(AppScreen.ROUTINE, viewModel.uiState.value.screen)
        // Going back clears moveDetails as well as returning to the routine.
        assertNull(viewModel.uiState.value.moveDetails)

        tap("انتخاب حرکت اول")
        tap(ExerciseType.BENCH_PRESS.title)
        // Tapping the title itself, rather than its ? button, adds the exercise to the day.
        assertEquals(listOf(ExerciseType.BENCH_PRESS), viewModel.routine(WorkoutDay.WEDNESDAY).map { it.exercise })
    }
}
