/*
 * Renders the whole app from one GymViewModel. GymApp collects the view model's state, picks the
 * colours and layout direction from its settings, and frames everything in a Scaffold whose header
 * and bottom navigation appear only on primary screens; an update dialog can sit on top. GymScreen
 * switches on the state's current AppScreen and gives each screen a slice of that same state plus
 * view model callbacks. Each user action therefore goes back into the view model, and the next
 * emitted state recomposes the tree. Which screen shows and where back leads are read from the
 * state's screen and navigation stack, not held in local composable state.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.torvalia.app.data.AppThemeMode
import com.torvalia.app.data.AppUpdatePrompt
import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.ShareAudience
import java.time.LocalDate

/**
 * The app's root: the view model's state, in the theme and layout direction that the settings
 * choose, with the bottom navigation on the primary screens and the update offers that
 * MainActivity passes. Screens that have no composable yet show nothing.
 */
@Composable
fun GymApp(
    viewModel: GymViewModel,
    updateOffer: AppUpdatePrompt?,
    showAutoUpdateOffer: Boolean,
    onInstallUpdate: () -> Unit,
    onDismissUpdate: () -> Unit,
    onEnableAutoUpdate: () -> Unit,
    onDismissAutoUpdate: () -> Unit,
) {
    // collectAsState subscribes to the view model's state and recomposes GymApp on every new
    // value. Every branch below reads from this single snapshot, so the header, navigation bar and
    // screen never mix values from two different states.
    val state by viewModel.uiState.collectAsState()
    val settings = state.settings
    // The when covers each theme mode with no else branch. SYSTEM defers to isSystemInDarkTheme,
    // which reads the current configuration, so a change of the device's dark setting recomposes
    // with the other scheme. DARK and LIGHT ignore the device setting entirely.
    val dark = when (settings.themeMode) {
        AppThemeMode.DARK -> true
        AppThemeMode.LIGHT -> false
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    // These are the default Material 3 light and dark schemes with no custom palette or dynamic
    // colour, so dark only swaps between those two defaults.
    val colors = if (dark) darkColorScheme() else lightColorScheme()
    // Direction follows the language chosen in the settings, not the device locale. For example, a
    // language whose isRtl is true mirrors the whole layout even on a device set to a
    // left-to-right locale, and switching back to an LTR language flips it on the next state.
    val direction = if (settings.language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    // MaterialTheme wraps both the Scaffold and the update dialogs, so every surface drawn here
    // uses the resolved colour scheme.
    MaterialTheme(colorScheme = colors) {
        // The layout direction is provided inside the theme but around the Scaffold and the
        // dialogs. The header, navigation bar, current screen and update dialogs therefore all
        // mirror together when the language is right-to-left.
        CompositionLocalProvider(LocalLayoutDirection provides direction) {
            // The header and the bottom bar are both gated on the same primaryAppScreens check. A
            // screen outside that set gets no bars, and its content gets the Scaffold's full
            // height.
            Scaffold(
                topBar = {
                    if (state.screen in primaryAppScreens) {
                        // Built from the account and journal on each recomposition. With no
                        // signed-in account the name falls back to an empty string. The photo is
                        // the first public progress photo under ProgressPhotoNewestFirst, or null
                        // when nothing is shared publicly. Each header action is wired to the view
                        // model through its own wrapper built from viewModel.
                        MainTabHeader(
                            profileName = state.accountAuth.account?.displayName.orEmpty(),
                            // The newest photo the user shares publicly, as the public profile shows it.
                            photo = state.journal.progressPhotos.filter { it.sharing.audience == ShareAudience.PUBLIC }
                                .sortedWith(ProgressPhotoNewestFirst()).firstOrNull(),
                            language = settings.language,
                            onOpenFitnessProfile = OpenFitnessProfile(viewModel),
                            onOpenAccount = OpenAccount(viewModel),
                            onOpenMessaging = OpenMessaging(viewModel),
                            onOpenPublicProfile = OpenPublicProfile(viewModel),
                            onOpenHelp = OpenHelp(viewModel),
                            onOpenSettings = OpenSettings(viewModel),
                            onOpenAbout = OpenAbout(viewModel),
                            onOpenMore = OpenMore(viewModel),
                        )
                    }
                },
                bottomBar = {
                    if (state.screen in primaryAppScreens) {
                        // The current screen marks the selected tab, and the settings' language is
                        // passed in for the tab labels. A tab choice goes to openPrimaryScreen, so
                        // primary-tab switching runs through the view model like every other
                        // navigation.
                        TorvaLiaPrimaryNavigation(state.screen, settings.language, viewModel::openPrimaryScreen)
                    }
                },
            ) { padding ->
                // Screens with a back action of their own override this; the rest go back through
                // the stack, and primary tabs return to Today.
                BackHandler(
                    enabled = state.navigationStack.isNotEmpty() ||
                        (state.screen in primaryAppScreens && state.screen != AppScreen.TODAY),
                    onBack = viewModel::goBack,
                )
                // The Scaffold's padding keeps screen content out from under the header and the
                // navigation bar. Screens without bars get the remaining area, minus whatever
                // insets the Scaffold reports.
                Box(Modifier.fillMaxSize().padding(padding)) {
                    // GymScreen gets the same state snapshot the bars were built from, so the
                    // highlighted tab and the visible screen always agree.
                    GymScreen(viewModel, state)
                }
            }
            // Only one dialog can show at a time. A pending update offer takes precedence, and the
            // auto-update offer appears only while updateOffer is null. For example, when both are
            // pending, the auto-update offer is held back until the update offer is dismissed and
            // the caller passes null.
            if (updateOffer != null) {
                // Tapping outside the dialog and the second button both call onDismissUpdate, so
                // the caller sees one outcome for every way of declining. The body text shows the
                // offer's targetVersionCode.
                AlertDialog(
                    onDismissRequest = onDismissUpdate,
                    title = { Text("نسخهٔ جدید WellO") },
                    text = { Text("نسخهٔ ${updateOffer.targetVersionCode} آماده است.") },
                    confirmButton = { TextButton(onClick = onInstallUpdate) { Text("به‌روزرسانی") } },
                    dismissButton = { TextButton(onClick = onDismissUpdate) { Text("بعداً") } },
                )
            } else if (showAutoUpdateOffer) {
                // As with the update dialog, dismissing outside and the decline button share
                // onDismissAutoUpdate. This dialog only reports the user's choice; enabling or
                // declining auto-update is left to the two callbacks.
                AlertDialog(
                    onDismissRequest = onDismissAutoUpdate,
                    title = { Text("به‌روزرسانی خودکار بازار") },
                    text = { Text("می‌توانید به بازار اجازه دهید نسخه‌های جدید WellO را روزانه بررسی و در صورت امکان خودکار دریافت کند.") },
                    confirmButton = { TextButton(onClick = onEnableAutoUpdate) { Text("فعال‌سازی در بازار") } },
                    dismissButton = { TextButton(onClick = onDismissAutoUpdate) { Text("فعلاً نه") } },
                )
            }
        }
    }
}

/** Shows the screen of [state]'s AppScreen. */
@Composable
private fun GymScreen(viewModel: GymViewModel, state: GymUiState) {
    // LocalAppLanguage carries the settings' language to any descendant that reads it from
    // composition instead of taking a parameter. Many branches below also receive it explicitly as
    // language.
    CompositionLocalProvider(LocalAppLanguage provides state.settings.language) {
        val language = state.settings.language
        // The when switches on the current screen and draws exactly one screen per state. The else
        // branch renders nothing, so an AppScreen without a branch leaves the area below the bars
        // empty.
        when (state.screen) {
            // Language and continue actions go straight to the view model. If
            // selectWelcomeLanguage changes settings.language, the layout direction and
            // LocalAppLanguage above follow on the next emitted state, with no extra wiring here.
            AppScreen.WELCOME -> WelcomeScreen(
                language = language,
                onSelectLanguage = viewModel::selectWelcomeLanguage,
                onContinue = viewModel::completeWelcome,
            )
            // The account choice step gets the auth state so it can reflect an existing sign-in.
            // Its back action is a dedicated onboarding handler rather than the general goBack.
            AppScreen.ACCOUNT_WELCOME -> OnboardingAccountScreen(
                language = language,
                accountAuth = state.accountAuth,
                onContinue = viewModel::completeAccountChoice,
                onOpenAccount = viewModel::openAccountAccess,
                onBack = viewModel::backFromAccountWelcome,
            )
            // Conversational profile setup. speechLocaleTag comes from the chosen language, so any
            // voice input uses the same language as the rest of the interface. onManualProfile
            // switches to the MANUAL_PROFILE_FALLBACK flow handled further down.
            AppScreen.PROFILE_ONBOARDING -> ProfileOnboardingScreen(
                state = state.profileOnboarding,
                onStart = viewModel::startProfileOnboarding,
                onSend = viewModel::sendProfileOnboardingMessage,
                onSkip = viewModel::skipProfileOnboardingQuestion,
                onConfirm = viewModel::confirmProfileOnboarding,
                onRestart = viewModel::restartProfileOnboarding,
                onBack = viewModel::backFromProfileOnboarding,
                onManualProfile = viewModel::openManualProfileFallback,
                speechLocaleTag = language.speechLocaleTag,
            )
            // The quick profile from the state is both edited here and later shown next to the
            // full fitness profile in the FITNESS_PROFILE branch.
            AppScreen.QUICK_PROFILE -> QuickProfileScreen(
                language = language,
                profile = state.quickProfile,
                onSave = viewModel::saveQuickProfile,
                onSkip = viewModel::skipQuickProfile,
                onBack = viewModel::backFromQuickProfile,
            )
            // Each offer can be acted on, postponed or dismissed for good. The screen's own back
            // action is mapped to remindLaterAllStartupPlanOffers, so leaving this way postpones
            // every offer instead of dismissing any of them.
            AppScreen.PLAN_OFFERS -> PlanOffersScreen(
                offers = state.startupPlanOffers,
                onDoIt = viewModel::doStartupPlanOffer,
                onRemindLater = viewModel::remindLaterStartupPlanOffer,
                onDismissForever = viewModel::dismissStartupPlanOffer,
                onBack = viewModel::remindLaterAllStartupPlanOffers,
            )
            // Same composable as WORKOUT_PLAN_CHOICE below but with first-run handlers: a free
            // plan is chosen through chooseFirstRunFreeWorkoutPlan, the planner opens in its
            // first-run variant, and back uses the onboarding handler. The coach chat opens with
            // the WORKOUT focus in both places.
            AppScreen.FIRST_RUN_PLAN_CHOICE -> FirstRunPlanChoiceScreen(
                plans = FreeWorkoutPlans.all,
                onChooseFreePlan = viewModel::chooseFirstRunFreeWorkoutPlan,
                onOpenSmartPlanner = viewModel::openWorkoutPlannerFromFirstRun,
                onOpenCoachChat = { viewModel.openAssistantChat(AssistantChatFocus.WORKOUT) },
                onBack = viewModel::backFromFirstRunPlanChoice,
            )
            // Outside onboarding the same plan list applies a free plan directly, opens the
            // regular planner, and returns with goBack through the navigation stack. The two
            // branches differ only in their callbacks.
            AppScreen.WORKOUT_PLAN_CHOICE -> FirstRunPlanChoiceScreen(
                plans = FreeWorkoutPlans.all,
                onChooseFreePlan = viewModel::applyFreeWorkoutPlan,
                onOpenSmartPlanner = viewModel::openWorkoutPlanner,
                onOpenCoachChat = { viewModel.openAssistantChat(AssistantChatFocus.WORKOUT) },
                onBack = viewModel::goBack,
            )
            // Tapping a free style makes two calls in order, chooseFirstRunFreeFoodStyle and then
            // generateFirstRunLocalFoodPlan, so one tap both records the style and asks for a
            // local plan. Regenerate repeats only the second call. The AI path is separate, with
            // one call to generate and one to apply.
            AppScreen.FIRST_RUN_FOOD_CHOICE -> FirstRunFoodChoiceScreen(
                state = state.firstRunFoodChoice,
                styles = FreeFoodPlans.all,
                onChooseFreeStyle = { styleId ->
                    viewModel.chooseFirstRunFreeFoodStyle(styleId)
                    viewModel.generateFirstRunLocalFoodPlan()
                },
                onRegenerateLocal = viewModel::generateFirstRunLocalFoodPlan,
                onConfirmLocal = viewModel::confirmFirstRunLocalFoodPlan,
                onGenerateAi = viewModel::generateFirstRunFoodPlan,
                onApplyAi = viewModel::applyFirstRunAiFoodPlan,
                onNoPlan = viewModel::chooseFirstRunNoFoodPlan,
                onBack = viewModel::backFromFirstRunFoodChoice,
            )
            // Last onboarding step. Finishing and going back both use dedicated first-run
            // handlers, not the shared close and back methods.
            AppScreen.FIRST_RUN_LEARN -> FirstRunLearnScreen(
                language = language,
                onFinish = viewModel::finishFirstRunLearn,
                onBack = viewModel::backFromFirstRunLearn,
            )
            // Today receives the whole state rather than slices. Day selection and routine opening
            // use the same selectDay and openRoutine handlers as the routine builder and tutorial
            // branches.
            AppScreen.TODAY -> TodayScreen(
                state = state,
                language = language,
                onSelectDay = viewModel::selectDay,
                onStartWorkout = viewModel::startWorkout,
                onResumeWorkout = viewModel::resumeWorkout,
                onChoosePlan = viewModel::openWorkoutPlanChoice,
                onOpenRoutine = viewModel::openRoutine,
            )
            // WORKOUT and PRACTICE share one WorkoutScreen. When state.workout is null, let yields
            // null and nothing is drawn, with no navigation fallback, unlike SUMMARY below. The
            // video question is wired through OpenAssistantChatWithExerciseVideo, not the direct
            // method reference that EXERCISE_VIDEOS uses.
            AppScreen.WORKOUT, AppScreen.PRACTICE -> state.workout?.let { workout ->
                WorkoutScreen(
                    workout = workout,
                    settings = state.settings,
                    onPose = viewModel::onPose,
                    onCameraError = viewModel::onCameraError,
                    onConfirmSetFromGesture = viewModel::confirmCurrentSetFromGesture,
                    onManualRep = viewModel::countManualRep,
                    onLogSet = viewModel::logCurrentSet,
                    onSaveSetLog = viewModel::saveSetLog,
                    onStartNextSet = viewModel::startNextSet,
                    onTogglePause = viewModel::togglePause,
                    onCancel = viewModel::cancelWorkout,
                    onUpdateWeightTarget = viewModel::updateCurrentWorkoutWeightTarget,
                    onResetCameraCheck = viewModel::resetCameraCheckForViewChange,
                    onSetFormRuleEnabled = viewModel::setFormRuleEnabled,
                    onAskAiAboutVideo = OpenAssistantChatWithExerciseVideo(viewModel),
                )
            }
            // let returns the non-null Unit from WorkoutSummaryScreen, so the elvis branch runs
            // only when summary is null. LaunchedEffect keyed on Unit then calls goBack once each
            // time this branch enters composition, instead of leaving an empty screen. After a
            // workout, summary-only actions are the AI coach and finishSummary.
            AppScreen.SUMMARY -> state.summary?.let { summary ->
                WorkoutSummaryScreen(
                    summary = summary,
                    coach = state.aiWorkoutCoach,
                    onRequestCoach = viewModel::requestAiWorkoutCoach,
                    onClearCoach = ClearAiWorkoutCoachRef(viewModel),
                    onFinish = viewModel::finishSummary,
                )
            } ?: LaunchedEffect(Unit) {
                // The shop clears the summary, so back from there goes on (to Today when the stack is empty).
                viewModel.goBack()
            }
            // Tapping a past move opens move details with the history's routine item, through the
            // same openMoveDetails used elsewhere.
            AppScreen.HISTORY -> HistoryScreen(
                history = state.history,
                onOpenMoveDetails = viewModel::openMoveDetails,
                onBack = viewModel::closeHistory,
            )
            // Progress can ask for a weekly AI review, refresh Health Connect data, or jump to
            // settings. Its back action is closeProgress, not goBack.
            AppScreen.PROGRESS -> ProgressScreen(
                state = state,
                onRequestWeeklyReview = viewModel::requestAiWeeklyReview,
                onOpenMoveDetails = viewModel::openMoveDetails,
                onRefreshHealthConnect = viewModel::refreshHealthConnect,
                onOpenSettings = viewModel::openSettings,
                onBack = viewModel::closeProgress,
            )
            // Two summaries are computed here on each recomposition: the number of medicines whose
            // active flag is set, and whether any check-in's epoch day equals today's. Today comes
            // from LocalDate.now() in the device's default zone, so the flag is only re-evaluated
            // when this branch recomposes, for example after a new state.
            AppScreen.HEALTH -> HealthHubScreen(
                state = state,
                medicineCount = state.personalHealth.medicines.count { it.active },
                checkedInToday = state.personalHealth.checkIns.any { it.dateEpochDay == LocalDate.now().toEpochDay() },
                onOpen = viewModel::openHealthDestination,
            )
            // FoodWater receives the full state and most food, water, plan, cart, supplement and
            // lab actions. A few callbacks are wrapper objects built from viewModel rather than
            // method references. The journal notice and deleteLabResult are shared with the
            // JOURNAL and HEALTH_RECORDS branches, so clearing or deleting in one shows up in the
            // others.
            AppScreen.FOOD_WATER -> FoodWaterScreen(
                state = state,
                onBack = viewModel::closeFoodWater,
                onSaveFoodEntry = viewModel::saveFoodEntry,
                onDeleteFoodEntry = viewModel::deleteFoodEntry,
                onSaveCustomFood = viewModel::saveCustomFood,
                onLogCustomFood = viewModel::logCustomFood,
                onAddWater = viewModel::addWater,
                onToggleMeal = viewModel::toggleMealCompletion,
                onSaveManualFoodPlan = viewModel::saveManualFoodPlan,
                onOpenFoodPlanner = viewModel::openFoodPlanner,
                onAddShoppingListToCart = viewModel::addShoppingListToCart,
                onToggleCartItem = viewModel::toggleShoppingCartItem,
                onRemoveCartItem = viewModel::removeShoppingCartItem,
                onClearCart = viewModel::clearShoppingCart,
                onClearNotice = viewModel::clearJournalNotice,
                onRegenerateFoodPlan = RegenerateFoodPlanLocallyRef(viewModel),
                onConfirmFoodPlanReplacement = ConfirmFoodPlanReplacementRef(viewModel),
                onAdvanceFoodLearning = AdvanceFoodLearningRef(viewModel),
                onRestartFoodLearning = RestartFoodLearningRef(viewModel),
                onRequestAiNutritionEstimate = viewModel::requestAiNutritionEstimate,
                onSaveAiNutritionFoods = viewModel::saveAiNutritionFoods,
                onClearAiNutritionEstimate = ClearAiNutritionEstimateRef(viewModel),
                onRequestAiFoodWaterAdvice = viewModel::requestAiFoodWaterAdvice,
                onClearAiFoodWaterAdvice = viewModel::clearAiFoodWaterAdvice,
                onOpenShop = OpenShopFromFoodRef(viewModel),
                onOpenFitnessProfile = OpenFitnessProfileFromFoodRef(viewModel),
                onDeleteWaterEntry = viewModel::deleteWaterEntry,
                onDeleteCustomFood = viewModel::deleteCustomFood,
                onSavePlannedMeal = viewModel::savePlannedMeal,
                onDeletePlannedMeal = viewModel::deletePlannedMeal,
                onSavePlannedSupplement = viewModel::savePlannedSupplement,
                onDeletePlannedSupplement = viewModel::deletePlannedSupplement,
                onToggleSupplement = viewModel::toggleSupplementCompletion,
                onAddShoppingItemToCart = AddShoppingItemToCartRef(viewModel),
                onRequestLabReportExtraction = viewModel::requestLabReportExtraction,
                onSaveLabResults = viewModel::saveLabResults,
                onClearLabReportExtraction = viewModel::clearLabReportExtraction,
                onDeleteLabResult = viewModel::deleteLabResult,
            )
            // The food planner reads the same fitness profile, account and billing state as the
            // workout planner branch. Its profile and shop buttons leave through
            // openFitnessProfile and openShop.
            AppScreen.FOOD_PLANNER -> FoodPlannerScreen(
                profile = state.fitnessProfile,
                account = state.accountAuth.account,
                billing = state.accountAuth.billing,
                state = state.foodPlanner,
                isPlanActive = false,
                isCreating = state.weeklyFoodPlan != null,
                onSend = viewModel::sendFoodPlannerChatMessage,
                onApply = viewModel::applyFoodPlannerChatPlan,
                onOpenProfile = viewModel::openFitnessProfile,
                onOpenShop = viewModel::openShop,
                onBack = viewModel::closeFoodPlanner,
            )
            // The journal gets its data alongside program, history and the food-water log's
            // sharing settings. speechLocaleTag comes from the chosen language as in onboarding.
            // Several journal writes go through wrapper objects built from viewModel.
            AppScreen.JOURNAL -> JournalScreen(
                journal = state.journal,
                notice = state.journalNotice,
                onBack = viewModel::closeJournal,
                onClearNotice = viewModel::clearJournalNotice,
                aiNutritionEstimate = state.aiNutritionEstimate,
                speechLocaleTag = language.speechLocaleTag,
                onRequestAiNutritionEstimate = RequestAiNutritionEstimateRef(viewModel),
                onSaveAiNutritionFoods = viewModel::saveAiNutritionFoods,
                onClearAiNutritionEstimate = ClearAiNutritionEstimateRef(viewModel),
                onSaveBodyWeight = viewModel::saveBodyWeight,
                onDeleteBodyWeight = viewModel::deleteBodyWeight,
                onSaveMeasurements = viewModel::saveMeasurements,
                onDeleteMeasurements = viewModel::deleteMeasurements,
                onSaveNutritionTargets = SaveNutritionTargetsRef(viewModel),
                onSaveNutritionToday = SaveNutritionTodayRef(viewModel),
                onDeleteNutritionEntry = DeleteNutritionEntryRef(viewModel),
                onSaveCardio = viewModel::saveCardioEntry,
                onDeleteCardio = viewModel::deleteCardioEntry,
                onImportProgressPhoto = ImportProgressPhotoRef(viewModel),
                onDeleteProgressPhoto = DeleteProgressPhotoRef(viewModel),
                program = state.program,
                history = state.history,
                foodWaterSharing = state.foodWaterLog.sharing,
                onUpdateSharing = UpdateSharingRef(viewModel),
            )
            // canWrite is true only when a personal health owner id exists and the last read did
            // not fail. For example, with an owner id set but personalHealthReadFailed true, the
            // screen gets canWrite false along with storageError.
            AppScreen.MEDICINES -> MedicinesScreen(
                log = state.personalHealth,
                language = language,
                canWrite = state.personalHealthOwnerId != null && !state.personalHealthReadFailed,
                storageError = state.personalHealthError,
                onBack = viewModel::goBack,
                onSaveMedicine = viewModel::saveMedicine,
                onSetActive = viewModel::setMedicineActive,
                onLogDose = viewModel::logMedicineDose,
                onClearDose = viewModel::clearMedicineDoseEvent,
            )
            // existing is the first check-in whose epoch day matches today, or null when none has
            // been saved yet. enabled follows the same owner-and-read rule as the medicines
            // branch.
            AppScreen.DAILY_CHECK_IN -> DailyHealthCheckInScreen(
                existing = state.personalHealth.checkIns.firstOrNull { it.dateEpochDay == LocalDate.now().toEpochDay() },
                onBack = viewModel::goBack,
                onSave = viewModel::saveDailyHealthCheckIn,
                enabled = state.personalHealthOwnerId != null && !state.personalHealthReadFailed,
                storageError = state.personalHealthError,
            )
            // Recovery is built from workout history and the chosen language and has no write
            // actions.
            AppScreen.RECOVERY -> RecoveryScreen(
                history = state.history,
                language = language,
                onBack = viewModel::goBack,
            )
            // Health records work on the food-water log rather than personal health. They save
            // measurements through saveHealthMeasurements and share the journal notice and
            // deleteLabResult with other branches.
            AppScreen.HEALTH_RECORDS -> HealthRecordsScreen(
                log = state.foodWaterLog,
                notice = state.journalNotice,
                language = language,
                onBack = viewModel::goBack,
                onClearNotice = viewModel::clearJournalNotice,
                onSaveMeasurements = viewModel::saveHealthMeasurements,
                onDeleteMeasurement = viewModel::deleteHealthMeasurement,
                onDeleteLabResult = viewModel::deleteLabResult,
            )
            // Connected health shows the last Health Connect snapshot. Refresh and the settings
            // shortcut use the same handlers as the progress screen.
            AppScreen.CONNECTED_HEALTH -> ConnectedHealthScreen(
                settings = state.settings,
                snapshot = state.healthConnectSnapshot,
                onBack = viewModel::goBack,
                onRefresh = viewModel::refreshHealthConnect,
                onOpenSettings = viewModel::openSettings,
            )
            // backEnabled is true when an account is signed in or the navigation stack has
            // entries. For example, with no account and an empty stack, the screen is told back is
            // unavailable.
            AppScreen.ACCOUNT_ACCESS -> AccountAccessScreen(
                state = state.accountAuth,
                journal = state.journal,
                backEnabled = state.accountAuth.account != null || state.navigationStack.isNotEmpty(),
                onBack = viewModel::closeAccountAccess,
                onLogin = viewModel::loginAccount,
                onRegister = viewModel::registerAccount,
                onRequestPasswordReset = viewModel::requestPasswordReset,
                onConfirmPasswordReset = viewModel::confirmPasswordReset,
                onClearPasswordReset = viewModel::clearPasswordReset,
                onClearError = viewModel::clearAccountError,
                onLogout = viewModel::logoutAccount,
                onDeleteAccount = viewModel::deleteOwnAccount,
                onOpenShop = viewModel::openShop,
                onStartRewardedAd = viewModel::startRewardedAd,
                onCompleteRewardedAd = viewModel::completeRewardedAd,
            )
            // onApplyPreset is picked at composition time from the same isFirstRunSelection flag
            // that decides showPresets. Both references are assigned to one parameter, so they
            // must keep a compatible signature. Bare exercises are wrapped in RoutineItem(exercise
            // = it) because openMoveDetails takes a routine item.
            AppScreen.WORKOUT_PLANNER -> WorkoutPlannerScreen(
                profile = state.fitnessProfile,
                program = state.program,
                account = state.accountAuth.account,
                billing = state.accountAuth.billing,
                state = state.workoutPlanner,
                presetPlans = FreeWorkoutPlans.all,
                showPresets = state.workoutPlanner.isFirstRunSelection,
                onOpenMoveDetails = { viewModel.openMoveDetails(RoutineItem(exercise = it)) },
                onSend = viewModel::sendWorkoutPlannerChatMessage,
                onApproveCustomExercise = viewModel::approveWorkoutPlannerCustomExercise,
                onRequestAlternative = viewModel::requestWorkoutPlannerAlternative,
                onApply = viewModel::applyWorkoutPlannerChatPlan,
                onGenerate = viewModel::generateWorkoutPlan,
                onApplyPlan = viewModel::applyWorkoutPlan,
                onApplyPreset = if (state.workoutPlanner.isFirstRunSelection) {
                    viewModel::chooseFirstRunFreeWorkoutPlan
                } else {
                    viewModel::applyFreeWorkoutPlan
                },
                onOpenProfile = viewModel::openFitnessProfile,
                onOpenShop = viewModel::openShop,
                onBack = viewModel::closeWorkoutPlanner,
            )
            // More is a hub with no data of its own: every entry is an opener on the view model.
            // The chat entry calls openAssistantChat with no focus argument.
            AppScreen.MORE -> MoreScreen(
                onBack = viewModel::closeMore,
                onOpenChat = { viewModel.openAssistantChat() },
                onOpenExerciseVideos = viewModel::openExerciseVideos,
                onOpenHistory = viewModel::openHistory,
                onOpenProgress = viewModel::openProgress,
                onOpenJournal = viewModel::openJournal,
                onOpenFoodWater = viewModel::openFoodWater,
                onOpenSettings = viewModel::openSettings,
                onOpenAccount = viewModel::openAccount,
                onOpenHelp = viewModel::openHelp,
                onOpenLearn = viewModel::openLearn,
                onOpenTutorial = viewModel::openTutorial,
                onOpenAbout = viewModel::openAbout,
                onOpenStartGuide = viewModel::openStartGuide,
                onOpenFitnessProfile = viewModel::openFitnessProfile,
                onOpenShop = viewModel::openShop,
                onOpenMessaging = viewModel::openMessaging,
                onOpenBodyCheck = viewModel::openBodyCheck,
            )
            // Settings gets read access to program, history, journal, logs, profile, templates,
            // personal health and the local AI model state. Writes go through updateSettings, the
            // offline model download wrappers and clearAllLocalData.
            AppScreen.SETTINGS -> SettingsScreen(
                settings = state.settings,
                program = state.program,
                history = state.history,
                journal = state.journal,
                foodWaterLog = state.foodWaterLog,
                fitnessProfile = state.fitnessProfile,
                customTemplates = state.workoutTemplates,
                personalHealth = state.personalHealth,
                localAiModel = state.localAiModel,
                onUpdateSettings = viewModel::updateSettings,
                onRequestOfflineAiModelDownload = RequestOfflineAiModelDownload(viewModel),
                onCancelOfflineAiModelDownload = CancelOfflineAiModelDownload(viewModel),
                onClearAllLocalData = viewModel::clearAllLocalData,
                onBack = viewModel::closeSettings,
            )
            // Account management shares logout, account deletion, rewarded ads and error clearing
            // with ACCOUNT_ACCESS. Sync and remote data deletion are only offered here.
            AppScreen.ACCOUNT -> AccountScreen(
                state = state.accountAuth,
                journal = state.journal,
                onBack = viewModel::closeAccount,
                onOpenHelp = viewModel::openHelp,
                onOpenSettings = viewModel::openSettings,
                onOpenAccountAccess = viewModel::openAccountAccess,
                onRefresh = viewModel::refreshAccountStatus,
                onOpenShop = viewModel::openShop,
                onSync = viewModel::syncAccountData,
                onDeleteRemoteData = viewModel::deleteRemoteAccountData,
                onCreateGymAthlete = viewModel::createGymAthlete,
                onClearError = viewModel::clearAccountError,
                onLogout = viewModel::logoutAccount,
                onDeleteAccount = viewModel::deleteOwnAccount,
                onStartRewardedAd = viewModel::startRewardedAd,
                onCompleteRewardedAd = viewModel::completeRewardedAd,
            )
            // The shop combines billing from the auth state with the coach marketplace. Search,
            // profile browsing, coach choice and reviews are all routed to the view model.
            AppScreen.SHOP -> ShopScreen(
                accountAuth = state.accountAuth,
                coachMarketplace = state.coachMarketplace,
                onBack = viewModel::closeShop,
                onRefreshBilling = viewModel::refreshBillingCatalog,
                onRefreshAccount = viewModel::refreshAccountStatus,
                onRefreshCoaches = viewModel::refreshCoachMarketplace,
                onSearchQueryChange = viewModel::updateCoachSearchQuery,
                onOpenCoach = viewModel::openCoachMarketplaceProfile,
                onCloseCoach = viewModel::closeCoachMarketplaceProfile,
                onChooseCoach = viewModel::chooseMarketplaceCoach,
                onSubmitReview = viewModel::submitCoachReview,
            )
            // Messaging covers direct conversations and rooms, with search, membership and send
            // actions on the view model.
            AppScreen.MESSAGING -> MessagingScreen(
                state = state.messaging,
                account = state.accountAuth.account,
                onBack = viewModel::goBack,
                onRefresh = {
                    when {
                        state.messaging.selectedDirect != null -> viewModel.refreshDirectConversation()
                        state.messaging.selectedRoom != null -> viewModel.refreshRoom()
                        else -> viewModel.refreshMessaging()
                    }
                },
                onUserSearchQueryChange = viewModel::updateMessagingUserSearchQuery,
                onSearchUsers = viewModel::searchMessagingUsers,
                onOpenUser = viewModel::openDirectConversation,
                onOpenThread = viewModel::openDirectConversationById,
                onCloseDirect = viewModel::closeDirectConversation,
                onSendDirect = viewModel::sendDirectMessage,
                onRoomSearchQueryChange = viewModel::updateMessagingRoomSearchQuery,
                onSearchRooms = viewModel::searchMessagingRooms,
                onOpenRoom = viewModel::openRoom,
                onCloseRoom = viewModel::closeRoom,
                onCreateRoom = viewModel::createRoom,
                onRequestJoin = viewModel::requestRoomJoin,
                onInvite = viewModel::inviteRoomMember,
                onDecideMember = viewModel::decideRoomMember,
                onKick = viewModel::kickRoomMember,
                onSendRoom = viewModel::sendRoomMessage,
            )
            // The role is compared with an exact, case-sensitive string. Any other role, or no
            // signed-in account, falls to the assistant chat. For example, a null account makes
            // the comparison false and shows AssistantChatScreen.
            AppScreen.CHAT -> if (state.accountAuth.account?.role == "coach") {
                CoachPanelScreen(
                    state = state.coachPanel,
                    account = state.accountAuth.account,
                    onBack = viewModel::goBack,
                    onRefresh = viewModel::refreshCoachPanel,
                    onOpenAthlete = viewModel::openCoachAthlete,
                    onCloseAthlete = viewModel::closeCoachAthlete,
                    onSendProgram = viewModel::sendCoachProgram,
                )
            } else {
                // Messages are sent through a wrapper object built from viewModel. The other
                // actions are direct references, including startPracticeMode, which leads into the
                // PRACTICE branch handled with WORKOUT.
                AssistantChatScreen(
                    state = state.assistantChat,
                    onSend = SendAssistantChatMessageRef(viewModel),
                    onRetry = viewModel::retryAssistantChatMessage,
                    onClearError = viewModel::clearAssistantChatError,
                    onClear = viewModel::clearAssistantChat,
                    onSaveSuggestions = viewModel::saveAssistantChatSuggestions,
                    onApplyRoutineDraft = viewModel::applyAssistantRoutineDraft,
                    onConfirmProposal = viewModel::confirmAssistantProposal,
                    onConfirmLocalHealthAction = viewModel::confirmLocalHealthAction,
                    onShowSpecialistActivity = viewModel::setAssistantSpecialistActivityVisible,
                    onOpenFitnessProfile = viewModel::openFitnessProfileFromChat,
                    onStartPractice = viewModel::startPracticeMode,
                )
            }
            // The fallback profile form reads the language from settings directly. Its back
            // handler is specific to this fallback path.
            AppScreen.MANUAL_PROFILE_FALLBACK -> ManualProfileFallbackScreen(
                language = state.settings.language,
                onSave = viewModel::saveManualProfileFallback,
                onBack = viewModel::backFromManualProfileFallback,
            )
            // The tutorial center is a set of openers into other screens, plus closeTutorial for
            // back.
            AppScreen.TUTORIAL -> TutorialCenterScreen(
                onBack = viewModel::closeTutorial,
                onOpenChat = { viewModel.openAssistantChat() },
                onOpenProfile = viewModel::openFitnessProfile,
                onOpenRoutine = viewModel::openRoutine,
                onOpenStartGuide = viewModel::openStartGuide,
                onOpenFoodWater = viewModel::openFoodWater,
                onOpenProgress = viewModel::openProgress,
                onOpenSettings = viewModel::openSettings,
                onOpenHelp = viewModel::openHelp,
                onOpenAbout = viewModel::openAbout,
            )
            // Help has only openers and closeHelp; it has no state of its own.
            AppScreen.HELP -> HelpScreen(
                onBack = viewModel::closeHelp,
                onOpenAccount = viewModel::openAccount,
                onOpenSettings = viewModel::openSettings,
                onOpenTutorial = viewModel::openTutorial,
                onOpenStartGuide = viewModel::openStartGuide,
                onOpenAbout = viewModel::openAbout,
            )
            // About links back to tutorial, help and settings and closes with closeAbout.
            AppScreen.ABOUT -> AboutScreen(
                onBack = viewModel::closeAbout,
                onOpenTutorial = viewModel::openTutorial,
                onOpenHelp = viewModel::openHelp,
                onOpenSettings = viewModel::openSettings,
            )
            // The calendar merges program, history, journal, the food-water log and health events.
            // It is read-only here and offers only shortcuts to related screens.
            AppScreen.CALENDAR -> CalendarScreen(
                program = state.program,
                history = state.history,
                journal = state.journal,
                foodWaterLog = state.foodWaterLog,
                healthEvents = state.healthEvents,
                onBack = viewModel::closeCalendar,
                onOpenJournal = viewModel::openJournal,
                onOpenHistory = viewModel::openHistory,
                onOpenProgress = viewModel::openProgress,
            )
            // The routine builder edits the program for the selected day and manages templates.
            // Most edits are direct references; quick start, one-time start, custom exercises and
            // group timing go through wrapper objects built from viewModel.
            AppScreen.ROUTINE -> RoutineBuilderScreen(
                program = state.program,
                selectedDay = state.selectedDay,
                templates = state.workoutTemplates,
                onSelectDay = viewModel::selectDay,
                onAdd = viewModel::addExercise,
                onRemove = viewModel::removeItem,
                onMove = viewModel::moveItem,
                onSetsChange = viewModel::updateSets,
                onRepsChange = viewModel::updateReps,
                onSetRepTargetsChange = viewModel::updateRepTargets,
                onWeightTargetsChange = viewModel::updateWeightTargets,
                onGroup = viewModel::groupRoutineItems,
                onUngroup = viewModel::ungroupRoutineItems,
                onSaveTemplate = viewModel::saveCurrentRoutineAsTemplate,
                onApplyTemplate = viewModel::applyWorkoutTemplate,
                onDuplicateTemplate = viewModel::duplicateWorkoutTemplate,
                onRenameTemplate = viewModel::renameWorkoutTemplate,
                onDeleteTemplate = viewModel::deleteWorkoutTemplate,
                onToggleTemplateSchedule = viewModel::toggleWorkoutTemplateSchedule,
                onOpenMoveDetails = viewModel::openMoveDetails,
                onOpenMuscleExplorer = viewModel::openMuscleExplorer,
                onQuickStart = StartQuickWorkoutReference(viewModel),
                onStartOneTime = StartOneTimeExerciseRef(viewModel),
                onAddCustomExercise = AddCustomExerciseRef(viewModel),
                onUpdateGroupTiming = UpdateGroupTimingRef(viewModel),
            )
            // Adding from Learn targets the selected day with the same addExercise as the routine
            // builder. Details wrap the bare exercise in a RoutineItem for openMoveDetails.
            AppScreen.LEARN -> LearnScreen(
                language = language,
                selectedDay = state.selectedDay,
                onAddToPlan = viewModel::addExercise,
                onAddCustomToPlan = AddCustomExerciseReference(viewModel),
                onOpenMoveDetails = { exercise -> viewModel.openMoveDetails(RoutineItem(exercise = exercise)) },
            )
            // When moveDetails is null, let yields null and nothing is drawn. Unlike SUMMARY, no
            // automatic goBack is triggered.
            AppScreen.MOVE_DETAILS -> state.moveDetails?.let { item ->
                MoveDetailsScreen(
                    item = item,
                    settings = state.settings,
                    onBack = viewModel::closeMoveDetails,
                )
            }
            // The muscle explorer can add to the selected day or start a single exercise once. The
            // latter goes through the same startOneTimeExercise that the routine builder reaches
            // through its wrapper.
            AppScreen.MUSCLE_EXPLORER -> MuscleExplorerScreen(
                profile = state.fitnessProfile,
                selectedDay = state.selectedDay,
                onAdd = viewModel::addExercise,
                onStartOnce = { viewModel.startOneTimeExercise(it) },
                onOpenMoveDetails = { exercise -> viewModel.openMoveDetails(RoutineItem(exercise = exercise)) },
                onBack = viewModel::closeMuscleExplorer,
            )
            // The start guide reads settings and opens details by wrapping each exercise in a
            // RoutineItem, as Learn and the muscle explorer do.
            AppScreen.START_GUIDE -> StartGuideScreen(
                settings = state.settings,
                onOpenMoveDetails = { exercise -> viewModel.openMoveDetails(RoutineItem(exercise = exercise)) },
                onBack = viewModel::closeStartGuide,
            )
            // The display name falls back to an empty string when signed out, the same way as the
            // header. Journal and history supply what the profile shows.
            AppScreen.PUBLIC_PROFILE -> PublicProfileScreen(
                displayName = state.accountAuth.account?.displayName.orEmpty(),
                journal = state.journal,
                history = state.history,
                onBack = viewModel::closePublicProfile,
            )
            // The full profile is shown with the quick profile. Saving goes to saveFitnessProfile,
            // and the planner can be opened from here.
            AppScreen.FITNESS_PROFILE -> FitnessProfileScreen(
                profile = state.fitnessProfile,
                quickProfile = state.quickProfile,
                onSaveProfile = viewModel::saveFitnessProfile,
                onOpenWorkoutPlanner = viewModel::openWorkoutPlanner,
                onBack = viewModel::closeFitnessProfile,
            )
            // Asking the AI about a video uses the direct method reference here, while the WORKOUT
            // branch reaches the same view model method name through a wrapper object.
            AppScreen.EXERCISE_VIDEOS -> ExerciseVideosScreen(
                onBack = viewModel::closeExerciseVideos,
                onAskAi = viewModel::openAssistantChatWithExerciseVideo,
            )
            // aiAvailable mirrors the settings' aiFeaturesEnabled flag. Requesting and clearing a
            // check go through the view model, which holds the result in photoTrainingCheck.
            AppScreen.BODY_CHECK -> PhotoTrainingCheckScreen(
                state = state.photoTrainingCheck,
                aiAvailable = state.settings.aiFeaturesEnabled,
                onBack = viewModel::closeBodyCheck,
                onRequestCheck = viewModel::requestPhotoTrainingCheck,
                onClearCheck = viewModel::clearPhotoTrainingCheck,
            )
            else -> Unit
        }
    }
}
