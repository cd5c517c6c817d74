package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiFoodPlannerChatHistoryMessage
import com.torvalia.app.data.AiFoodPlannerChatRequest
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.currentAiDateContext
import com.torvalia.app.data.toToolJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())
    private val accountClient = TorvaLiaAccountClient(application)
    private val aiFoodPlanClient = AiFoodPlanClient(application)

    /**
     * Sends a message to the AI food planner after checking settings, account, credit and
     * profile, then appends the planner's reply (or shows its error).
     */
    fun sendFoodPlannerChatMessage(message: String) {
        val currentState = _uiState.value
        val trimmed = message.trim().take(FOOD_PLANNER_CHAT_MESSAGE_MAX_CHARS)
        // A blank message or one sent while a reply is pending is dropped silently and leaves any
        // earlier error in place. The isGenerating check keeps requests from overlapping.
        if (trimmed.isBlank() || currentState.foodPlanner.isGenerating) return
        // The checks run in this order, and only the first failure sets an error. Each one returns
        // before isGenerating is set or the message is appended, so nothing is sent.
        if (!currentState.settings.aiFeaturesEnabled) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    error = "دسترسی امکانات هوشمند در تنظیمات خاموش است."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        val account = currentState.accountAuth.account
        if (account == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    error = "برای ساخت برنامه غذایی ابتدا وارد حساب شوید."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        if (!requirePositiveCreditForAi()) return
        if (!currentState.accountAuth.canUseFoodPlanner) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    error = "اعتبار حساب برای برنامه‌ریز غذا کافی نیست؛ از بخش اعتبار تهیه کنید."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        // A missing client configuration and a missing saved session both show the same message.
        if (!aiFoodPlanClient.isConfigured || accountClient.getSavedSession() == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    error = "سرویس برنامه‌ریز غذا برای این نسخه تنظیم نشده است."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        val fitnessProfile = currentState.fitnessProfile
        if (fitnessProfile == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    error = "ابتدا پروفایل تمرینی را کامل کنید."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }

        // The history is read before the new user message is appended, so the message travels
        // once, in message, and not again in history. At most 12 entries of 1,200 chars each are
        // sent, so about 14,400 chars at most.
        val history = currentState.foodPlanner.chatMessages
            .takeLast(FOOD_PLANNER_CHAT_HISTORY_LIMIT)
            .map { item ->
                AiFoodPlannerChatHistoryMessage(
                    role = if (item.role == FoodPlannerChatRole.USER) "user" else "assistant",
                    text = item.text.take(FOOD_PLANNER_CHAT_MESSAGE_MAX_CHARS)
                )
            }
        // This is the plan from the newest message that carries one, which need not be the last
        // message. It is null if no reply ever included a plan.
        val currentPlan = currentState.foodPlanner.chatMessages
            .asReversed()
            .firstNotNullOfOrNull { item -> item.plan }
        val request = AiFoodPlannerChatRequest(
            message = trimmed,
            history = history,
            fitnessProfile = fitnessProfile,
            // Only a complete week in Saturday-first order is sent along.
            savedPlan = currentState.weeklyFoodPlan?.takeIf { plan ->
                plan.days.size == 7 && plan.days.map { day -> day.dayId } == listOf(
                    "saturday", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday"
                )
            },
            assistantContext = assistantFoodContext(currentState.foodWaterLog).toToolJson(),
            targets = currentState.journal.nutritionTargets?.toFoodPlannerJson(),
            confirmedPlanningContext = buildConfirmedPlanningContext(currentState),
            currentPlan = currentPlan,
            clientDate = currentAiDateContext()
        )

        // isGenerating stays true until the coroutine below clears it on success or failure.
        _uiState.update {
            val planner = it.foodPlanner.copy(
                error = null,
                isGenerating = true,
                chatMessages = it.foodPlanner.chatMessages + FoodPlannerChatMessage(
                    role = FoodPlannerChatRole.USER,
                    text = trimmed
                )
            )
            it.copy(foodPlanner = planner)
        }

        viewModelScope.launch {
            runCatching { aiFoodPlanClient.chat(request) }
                .onSuccess { response ->
                    _uiState.update {
                        val planner = it.foodPlanner.copy(
                            isGenerating = false,
                            error = null,
                            chatMessages = it.foodPlanner.chatMessages + FoodPlannerChatMessage(
                                role = FoodPlannerChatRole.ASSISTANT,
                                text = response.message,
                                phase = response.phase,
                                questions = response.questions,
                                plan = response.plan
                            )
                        )
                        it.copy(foodPlanner = planner)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        val planner = it.foodPlanner.copy(
                            isGenerating = false,
                            error = error.message ?: "پاسخ برنامه‌ریز غذا آماده نشد."
                        )
                        it.copy(foodPlanner = planner)
                    }
                }
            // This runs after both success and failure.
            refreshAccountCreditAfterAi()
        }
    }

    private companion object {
        const val FOOD_PLANNER_CHAT_HISTORY_LIMIT = 12
        const val FOOD_PLANNER_CHAT_MESSAGE_MAX_CHARS = 1_200
    }
}
