/*
 * Renders WorkoutPlannerScreen on its own, with a fixed profile, an empty week and a workout
 * planner price of 5,000 rials. Each test sets the account's credit. Every callback only appends a
 * line to calls, so each test checks exactly which callbacks its taps fired and in what order.
 * Credit is held against that price: 5,000 rials lets a message go out, and 4,999 blocks it.
 */
package com.torvalia.app.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torvalia.app.data.AiWorkoutPlannerChatDay
import com.torvalia.app.data.AiWorkoutPlannerChatExercise
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaAiCommandPrice
import com.torvalia.app.data.TorvaLiaBilling
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers give a screen 420 dp wide and 3000 dp tall, so the content the tests look for is
 * laid out without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h3000dp")
class WorkoutPlannerScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeActivity(compose)

    /**
     * JUnit makes a new test object for each test, so every test starts with an empty list.
     */
    private val calls = mutableListOf<String>()
    private val profile = FitnessProfile(
        goal = FitnessGoal.STRENGTH,
        experience = TrainingExperience.BEGINNER,
        trainingDays = setOf(WorkoutDay.MONDAY),
        equipment = setOf(AvailableEquipment.DUMBBELLS),
    )
    /**
     * This is the price the credit is held against: 5,000 rials for workout_planner.
     */
    private val billing = TorvaLiaBilling(commandPrices = mapOf("workout_planner" to TorvaLiaAiCommandPrice(chargeRials = 5_000L, customerPriceUsd = 0.1)))

    private fun showScreen(state: WorkoutPlannerUiState, creditRials: Long, showPresets: Boolean = false) {
        compose.setContent {
            WorkoutPlannerScreen(
                profile = profile,
                program = WeeklyProgram(),
                account = TorvaLiaAccount(id = "a1", phone = "09123456789", displayName = "Sara", createdAt = 0L, creditBalanceRials = creditRials),
                billing = billing,
                state = state,
                presetPlans = FreeWorkoutPlans.all.take(2),
                showPresets = showPresets,
                onOpenMoveDetails = { calls += "details ${it.name}" },
                onSend = { calls += "send $it" },
                onApproveCustomExercise = { day, index, name -> calls += "approve $day $index $name" },
                onRequestAlternative = { day, index, name -> calls += "alternative $day $index $name" },
                onApply = { calls += "apply" },
                onApplyPreset = { calls += "preset $it" },
                onOpenProfile = { calls += "profile" },
                onOpenShop = { calls += "shop" },
                onBack = { calls += "back" },
                onGenerate = { calls += "generate $it" },
                onApplyPlan = { calls += "apply plan" },
            )
        }
    }

    @Test
    fun choosingAPresetAppliesThatPlan() {
        // Presets are offered with no credit at all, so choosing one needs none.
        showScreen(WorkoutPlannerUiState(isConfigured = true), creditRials = 0L, showPresets = true)
        // This clicks the second of the two preset buttons, so the call must name the second
        // plan's id.
        compose.onAllNodesWithText("انتخاب این برنامه رایگان")[1].performClick()
        assertEquals(listOf("preset ${FreeWorkoutPlans.all[1].id}"), calls)
    }

    @Test
    fun aMessageIsSentTrimmedOnlyWhenTheCreditCoversThePrice() {
        // Credit exactly equal to the price is enough.
        showScreen(WorkoutPlannerUiState(isConfigured = true), creditRials = 5_000L)
        compose.onNodeWithText("پیام").performTextInput("  سه روز در هفته  ")
        compose.onNodeWithContentDescription("Send").performClick()
        // The spaces typed around the text are trimmed from what onSend receives.
        assertEquals(listOf("send سه روز در هفته"), calls)
    }

    @Test
    fun sendingIsBlockedBelowThePrice() {
        // One rial short of the price.
        showScreen(WorkoutPlannerUiState(isConfigured = true), creditRials = 4_999L)
        compose.onNodeWithText("پیام").performTextInput("سه روز")
        // The send button is disabled and the credit notice is shown, even though text is typed.
        compose.onNodeWithContentDescription("Send").assertIsNotEnabled()
        compose.onNodeWithText("برای گفت‌وگو اعتبار لازم است.").assertExists()
    }

    @Test
    fun theLatestDraftIsPreviewedWithItsUnknownExerciseActionsAndApplied() {
        // The exercise has a null id and the name Zercher, and the screen offers custom approval
        // and an alternative for it.
        val plan = AiWorkoutPlannerChatPlan(
            headline = "برنامه قدرتی",
            rationale = emptyList(),
            days = listOf(AiWorkoutPlannerChatDay("monday", "پا", listOf(AiWorkoutPlannerChatExercise(null, "Zercher", 3, 8)))),
        )
        val message = WorkoutPlannerChatMessage(role = WorkoutPlannerChatRole.ASSISTANT, text = "پیشنهاد آماده است", plan = plan)
        showScreen(WorkoutPlannerUiState(isConfigured = true, chatMessages = listOf(message)), creditRials = 5_000L)

        compose.onNodeWithText("برنامه قدرتی").assertExists()
        compose.onNodeWithText("ثبت سفارشی").performClick()
        compose.onNodeWithText("پیشنهاد جایگزین").performClick()
        compose.onNodeWithText("ثبت این برنامه در برنامه هفتگی").performClick()
        // Both actions report the day id, the exercise's index 0 in that day and its name; apply
        // comes last.
        assertEquals(listOf("approve monday 0 Zercher", "alternative monday 0 Zercher", "apply"), calls)
    }
}
