package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.AssignedCoachRoutine
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.PhotoTrainingCheckClient
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.WellnessJournalStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.model.NutritionTargets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val store = RoutineStore(application)
    private val reminderScheduler = WorkoutReminderScheduler(application)
    private val wellnessStore = WellnessJournalStore(application)
    private val foodWaterStore = FoodWaterStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    /**
     * The token is supplied as a lambda, so it comes from the saved session at call time rather
     * than being fixed when the client is built.
     */
    private val photoTrainingCheckClient = PhotoTrainingCheckClient(BuildConfig.TORVALIA_CTO_AI_BASE_URL) {
        accountClient.savedSession?.sessionToken
    }
    private val _uiState = MutableStateFlow(initialState())

    private companion object

    private fun routineStoreSaveFromCoach(assignment: AssignedCoachRoutine) {
        store.saveProgram(assignment.program)
        // Reminders are rebuilt from the new program using the current settings.
        reminderScheduler.reschedule(assignment.program, _uiState.value.settings)
        val nutrition = assignment.nutrition
        val logBeforePlan = _uiState.value.foodWaterLog
        // Old meal and supplement completions survive only if their plan id is still in the new
        // assignment.
        val remainingPlanIds = assignment.meals.map { it.id }.toSet()
        val remainingSupplementIds = assignment.supplements.map { it.id }.toSet()
        // When the coach sends custom foods, they come first and the user's foods with the same id
        // are dropped. The list is then capped at 200, so the user's foods are cut first. For
        // example, 150 coach foods plus 80 remaining user foods make 230, and only the first 50
        // user foods are kept.
        val customFoodIds = nutrition?.customFoods.orEmpty().map { it.id }.toSet()
        // Coach foods come first, followed by the user's own foods that the coach did not replace.
        val mergedFoods = (
            nutrition?.customFoods.orEmpty() +
                logBeforePlan.customFoods.filterNot { it.id in customFoodIds }
            ).take(200)
        // If the coach sends no custom foods, the user's list is kept as it was and is not capped.
        val updatedLog = logBeforePlan.copy(
            activeMealPlan = assignment.meals,
            mealCompletions = logBeforePlan.mealCompletions.filter { it.planId in remainingPlanIds },
            activeSupplementPlan = assignment.supplements,
            supplementCompletions = logBeforePlan.supplementCompletions
                .filter { it.planId in remainingSupplementIds },
            customFoods = if (nutrition?.customFoods.isNullOrEmpty()) logBeforePlan.customFoods else mergedFoods
        )
        val journal = _uiState.value.journal
        val updatedJournal = nutrition?.let { plan ->
            journal.copy(
                nutritionTargets = NutritionTargets(
                    caloriesKcal = plan.caloriesKcal,
                    proteinGrams = plan.proteinGrams,
                    carbohydratesGrams = plan.carbohydratesGrams,
                    fatGrams = plan.fatGrams,
                    updatedAtMillis = System.currentTimeMillis()
                )
            )
        } ?: journal
        // When nutrition is null, `?: journal` returns the same instance, so the journal is not
        // saved again.
        if (updatedJournal !== journal) wellnessStore.save(updatedJournal)
        if (updatedLog !== logBeforePlan) foodWaterStore.save(updatedLog)
        val supportDescription = nutrition?.let { plan ->
            listOfNotNull(
                plan.proteinGrams?.let { "پروتئین ${it} گرم" },
                plan.creatineGrams?.let { "کراتین ${it} گرم" },
                plan.waterMilliliters?.let { "آب ${it} میلی\u200cلیتر" }
            ).joinToString("، ").takeIf(String::isNotBlank)
        }
        _uiState.update {
            it.copy(
                program = assignment.program,
                journal = updatedJournal,
                foodWaterLog = updatedLog,
                statusMessage = buildString {
                    append("برنامه مربی «${assignment.title}» دریافت شد و در برنامه شما قرار گرفت.")
                    if (supportDescription != null) append(" $supportDescription.")
                }
            )
        }
    }

    // Falls back to the saved session's balance when the auth state has not reported credit yet.
    private fun hasPositiveCredit(): Boolean =
        _uiState.value.accountAuth.hasPositiveCredit ||
            (accountClient.savedSession?.account?.creditBalanceRials ?: 0L) > 0L

    /**
     * Returning false also opens the shop as a side effect.
     */
    private fun requirePositiveCreditForAi(): Boolean {
        if (hasPositiveCredit()) return true
        openShop(); return false
    }

    /**
     * Both entitlements come down to the same credit check.
     */
    private fun hasAiEntitlement(): Boolean = hasPositiveCredit()
    private fun hasProPlusMediaEntitlement(): Boolean = hasPositiveCredit()

    fun openHelp() {
        _uiState.update {
            navigateTo(it, AppScreen.HELP).copy(selectedDay = null, selectedExercise = null, statusMessage = null)
        }
    }

    fun closeHelp() {
        goBack()
    }

    fun openTutorial() {
        _uiState.update {
            navigateTo(it, AppScreen.TUTORIAL).copy(selectedDay = null, selectedExercise = null, statusMessage = null)
        }
    }

    fun closeTutorial() {
        goBack()
    }

    fun openAbout() {
        _uiState.update {
            navigateTo(it, AppScreen.ABOUT).copy(selectedDay = null, selectedExercise = null, statusMessage = null)
        }
    }

    fun closeAbout() {
        goBack()
    }

    fun openCalendar() {
        _uiState.update { navigateTo(it, AppScreen.CALENDAR).copy(selectedDay = null, selectedExercise = null) }
    }

    fun openBodyCheck() {
        _uiState.update {
            navigateTo(it, AppScreen.BODY_CHECK).copy(
                selectedDay = null,
                selectedExercise = null,
                photoTrainingCheck = PhotoTrainingCheckState.Idle
            )
        }
    }

    fun closeBodyCheck() {
        // This resets to Idle so a later visit does not show an old result.
        _uiState.update { popNavigationState(it).copy(photoTrainingCheck = PhotoTrainingCheckState.Idle) }
    }

    fun openExerciseVideos() {
        _uiState.update { navigateTo(it, AppScreen.EXERCISE_VIDEOS).copy(selectedDay = null, selectedExercise = null) }
    }

    fun closeExerciseVideos() {
        goBack()
    }

    fun requestPhotoTrainingCheck(images: List<String>) {
        val current = _uiState.value
        // This ignores repeat requests while an assessment is running.
        if (current.photoTrainingCheck is PhotoTrainingCheckState.Loading) return
        // Credit is checked first, so a user without credit is sent to the shop even if AI
        // features are switched off.
        if (!requirePositiveCreditForAi()) { _uiState.update { it.copy(photoTrainingCheck = PhotoTrainingCheckState.Unavailable) }; return }
        if (!current.settings.aiFeaturesEnabled || !hasProPlusMediaEntitlement() ||
            !photoTrainingCheckClient.isConfigured
        ) {
            _uiState.update { it.copy(photoTrainingCheck = PhotoTrainingCheckState.Unavailable) }
            return
        }
        // At most three images are sent. An empty list fails locally without a request.
        val safeImages = images.take(3)
        if (safeImages.isEmpty()) {
            _uiState.update {
                it.copy(photoTrainingCheck = PhotoTrainingCheckState.Failed("حداقل یک عکس انتخاب کنید."))
            }
            return
        }
        _uiState.update { it.copy(photoTrainingCheck = PhotoTrainingCheckState.Loading) }
        viewModelScope.launch {
            val result = runCatching { photoTrainingCheckClient.assess(safeImages) }
            _uiState.update {
                it.copy(
                    photoTrainingCheck = result.fold(
                        onSuccess = PhotoTrainingCheckState::Ready,
                        onFailure = { error ->
                            PhotoTrainingCheckState.Failed(
                                error.message ?: "بررسی تصویری آماده نشد. دوباره تلاش کنید."
                            )
                        }
                    )
                )
            }
            // Credit is refreshed after both success and failure.
            refreshAccountCreditAfterAi()
        }
    }

}
