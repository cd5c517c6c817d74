package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.WeeklyFoodPlanStore
import com.torvalia.app.domain.DynamicFoodPlanGenerator
import com.torvalia.app.domain.PlanOfferAction
import com.torvalia.app.domain.PlanOfferCoordinator
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.WeeklyFoodPlan
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application,
    private val settingsStore: AppSettingsStore,
    private val foodWaterStore: FoodWaterStore,
    private val weeklyFoodPlanStore: WeeklyFoodPlanStore,
    private val planOfferCoordinator: PlanOfferCoordinator,
) : AndroidViewModel(application) {

    private companion object

    private val _uiState = MutableStateFlow(GymUiState())

    fun confirmFoodPlanReplacement() {
        // Snapshot taken before saving; the final update still copies from the latest state for
        // fields not set here.
        val current = _uiState.value
        val preview = current.foodPlanReplacement.preview ?: return
        // Only a local dynamic plan that still matches the current program may replace the active one.
        if (preview.source != FoodPlanSource.LOCAL_DYNAMIC ||
            DynamicFoodPlanGenerator.isStale(preview, current.program)
        ) {
            // A stale or non-local preview is kept pending; only its message changes and nothing
            // is saved.
            _uiState.update {
                it.copy(
                    foodPlanReplacement = it.foodPlanReplacement.copy(
                        message = "برنامه تمرینی دوباره تغییر کرده است؛ ابتدا بازسازی را دوباره انجام دهید."
                    )
                )
            }
            return
        }
        // The plan is persisted before any state changes, so a failed write leaves the active plan
        // and the pending preview exactly as they were.
        runCatching { weeklyFoodPlanStore.save(preview) }
            .onSuccess {
                val day = preview.day(currentFoodPlanDayId())
                // If the new plan has no entry for today's day id, the log is kept as is,
                // including its old supplements.
                val log = day?.let {
                    current.foodWaterLog.copy(
                        plannedMeals = it.meals,
                        supplements = preview.supplements
                    )
                } ?: current.foodWaterLog
                if (log != current.foodWaterLog) {
                    // A failed log write is swallowed; the in-memory log still moves to the new
                    // plan's meals.
                    runCatching { foodWaterStore.save(log) }
                }
                _uiState.update {
                    it.copy(
                        weeklyFoodPlan = preview,
                        foodWaterLog = log,
                        foodPlanReplacement = FoodPlanReplacementUiState(),
                        message = "برنامه غذایی محلی با برنامه تمرینی جدید جایگزین شد."
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(
                        foodPlanReplacement = it.foodPlanReplacement.copy(
                            message = "ذخیره جایگزین انجام نشد؛ برنامه قبلی همچنان فعال است."
                        )
                    )
                }
            }
    }

    fun chooseFirstRunNoFoodPlan() {
        completeFirstRunFoodSelection(preview = null)
    }

    /**
     * Commit an edited manual food plan. Plans whose source is not MANUAL are ignored.
     */
    fun saveManualFoodPlan(plan: WeeklyFoodPlan) {
        if (plan.source != FoodPlanSource.MANUAL) return
        val current = _uiState.value
        runCatching { weeklyFoodPlanStore.save(plan) }
            .onSuccess {
                val day = plan.day(currentFoodPlanDayId())
                // Unlike the replacement path, a missing day here clears today's planned meals to
                // an empty list.
                val log = current.foodWaterLog.copy(
                    plannedMeals = day?.meals.orEmpty(),
                    supplements = plan.supplements
                )
                if (log != current.foodWaterLog) {
                    runCatching { foodWaterStore.save(log) }
                }
                // The food offer is marked completed only when one is currently pending among the
                // startup offers.
                val completedOffers = current.startupPlanOffers.any {
                    it.kind == PlanOfferKind.FOOD
                }
                val settings = if (completedOffers) {
                    planOfferCoordinator.markCompleted(current.settings, PlanOfferKind.FOOD)
                } else current.settings
                // Both writes are skipped when marking completed did not change the settings.
                if (settings != current.settings) {
                    settingsStore.save(settings)
                    settingsStore.savePlanOfferStateImmediately(settings)
                }
                val remainingOffers = startupPlanOffersFor(
                    settings = settings,
                    program = current.program,
                    weeklyFoodPlan = plan,
                    fitnessProfile = current.fitnessProfile
                )
                _uiState.update {
                    it.copy(
                        weeklyFoodPlan = plan,
                        foodWaterLog = log,
                        startupPlanOffers = remainingOffers,
                        settings = settings,
                        message = "برنامه غذایی دستی ذخیره شد؛ وعده‌های ثبت‌شده در تب غذا آماده‌اند."
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(message = "ذخیره برنامه غذایی دستی انجام نشد؛ دوباره تلاش کنید.")
                }
            }
    }

    /**
     * A null preview clears any stored weekly plan rather than saving one.
     */
    private fun completeFirstRunFoodSelection(preview: WeeklyFoodPlan?) {
        val current = _uiState.value
        val saved = runCatching {
            if (preview == null) weeklyFoodPlanStore.clear() else weeklyFoodPlanStore.save(preview)
        }
        if (saved.isFailure) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        message = "ذخیره برنامه غذایی انجام نشد؛ دوباره تلاش کنید."
                    ),
                    message = "ذخیره برنامه غذایی انجام نشد؛ پیشنهاد هنوز تکمیل نشده است."
                )
            }
            return
        }
        val planDay = preview?.day(currentFoodPlanDayId())
        // With a plan chosen but no matching day, meals stay unchanged, yet supplements are still
        // replaced from the plan.
        val log = when {
            preview == null -> current.foodWaterLog
            planDay != null -> current.foodWaterLog.copy(plannedMeals = planDay.meals)
            else -> current.foodWaterLog.copy(plannedMeals = current.foodWaterLog.plannedMeals)
        }
        .let { base -> if (preview != null) base.copy(supplements = preview.supplements) else base }
        // Unlike the other save paths, this write is not wrapped, so an exception propagates after
        // the plan store has already been written.
        if (log != current.foodWaterLog) foodWaterStore.save(log)
        // Choosing no plan dismisses the food offer for good; choosing one completes it.
        val settings = (
            if (preview == null) {
                // Either branch also sets firstRunFoodChoiceCompleted, so the first-run choice is
                // not shown again.
                planOfferCoordinator.applyAction(
                    current.settings,
                    PlanOfferKind.FOOD,
                    PlanOfferAction.DISMISS_FOREVER
                )
            } else {
                planOfferCoordinator.markCompleted(current.settings, PlanOfferKind.FOOD)
            }
        ).copy(firstRunFoodChoiceCompleted = true)
        // Settings are stored before the UI update and before finishing the offer flow, which
        // receives these same settings.
        settingsStore.save(settings)
        settingsStore.savePlanOfferStateImmediately(settings)
        _uiState.update {
            // All startup offers are dropped here, not only the food offer.
            it.copy(
                weeklyFoodPlan = preview,
                foodWaterLog = log,
                settings = settings,
                startupPlanOffers = emptyList(),
                foodPlanner = it.foodPlanner.copy(
                    showSmartSetup = false,
                    error = null,
                    smartSetupDone = true,
                    generating = false,
                    previewMeals = emptyList()
                ),
                firstRunFoodChoice = it.firstRunFoodChoice.copy(show = false),
                message = if (preview == null) {
                    "بدون برنامه غذایی ادامه می‌دهید؛ هر زمان خواستید از تب غذا برنامه بسازید."
                } else {
                    "برنامه غذایی هفته انتخاب شد؛ وعده امروز در تب غذا نمایش داده می‌شود."
                }
            )
        }
        finishStartupPlanOfferFlow(settings)
        syncAfterLocalChange()
    }

}
