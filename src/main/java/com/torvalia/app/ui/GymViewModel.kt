package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiFoodWaterCoachClient
import com.torvalia.app.data.AiLabReportClient
import com.torvalia.app.data.AiNutritionClient
import com.torvalia.app.data.AiWeeklyReviewClient
import com.torvalia.app.data.AiWeeklyReviewStore
import com.torvalia.app.data.AiWorkoutCoachClient
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.FoodCatalogSnapshot
import com.torvalia.app.data.FoodShoppingCartStore
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.data.HealthEventStore
import com.torvalia.app.data.LocalAiModelManager
import com.torvalia.app.data.LocalAiRoutingPipeline
import com.torvalia.app.data.LocalAnswerPackManager
import com.torvalia.app.data.MedicationReminderScheduler
import com.torvalia.app.data.OfflineCreditLedgerStore
import com.torvalia.app.data.OpenAiUsageStore
import com.torvalia.app.data.ParsBertIntentClassifier
import com.torvalia.app.data.PersonalHealthStore
import com.torvalia.app.data.PhotoTrainingCheckClient
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaUserSession
import com.torvalia.app.data.ProfileOnboardingClient
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.data.QuickProfileStore
import com.torvalia.app.data.RemoteAssetPackManager
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.ShopCatalogSnapshot
import com.torvalia.app.data.ShopCatalogStore
import com.torvalia.app.data.SyncOutboxStore
import com.torvalia.app.data.UnifiedHealthEventRepository
import com.torvalia.app.data.WeeklyFoodPlanStore
import com.torvalia.app.data.WellnessJournalStore
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.data.WorkoutResumeDraft
import com.torvalia.app.data.WorkoutResumeStore
import com.torvalia.app.data.WorkoutTemplateStore
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.HealthActionExecutor
import com.torvalia.app.domain.HealthAssistantDialogueCoordinator
import com.torvalia.app.domain.HealthDomainAnalysis
import com.torvalia.app.domain.PlanOfferCoordinator
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.domain.StartupPlanOffer
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodShoppingCart
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.DefaultLocalAiRuleEngine
import com.torvalia.app.data.FoodCatalogStore
import com.torvalia.app.data.HealthAssistantDialogueStore
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.app.data.HttpAiFoodWaterCoachClient
import com.torvalia.app.data.HttpAiLabReportClient
import com.torvalia.app.data.HttpAiNutritionClient
import com.torvalia.app.data.HttpAiWeeklyReviewClient
import com.torvalia.app.data.HttpAiWorkoutCoachClient
import com.torvalia.app.data.HttpPhotoTrainingCheckClient
import com.torvalia.app.data.LocalAiCalibrationPolicy
import com.torvalia.app.data.TorvaLiaBilling
import com.torvalia.app.domain.TrainingWeekWindow
import com.torvalia.app.model.PersonalHealthLog
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.domain.HealthDialoguePhase
import com.torvalia.app.domain.PlanOfferAction
import com.torvalia.app.data.PlanOfferState
import com.torvalia.app.data.ProfileOnboardingDraft
import com.torvalia.app.data.applyToProcessLocale
import com.torvalia.app.domain.MedicineSchedule
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.QuickProfile
import java.time.LocalDate
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.domain.FormRuleCatalog
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.normalizeRegistrationRole
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.torvalia.app.data.CloudSyncCategory
import com.torvalia.app.data.SyncOutboxEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.BodyMeasurementValue
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioActivity
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WaterLogEntry
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.StaleAccountSessionException
import com.torvalia.app.data.CoachRoutineCodec
import com.torvalia.app.data.TorvaLiaCoachAthleteDetail
import com.torvalia.app.domain.FirstWorkoutPlan
import com.torvalia.app.data.AssignedCoachRoutine
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.data.AiWorkoutPlannerChatHistoryMessage
import com.torvalia.app.data.AiWorkoutPlannerChatRequest
import com.torvalia.app.data.AiFoodPlannerChatHistoryMessage
import com.torvalia.app.data.AiFoodPlannerChatRequest
import com.torvalia.app.data.currentAiDateContext
import com.torvalia.app.data.toToolJson
import com.torvalia.app.data.AiWorkoutPlannerAppExercise
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.SupplementTiming
import com.torvalia.app.model.assistantEquipmentNames
import java.util.UUID
import com.torvalia.app.domain.FreeWorkoutPlans
import com.torvalia.app.data.AiFoodPlanClientException
import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.domain.DynamicFoodPlanGenerator
import com.torvalia.app.data.AiWorkoutPlannerMuscleCoverage
import com.torvalia.app.data.AiWorkoutPlannerProfile
import com.torvalia.app.data.AiWorkoutPlannerRequest
import com.torvalia.app.data.AiWorkoutPlannerRoutineContext
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.NutritionTargetResolver
import com.torvalia.app.domain.WorkoutDayClassifier
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodPreference
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.data.LocalAiRoute
import com.torvalia.app.data.isExplicitFoodConsumption
import com.torvalia.app.data.isFoodPlanWriteRequest
import com.torvalia.app.data.isTodayFoodQuestion
import com.torvalia.app.data.localFoodConsumptionResponse
import com.torvalia.app.data.localFoodTodayResponse
import com.torvalia.app.data.shouldClarifyUnsupportedLocalFallback
import com.torvalia.app.domain.HealthActionProposalResult
import com.torvalia.app.domain.HealthDialogueTransition
import com.torvalia.app.domain.HealthEventTextParser
import com.torvalia.app.domain.LocalNutritionQuestionResolver
import java.time.ZoneId
import com.torvalia.app.domain.HealthActionCommitResult
import com.torvalia.app.domain.HealthActionProposal
import com.torvalia.app.domain.HealthActionReview
import com.torvalia.app.domain.HealthAssistantDialogueState
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventType
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import com.torvalia.app.data.AiAssistantHistoryMessage
import com.torvalia.app.data.AiAssistantHistoryRole
import com.torvalia.app.data.AppErrorCatalog
import com.torvalia.app.data.AppErrorCode
import com.torvalia.app.data.LocalAiRoutingContext
import com.torvalia.app.data.LocalWorkoutAnswerResolver
import com.torvalia.app.data.PerformanceCalculationRequest
import com.torvalia.app.data.PerformanceCalorieEntry
import com.torvalia.app.data.PerformanceDataSnapshot
import com.torvalia.app.data.PerformanceDataSource
import com.torvalia.app.data.PerformancePeriod
import com.torvalia.app.data.AiAssistantChatResponse
import com.torvalia.app.data.LocalAiRouteDecision
import com.torvalia.app.data.LocalAiRouteReason
import com.torvalia.app.domain.HealthAnalysisReply
import com.torvalia.app.domain.LocalNutritionQuestionResolution
import com.torvalia.app.model.FoodPortionBasis
import com.torvalia.app.model.FoodPortionConfidence
import com.torvalia.app.data.AiAssistantProposal
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.WorkoutGroupKind
import com.torvalia.app.model.WorkoutTemplate
import android.os.SystemClock
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.data.PendingCreditCharge
import com.torvalia.app.data.TorvaLiaCreditCharge
import java.util.Calendar
import com.torvalia.app.domain.FormAlert
import com.torvalia.app.domain.PoseFrame
import com.torvalia.app.domain.WorkoutAdvance
import com.torvalia.app.domain.CameraCalibrationResult
import com.torvalia.app.domain.AiHealthConnectContext
import com.torvalia.app.domain.AiWorkoutCoachContextBuilder
import com.torvalia.app.domain.AiWorkoutCoachPreferences
import java.util.Locale
import com.torvalia.app.domain.AiWeeklyReviewContextBuilder
import com.torvalia.app.domain.AiFoodWaterContextBuilder
import com.torvalia.app.model.FoodLogEntryInput
import com.torvalia.app.model.FoodShoppingCartItem
import com.torvalia.app.model.FoodShoppingListItem
import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.MealCompletion
import com.torvalia.app.model.SupplementCompletion
import com.torvalia.app.model.ShareableDataRef
import com.torvalia.app.domain.NutritionDayWindow
import android.net.Uri
import com.torvalia.app.model.ProgressPhotoAngle
import com.torvalia.app.model.WorkoutSummary
import com.torvalia.app.domain.CameraCheckStage
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import com.torvalia.app.data.AiAssistantFoodContext
import com.torvalia.app.data.AiAssistantToolContext
import com.torvalia.app.data.AiAssistantFoodSuggestion
import com.torvalia.app.data.AiAssistantPlannedMeal
import com.torvalia.app.model.HealthMeasurementType
import org.json.JSONArray
import java.io.File
import com.torvalia.app.data.AiAssistantProfileContext
import com.torvalia.app.data.AiAssistantRecentWorkout
import com.torvalia.app.data.AiAssistantRoutineDay
import com.torvalia.app.data.AiAssistantRoutineDraft
import com.torvalia.app.data.AiAssistantRoutineExercise
import com.torvalia.app.data.AiAssistantRoutineHistoryContext
import com.torvalia.app.data.AiWorkoutPlannerResponse
import com.torvalia.app.model.CurrentTrainingStatus
import com.torvalia.app.model.DailyMood
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.ProfileLimitation
import com.torvalia.app.model.normalizeCustomEquipmentNames

/**
 * AndroidViewModel keeps the Application, so these fields can outlive a single screen without
 * holding an Activity; state leaves the class only through uiState.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Keeping the Job references lets a later call cancel or replace a running job; null means
     * none is held.
     */
    internal var automaticSyncDelayJob: Job? = null
    private var accountSyncJob: Job? = null
    private var lastAutomaticSyncStartedAtMs = 0L
    private var automaticSyncQueued = false
    private var demoSyncPending = false

    /**
     * Holds every store and client for the app and builds the first GymUiState synchronously from
     * saved data. Property initializers and the init block run in declaration order, so each value
     * used below must be declared above its first use.
     */
    internal val store = RoutineStore(application)
    internal val templateStore = WorkoutTemplateStore(application)
    internal val historyStore = WorkoutHistoryStore(application)
    internal val workoutResumeStore = WorkoutResumeStore(application)
    internal val reminderScheduler = WorkoutReminderScheduler(application)
    private val medicationReminderScheduler = MedicationReminderScheduler(application)
    internal val syncOutboxStore = SyncOutboxStore(application)
    internal val wellnessStore = WellnessJournalStore(application)
    internal val foodWaterStore = FoodWaterStore(application)
    internal val personalHealthStore = PersonalHealthStore(application)
    private val healthEventStore = HealthEventStore(application)
    /**
     * The repository, analysis and action executor all share the one healthEventStore instance.
     */
    private val unifiedHealthEventRepository = UnifiedHealthEventRepository(healthEventStore)
    private val healthDomainAnalysis = HealthDomainAnalysis(healthEventStore)
    private val healthDialogueCoordinator = HealthAssistantDialogueCoordinator(HealthAssistantDialogueStore(application))
    private val healthActionExecutor = HealthActionExecutor(healthEventStore)
    private val weeklyFoodPlanStore = WeeklyFoodPlanStore(application)
    private val foodShoppingCartStore = FoodShoppingCartStore(application)
    /**
     * A catalog that fails to load leaves the food list empty and its version null instead of
     * failing construction.
     */
    private val localFoodCatalog = runCatching { FoodCatalogStore(application).load() }.getOrNull()
    private val planOfferCoordinator = PlanOfferCoordinator()
    internal val progressPhotoStore = ProgressPhotoFileStore(application)
    internal val settingsStore = AppSettingsStore(application)
    internal val localAiModelManager = LocalAiModelManager(application)
    private val remoteAssetPackManager = RemoteAssetPackManager(application)
    private val localAnswerPackManager = LocalAnswerPackManager(application, localAiModelManager)
    private val localParsBertClassifier = ParsBertIntentClassifier(application, localAiModelManager)
    private val localAiRoutingPipeline = LocalAiRoutingPipeline(
        answerPackSource = localAnswerPackManager,
        intentClassifier = localParsBertClassifier,
        confidencePolicy = LocalAiCalibrationPolicy.load(application),
        ruleEngine = DefaultLocalAiRuleEngine,
    )
    internal val healthConnectManager = HealthConnectManager(application)
    internal val fitnessProfileStore = FitnessProfileStore(application)
    internal val quickProfileStore = QuickProfileStore(application)
    internal val openAiUsageStore = OpenAiUsageStore(application)
    internal val accountClient = TorvaLiaAccountClient(application)
    private val shopCatalogStore = ShopCatalogStore(application)
    internal val offlineCreditLedger = OfflineCreditLedgerStore(application)
    internal val aiWorkoutCoachClient: AiWorkoutCoachClient = HttpAiWorkoutCoachClient(application)
    internal val aiNutritionClient: AiNutritionClient = HttpAiNutritionClient(application)
    internal val aiLabReportClient: AiLabReportClient = HttpAiLabReportClient(application)
    internal val aiWeeklyReviewStore = AiWeeklyReviewStore(application)
    internal val aiWeeklyReviewClient: AiWeeklyReviewClient = HttpAiWeeklyReviewClient(application)
    internal val aiFoodWaterClient: AiFoodWaterCoachClient = HttpAiFoodWaterCoachClient(application)
    private val photoTrainingCheckClient: PhotoTrainingCheckClient =
        HttpPhotoTrainingCheckClient(application)
    internal val aiAssistantChatClient = AiAssistantChatClient(application)
    private val profileOnboardingClient = ProfileOnboardingClient(application)
    internal val aiWorkoutPlannerClient = AiWorkoutPlannerClient(application)
    internal val aiFoodPlanClient = AiFoodPlanClient(application)
    private val initialSettings = settingsStore.load()
    private val initialSavedSession = accountClient.getSavedSession()
    /**
     * The Result is kept instead of unwrapped so a read failure can set personalHealthLoadFailed
     * and the storage error, while the screen still gets an empty log. Having no saved account
     * also gives an empty log, but it is not a failure.
     */
    private val initialPersonalHealth = runCatching {
        initialSavedSession?.account?.id
            ?.let(personalHealthStore::load)
            ?: PersonalHealthLog()
    }
    private val initialFitnessProfile = fitnessProfileStore.load()
    private val initialDisabledFormRules = settingsStore.loadDisabledFormRules()
    private val initialProgram = store.loadProgram()
    // A saved review is only shown while it still belongs to the current training week.
    private val initialWeeklyReview = aiWeeklyReviewStore.load()
        ?.takeIf {
            // The week start is recomputed from the current clock and must match exactly. A review
            // saved in any other week falls back to Idle.
            it.weekStartEpochMs == TrainingWeekWindow.current(System.currentTimeMillis()).startEpochMs
        }
        ?.let(AiWeeklyReviewState::Ready)
        ?: AiWeeklyReviewState.Idle
    private val initialShopCatalog = shopCatalogStore.load()
    private val initialWorkoutResume = workoutResumeStore.load()
    private val initialJournal = loadPrivateJournal()
    private val initialWeeklyFoodPlan = weeklyFoodPlanStore.load()
    private val initialShoppingCart = foodShoppingCartStore.load()
    /**
     * Computed before the UI state because the startup screen and both planners' forced offers
     * depend on it.
     */
    private val initialStartupPlanOffers = planOfferCoordinator.startupDecision(
        settings = initialSettings,
        hasWorkoutProgram = initialProgram.scheduledDayCount > 0,
        hasFoodPlan = initialWeeklyFoodPlan != null,
        hasProfile = initialFitnessProfile != null,
    ).offers

    internal val _uiState = MutableStateFlow(
        GymUiState(
            screen = when {
                // The first matching branch wins, so the order here is the startup priority. For
                // example, a finished welcome with no saved session always lands on
                // ACCOUNT_ACCESS, whatever the other flags say.
                !initialSettings.welcomeCompleted -> AppScreen.WELCOME
                initialSavedSession == null ->
                    AppScreen.ACCOUNT_ACCESS
                // A completed quick profile skips both the account welcome and profile onboarding.
                !initialSettings.accountChoiceCompleted &&
                    !initialSettings.quickProfileCompleted -> AppScreen.ACCOUNT_WELCOME
                !initialSettings.profileOnboardingCompleted &&
                    !initialSettings.quickProfileCompleted && initialFitnessProfile == null ->
                        AppScreen.PROFILE_ONBOARDING
                // Pending plan offers take precedence over the quick profile and first-run
                // learning screens.
                initialStartupPlanOffers.isNotEmpty() -> AppScreen.PLAN_OFFERS
                !initialSettings.quickProfileCompleted -> AppScreen.QUICK_PROFILE
                !initialSettings.firstRunLearnCompleted -> AppScreen.FIRST_RUN_LEARN
                // The role is read without a null check because the earlier branch has already
                // returned ACCOUNT_ACCESS when there is no saved session. Moving this branch above
                // that one would lose the smart cast.
                initialSavedSession.account.role == "coach" -> AppScreen.CHAT
                else -> AppScreen.TODAY
            },
            program = initialProgram,
            workoutTemplates = templateStore.load(),
            selectedDay = preferredStartupDay(initialProgram),
            history = historyStore.load(),
            journal = initialJournal,
            foodWaterLog = foodWaterStore.load(),
            personalHealth = initialPersonalHealth.getOrDefault(PersonalHealthLog()),
            personalHealthOwnerId = initialSavedSession?.account?.id,
            personalHealthError = "خواندن پروندهٔ سلامت انجام نشد. برای حفظ داده‌ها، ذخیره‌سازی متوقف است."
                .takeIf { initialPersonalHealth.isFailure },
            personalHealthReadFailed = initialPersonalHealth.isFailure,
            weeklyFoodPlan = initialWeeklyFoodPlan,
            catalogFoods = localFoodCatalog?.foods.orEmpty(),
            catalogVersion = localFoodCatalog?.version,
            shoppingCart = initialShoppingCart,
            startupPlanOffers = initialStartupPlanOffers,
            localAiModel = localAiModelManager.state.value,
            settings = initialSettings,
            disabledFormRules = initialDisabledFormRules,
            fitnessProfile = initialFitnessProfile,
            quickProfile = quickProfileStore.load(),
            aiConsumedTokens = openAiUsageStore.totalTokens,
            accountAuth = AccountAuthUiState(
                account = initialSavedSession?.account,
                billing = initialShopCatalog.billing ?: TorvaLiaBilling(),
                billingLastSyncedAt = initialShopCatalog.billingSyncedAt,
            ),
            coachMarketplace = CoachMarketplaceUiState(
                coaches = initialShopCatalog.coaches,
                lastSyncedAt = initialShopCatalog.coachesSyncedAt,
            ),
            assistantChat = AssistantChatUiState(
                isConfigured = aiAssistantChatClient.isConfigured &&
                    accountClient.getSavedSession() != null,
                showSpecialistActivity = initialSettings.showAssistantSpecialistActivity,
            ),
            profileOnboarding = ProfileOnboardingUiState(
                isConfigured = profileOnboardingClient.isConfigured &&
                    accountClient.getSavedSession() != null,
            ),
            workoutPlanner = WorkoutPlannerUiState(
                isConfigured = aiWorkoutPlannerClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
                chatMessages = if (initialStartupPlanOffers.any { it.kind == PlanOfferKind.WORKOUT }) {
                    listOf(workoutPlannerWelcomeMessage())
                } else {
                    emptyList()
                },
            ),
            foodPlanner = FoodPlannerUiState(
                isConfigured = aiFoodPlanClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
                chatMessages = if (initialStartupPlanOffers.any { it.kind == PlanOfferKind.FOOD }) {
                    listOf(foodPlannerWelcomeMessage())
                } else {
                    emptyList()
                },
            ),
            aiWeeklyReview = initialWeeklyReview,
            healthConnectSnapshot = HealthConnectSnapshot(
                availability = healthConnectManager.availability(),
            ),
            workoutResume = initialWorkoutResume,
        ),
    )
    val uiState = _uiState.asStateFlow()

    init {
        // The initial state above is seeded from the current model state. This collector then
        // mirrors every later change for as long as viewModelScope is alive.
        viewModelScope.launch {
            localAiModelManager.state.collect(LocalAiModelStateCollector(this@GymViewModel))
        }
        // The local model download is only scheduled when offline AI is turned on. The remote
        // asset pack is always scheduled.
        if (_uiState.value.settings.offlineAiEnabled) {
            localAiModelManager.ensureDownloadScheduled()
        }
        remoteAssetPackManager.ensureDownloadScheduled()
        syncTodayMealsFromWeeklyPlan()
        // Reminders are rebuilt on every start from the program and settings just loaded.
        reminderScheduler.reschedule(_uiState.value.program, _uiState.value.settings)
        // When the health log failed to load, the reminder schedule uses the medicines of an empty
        // log.
        medicationReminderScheduler.reschedule(
            medicines = (initialPersonalHealth.getOrNull() ?: PersonalHealthLog()).medicines,
            enabled = _uiState.value.settings.medicationRemindersEnabled,
        )
        if (_uiState.value.settings.healthConnectEnabled) {
            refreshHealthConnect()
        }
        // Everything in this block needs a saved session. Without one, no account, billing or sync
        // refresh starts.
        if (accountClient.getSavedSession() != null) {
            initialSavedSession?.account?.id?.let(::restoreLocalHealthDialogue)
            // Billing and the coach marketplace are fetched eagerly only when the saved credit
            // balance is zero or below.
            initialSavedSession?.account
                ?.takeIf { it.creditBalanceRials <= 0 }
                ?.let {
                    refreshBillingCatalog()
                    refreshCoachMarketplace()
                }
            // The session is read again inside the callback, so the coach check uses the session
            // as it is after the refresh, not the startup snapshot.
            refreshAccountSession {
                if (accountClient.getSavedSession()?.account?.role == "coach") {
                    refreshCoachPanel()
                } else {
                    refreshAssignedCoachRoutine()
                }
                requestAutomaticSync()
            }
        }
    }

    /**
     * These are initialized after the init block, so anything reached from init runs before they
     * are set and must not depend on them.
     */
    private val formWarningGate = FormWarningGate()
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    /**
     * A linked set keeps the first-seen order of rules and records each rule once per set.
     */
    private val activeSetFormRules = linkedSetOf<FormRule>()
    /**
     * No offer kind is suppressed at startup.
     */
    private var startupPlanOffersSuppressed = emptySet<PlanOfferKind>()
    private var lastCompletedRepAtMs: Long? = null
    private var startedAtEpochMs: Long = 0L
    private var startedAtElapsedMs: Long = 0L
    private var trackingLostSinceMs: Long? = null
    private var trackingInterruptionCount = 0
    private var formCueCount = 0

    private fun restoreLocalHealthDialogue(ownerId: String) {
        // A failed resume is treated like having no dialogue, so nothing is restored.
        val resumed = runCatching {
            healthDialogueCoordinator.resume(ownerId, System.currentTimeMillis())
        }.getOrNull() ?: return
        // Only dialogues still in progress are republished. Finished or idle ones stay hidden.
        if (
            resumed.state.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        ) {
            publishLocalHealthDialogue(_uiState.value.assistantChat, null, resumed)
        }
    }

    fun openPrimaryScreen(destination: AppScreen) {
        // Every primary screen requires a signed-in account. Without one the user is sent to
        // account access and the destination is not opened.
        if (_uiState.value.accountAuth.account == null) {
            openAccountAccess()
            return
        }
        if (destination in primaryAppScreens) {
            _uiState.update { current ->
                val chat = if (destination == AppScreen.CHAT) {
                    // Entering chat always starts from an empty conversation.
                    current.assistantChat.copy(
                        errorMessage = null,
                        messages = emptyList(),
                        focus = AssistantChatFocus.GENERAL,
                    )
                } else {
                    current.assistantChat
                }
                current.copy(
                    screen = destination,
                    assistantChat = chat,
                    navigationStack = emptyList(),
                )
            }
            // Only these tabs show Health Connect data, so only they trigger a refresh.
            if (destination in setOf(AppScreen.TODAY, AppScreen.HEALTH, AppScreen.PROGRESS, AppScreen.CALENDAR)) {
                refreshHealthConnect()
            }
            if (destination == AppScreen.ACCOUNT) {
                refreshAccountForPrimaryTab()
            }
            // The role is read after the state update, from the account already held in state.
            if (destination == AppScreen.CHAT && _uiState.value.accountAuth.account?.role == "coach") {
                refreshCoachPanel()
            }
        }
    }

    fun goBack() {
        _uiState.update(::popNavigationState)
    }

    fun doStartupPlanOffer(kind: PlanOfferKind) = handleStartupPlanOfferAction(kind, PlanOfferAction.DO_IT)

    fun remindLaterStartupPlanOffer(kind: PlanOfferKind) =
        handleStartupPlanOfferAction(kind, PlanOfferAction.REMIND_LATER)

    fun dismissStartupPlanOffer(kind: PlanOfferKind) =
        handleStartupPlanOfferAction(kind, PlanOfferAction.DISMISS_FOREVER)

    fun remindLaterAllStartupPlanOffers() {
        val current = _uiState.value
        // With no offers left, the flow still finishes so the user leaves the offers screen.
        if (current.startupPlanOffers.isEmpty()) {
            finishStartupPlanOfferFlow(current.settings)
            return
        }
        startupPlanOffersSuppressed = startupPlanOffersSuppressed + current.startupPlanOffers.map { it.kind }
        // REMIND_LATER is applied to each offered kind in order, and the result is saved once.
        val settings = current.startupPlanOffers.fold(current.settings) { value, offer ->
            planOfferCoordinator.applyAction(value, offer.kind, PlanOfferAction.REMIND_LATER)
        }
        settingsStore.savePlanOfferStateImmediately(settings)
        finishStartupPlanOfferFlow(settings)
    }

    private fun handleStartupPlanOfferAction(kind: PlanOfferKind, action: PlanOfferAction) {
        val current = _uiState.value
        // Ignores actions for kinds no longer on offer, such as a second tap after the offer was
        // already handled.
        if (current.startupPlanOffers.none { it.kind == kind }) return
        if (action == PlanOfferAction.REMIND_LATER) startupPlanOffersSuppressed = startupPlanOffersSuppressed + kind
        val settings = planOfferCoordinator.applyAction(current.settings, kind, action)
        settingsStore.savePlanOfferStateImmediately(settings)
        // The remaining offers are recomputed from the updated settings rather than just removing
        // this kind, so the coordinator decides what is still shown.
        val remaining = startupPlanOffersFor(settings, current.program, current.weeklyFoodPlan, current.fitnessProfile)
        _uiState.update { it.copy(settings = settings, startupPlanOffers = remaining) }
        when (action) {
            PlanOfferAction.DO_IT -> when (kind) {
                PlanOfferKind.WORKOUT -> openWorkoutPlanChoiceFromStartupOffer()
                PlanOfferKind.FOOD -> openFoodPlanChoiceFromStartupOffer()
            }
            // DO_IT leaves the flow open and navigates to a planner. Only the other actions finish
            // the flow, and only once nothing remains.
            PlanOfferAction.REMIND_LATER, PlanOfferAction.DISMISS_FOREVER ->
                if (remaining.isEmpty()) finishStartupPlanOfferFlow(settings)
        }
    }

    private fun openWorkoutPlanChoiceFromStartupOffer() = _uiState.update { current ->
        current.copy(
            screen = AppScreen.FIRST_RUN_PLAN_CHOICE,
            navigationStack = if (current.startupPlanOffers.isNotEmpty()) {
                current.navigationStack + AppScreen.PLAN_OFFERS
            } else {
                current.navigationStack
            },
            workoutPlanner = current.workoutPlanner.copy(
                errorMessage = null,
                chatMessages = listOf(workoutPlannerWelcomeMessage()),
            ),
        )
    }.also { if (accountClient.getSavedSession() != null) refreshAccountSession() }

    private fun openFoodPlanChoiceFromStartupOffer() = _uiState.update { current ->
        current.copy(
            screen = AppScreen.FIRST_RUN_FOOD_CHOICE,
            navigationStack = if (current.startupPlanOffers.isNotEmpty()) {
                current.navigationStack + AppScreen.PLAN_OFFERS
            } else {
                current.navigationStack
            },
            firstRunFoodChoice = current.firstRunFoodChoice.copy(
                aiFoodPlanClient.isConfigured(), false, null, null, null, false, null, null,
            ),
            foodPlanner = current.foodPlanner.copy(
                errorMessage = null,
                chatMessages = listOf(foodPlannerWelcomeMessage()),
            ),
        )
    }.also { if (accountClient.getSavedSession() != null) refreshAccountSession() }

    private fun finishStartupPlanOfferFlow(settings: AppSettings) {
        val current = _uiState.value
        val remaining = startupPlanOffersFor(settings, current.program, current.weeklyFoodPlan, current.fitnessProfile)
        // Priority order: an unfinished quick profile comes first, then the learn step, then
        // coaches land on chat and everyone else on Today.
        val returnScreen = when {
            !settings.quickProfileCompleted -> AppScreen.QUICK_PROFILE
            !settings.firstRunLearnCompleted -> AppScreen.FIRST_RUN_LEARN
            current.accountAuth.account?.role == "coach" -> AppScreen.CHAT
            else -> AppScreen.TODAY
        }
        // Show the next offer if any remain; otherwise return to onboarding/content.
        _uiState.update {
            it.copy(
                settings = settings,
                screen = if (remaining.isNotEmpty()) AppScreen.PLAN_OFFERS else returnScreen,
                startupPlanOffers = remaining,
                navigationStack = emptyList(),
            )
        }
    }

    private fun startupPlanOffersFor(
        settings: AppSettings,
        program: WeeklyProgram,
        weeklyFoodPlan: WeeklyFoodPlan?,
        fitnessProfile: FitnessProfile?,
    ) = planOfferCoordinator.startupDecision(
        settings = settings,
        hasWorkoutProgram = program.scheduledDayCount > 0,
        hasFoodPlan = weeklyFoodPlan != null,
        hasProfile = fitnessProfile != null,
        startupRemindedKinds = startupPlanOffersSuppressed,
    ).offers

    fun openHealthDestination(destination: AppScreen) {
        when (destination) {
            AppScreen.SETTINGS -> openSettings()
            AppScreen.PROGRESS -> openProgress()
            AppScreen.CALENDAR -> openCalendar()
            AppScreen.JOURNAL -> openJournal()
            AppScreen.HISTORY -> openHistory()
            AppScreen.HEALTH, AppScreen.MEDICINES, AppScreen.DAILY_CHECK_IN, AppScreen.RECOVERY,
            AppScreen.HEALTH_RECORDS, AppScreen.CONNECTED_HEALTH -> {
                // Health destinations need an account, while settings, progress, calendar, journal
                // and history do not.
                if (_uiState.value.accountAuth.account == null) {
                    openAccountAccess()
                    return
                }
                _uiState.update { current ->
                    navigateTo(current, destination)
                }
                if (destination == AppScreen.CONNECTED_HEALTH || destination == AppScreen.HEALTH) {
                    refreshHealthConnect()
                }
            }
            else -> Unit
        }
    }

    private fun loadPersonalHealthForAccount(ownerId: String) {
        val result = runCatching { personalHealthStore.load(ownerId) }
        _uiState.update {
            it.copy(
                personalHealth = result.getOrElse { PersonalHealthLog() },
                personalHealthOwnerId = ownerId,
                personalHealthError = result.exceptionOrNull()?.let { healthStorageMessage(true) },
                personalHealthReadFailed = result.isFailure,
            )
        }
    }

    private fun healthStorageMessage(reading: Boolean): String =
        if (_uiState.value.settings.language == AppLanguage.PERSIAN) {
            if (reading) {
                "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u0631\u0648\u0646\u062f\u0647\u0654 \u0633\u0644\u0627\u0645\u062a \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u0628\u0631\u0627\u06cc \u062d\u0641\u0638 \u062f\u0627\u062f\u0647\u200c\u0647\u0627\u060c \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u0645\u062a\u0648\u0642\u0641 \u0627\u0633\u062a."
            } else {
                "\u0630\u062e\u06cc\u0631\u0647 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f\u061b \u062a\u063a\u06cc\u06cc\u0631 \u0634\u0645\u0627 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
            }
        } else if (reading) {
            "Health records could not be read. Saving is paused to protect the existing file."
        } else {
            "Nothing was saved. Check the details and try again."
        }

    private fun persistPersonalHealth(change: (PersonalHealthLog) -> PersonalHealthLog): Boolean {
        val current = _uiState.value
        // With no signed-in account there is nothing to save to, so this returns false without
        // touching state.
        val ownerId = current.accountAuth.account?.id ?: return false
        // A failed read leaves an empty log in state, so saving it would overwrite the existing
        // file. Writes are refused until a successful read for this same account has been loaded.
        if (current.personalHealthReadFailed || current.personalHealthOwnerId != ownerId) return false
        return runCatching {
            val updated = change(current.personalHealth)
            personalHealthStore.save(ownerId, updated)
            _uiState.update { it.copy(personalHealth = updated, personalHealthError = null) }
            // Reminders are rebuilt only after a successful save, using the settings from before
            // the change. A failure in any step sets the "not saved" message and returns false.
            medicationReminderScheduler.reschedule(
                medicines = updated.medicines,
                enabled = current.settings.medicationRemindersEnabled,
            )
        }.onFailure {
            _uiState.update { it.copy(personalHealthError = healthStorageMessage(false)) }
        }.isSuccess
    }

    /**
     * Text fields are trimmed before validation, so whitespace-only input is checked as empty.
     */
    fun saveMedicine(medicine: MedicineRecord): Boolean = persistPersonalHealth { log ->
        val cleaned = medicine.copy(
            name = medicine.name.trim(),
            strength = medicine.strength.trim(),
            dose = medicine.dose.trim(),
            route = medicine.route.trim(),
            timesOfDay = if (medicine.frequency == MedicineFrequency.DAILY) {
                // Only daily medicines keep times of day; for any other frequency they are
                // cleared, so stale times never survive a frequency change.
                MedicineSchedule.normalizedTimes(medicine.timesOfDay)
            } else {
                emptyList()
            },
            instructions = medicine.instructions.trim(),
            prescriber = medicine.prescriber.trim()
        )
        // require throws when validation reports any problem, so an invalid medicine never reaches
        // the log.
        require(MedicineSchedule.validate(cleaned).isEmpty())
        val existing = log.medicines.firstOrNull { it.id == cleaned.id }
        // An edit keeps the original creation time; only a new medicine takes the one from the
        // incoming record.
        val next = existing?.let { cleaned.copy(createdAtEpochMs = it.createdAtEpochMs) } ?: cleaned
        // A new id is appended at the end, while an edit is replaced in place so list order stays
        // stable.
        log.copy(
            medicines = if (existing == null) log.medicines + next else log.medicines.map {
                if (it.id == next.id) {
                    next
                } else {
                    it
                }
            }
        )
    }

    /**
     * Throws if no medicine has this id.
     */
    fun setMedicineActive(id: String, active: Boolean): Boolean = persistPersonalHealth { log ->
        require(log.medicines.any { it.id == id })
        log.copy(medicines = log.medicines.map { medicine ->
            if (medicine.id == id) medicine.copy(active = active) else medicine
        })
    }

    fun logMedicineDose(id: String, date: Long, time: String?, status: MedicineDoseStatus, eventId: String?): Boolean = persistPersonalHealth { log ->
        MedicineSchedule.recordDose(log, id, date, time, status, eventId = eventId)
    }

    /**
     * Throws if no dose event has this id; otherwise only that event is removed.
     */
    fun clearMedicineDoseEvent(id: String): Boolean = persistPersonalHealth { log ->
        require(log.doseEvents.any { it.id == id })
        log.copy(doseEvents = log.doseEvents.filterNot { it.id == id })
    }

    /**
     * Future dates are rejected. Saving again for the same day replaces the earlier check-in, so
     * there is at most one per day, and the newest is always last.
     */
    fun saveDailyHealthCheckIn(checkIn: DailyHealthCheckIn): Boolean = persistPersonalHealth { log ->
        require(checkIn.dateEpochDay <= LocalDate.now().toEpochDay())
        log.copy(checkIns = log.checkIns.filterNot { it.dateEpochDay == checkIn.dateEpochDay } + checkIn)
    }

    fun selectWelcomeLanguage(language: AppLanguage) {
        val updated = _uiState.value.settings.copy(language = language)
        // The process locale is switched before the settings are saved and before the state is
        // published.
        applyToProcessLocale(language)
        settingsStore.save(updated)
        _uiState.update { it.copy(settings = updated) }
    }

    fun completeWelcome() {
        // Sets the first onboarding flag, clears the following ones and resets both plan offers.
        val updated = _uiState.value.settings.copy(
            true, false, false, false, false, false,
            PlanOfferState.PENDING, PlanOfferState.PENDING, false
        )
        applyToProcessLocale(updated.language)
        settingsStore.save(updated)
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_ACCESS,
                navigationStack = emptyList(),
                settings = updated
            )
        }
    }

    fun completeAccountChoice() {
        // Without a signed-in account, the user is sent back to account access and the choice flag
        // is not saved.
        if (_uiState.value.accountAuth.account == null) {
            openAccountAccess()
            return
        }
        val updated = _uiState.value.settings.copy(accountChoiceCompleted = true)
        settingsStore.save(updated)
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList(),
                settings = updated
            )
        }
    }

    fun backFromAccountWelcome() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_ACCESS,
                navigationStack = emptyList(),
                accountAuth = it.accountAuth.copy(errorMessage = null)
            )
        }
    }

    fun backFromQuickProfile() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_WELCOME,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromProfileOnboarding() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_WELCOME,
                navigationStack = emptyList(),
                profileOnboarding = it.profileOnboarding.copy(errorMessage = null)
            )
        }
    }

    fun openManualProfileFallback() {
        _uiState.update {
            it.copy(
                screen = AppScreen.MANUAL_PROFILE_FALLBACK,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromManualProfileFallback() {
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList()
            )
        }
    }

    fun saveManualProfileFallback(profile: FitnessProfile) {
        fitnessProfileStore.save(profile)
        quickProfileStore.save(
            QuickProfile(
                goal = profile.goal,
                experience = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment
            )
        )
        // Keeps the first two flags, sets the next two, clears the rest and resets both plan offers.
        val currentSettings = _uiState.value.settings
        val updatedSettings = currentSettings.copy(
            currentSettings.welcomeCompleted, currentSettings.accountChoiceCompleted, true, true, false, false,
            PlanOfferState.PENDING, PlanOfferState.PENDING, false
        )
        settingsStore.save(updatedSettings)
        // Offers are computed from the settings just reset to pending, so both plans can be
        // offered again. An empty result skips straight to the learn screen.
        val offers = startupPlanOffersFor(
            updatedSettings,
            _uiState.value.program,
            _uiState.value.weeklyFoodPlan,
            profile
        )
        _uiState.update {
            it.copy(
                screen = if (offers.isNotEmpty()) AppScreen.PLAN_OFFERS else AppScreen.FIRST_RUN_LEARN,
                profileOnboarding = ProfileOnboardingUiState(
                    isConfigured = it.profileOnboarding.isConfigured,
                    messages = listOf(
                        ProfileOnboardingMessage(
                            ProfileOnboardingMessageRole.ASSISTANT,
                            "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062f\u0633\u062a\u06cc \u0634\u0645\u0627 \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a\u061b \u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u06cc\u0627\u0632 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0622\u0646 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f."
                        )
                    ),
                    totalQuestions = PROFILE_ONBOARDING_QUESTIONS.size,
                    draft = ProfileOnboardingDraft(
                        displayName = profile.displayName,
                        gender = profile.gender,
                        heightCm = profile.heightCm,
                        weightKg = profile.weightKg,
                        goal = profile.goal,
                        experience = profile.experience,
                        currentTrainingStatus = profile.currentTrainingStatus,
                        trainingDays = profile.trainingDays,
                        equipment = profile.equipment,
                        customEquipment = profile.customEquipment,
                        targetWeightKg = profile.targetWeightKg,
                        optionalLimitations = profile.optionalLimitations,
                        ageYears = profile.ageYears,
                        bodyFatPercentage = profile.bodyFatPercentage,
                        sessionDurationMinutes = profile.sessionDurationMinutes,
                        secondaryGoal = profile.secondaryGoal,
                        structuredLimitations = profile.structuredLimitations
                    ),
                    isComplete = true
                ),
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    chatMessages = listOf(workoutPlannerWelcomeMessage())
                ),
                foodPlanner = it.foodPlanner.copy(errorMessage = null, chatMessages = emptyList()),
                startupPlanOffers = offers,
                navigationStack = emptyList(),
                settings = updatedSettings,
                fitnessProfile = profile,
                quickProfile = QuickProfile(
                    goal = profile.goal,
                    experience = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment
                )
            )
        }
        // Runs only after the stores and the UI state hold the new profile.
        syncAfterLocalChange()
    }

    fun backFromFirstRunPlanChoice() {
        val current = _uiState.value
        // The stack is popped first. If it is empty, a finished onboarding ends the offer flow;
        // otherwise the user goes back to onboarding.
        if (current.navigationStack.isNotEmpty()) {
            _uiState.update(::popNavigationState)
            return
        }
        if (current.settings.profileOnboardingCompleted) {
            finishStartupPlanOfferFlow(current.settings)
            return
        }
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromFirstRunFoodChoice() {
        // The error is cleared on the food-choice state as it was before the pop, and that state
        // replaces whatever the popped state carried.
        _uiState.update { state ->
            val popped = if (state.navigationStack.isNotEmpty()) {
                popNavigationState(state)
            } else {
                // With nothing to pop, the user lands on the today screen.
                state.copy(screen = AppScreen.TODAY, navigationStack = emptyList())
            }
            popped.copy(
                firstRunFoodChoice = state.firstRunFoodChoice.copy(errorMessage = null)
            )
        }
    }

    fun restartProfileOnboarding() {
        _uiState.update {
            // The onboarding state is reset to defaults, and configuration is checked again,
            // before a new run starts, so no earlier messages or draft carry over.
            it.copy(
                profileOnboarding = ProfileOnboardingUiState(
                    isConfigured = profileOnboardingClient.isConfigured
                )
            )
        }
        startProfileOnboarding()
    }

    /**
     * Drives the profile onboarding chat: fixed questions first, then AI finalization with limited
     * correction rounds.
     */
    fun startProfileOnboarding() {
        val current = _uiState.value.profileOnboarding
        // Does nothing if onboarding has already started or a request is in flight.
        if (current.isSending || current.messages.isNotEmpty()) return
        val firstQuestion = PROFILE_ONBOARDING_QUESTIONS.first()
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    messages = listOf(
                        ProfileOnboardingMessage(
                            role = ProfileOnboardingMessageRole.ASSISTANT,
                            text = firstQuestion.prompt
                        )
                    ),
                    currentQuestionIndex = 0,
                    canSkipCurrentQuestion = firstQuestion.optional,
                    errorMessage = null
                )
            )
        }
    }

    fun sendProfileOnboardingMessage(message: String) {
        // Input is trimmed and then cut to 600 characters, and input that is only whitespace is
        // ignored.
        val trimmed = message.trim().take(600)
        if (trimmed.isEmpty()) return
        val current = _uiState.value.profileOnboarding
        if (current.awaitingAiCorrection) {
            submitProfileOnboardingCorrection(trimmed)
        } else {
            // Normal answers are stored exactly as they are shown.
            submitProfileOnboardingAnswer(trimmed, trimmed)
        }
    }

    fun skipProfileOnboardingQuestion() {
        val current = _uiState.value.profileOnboarding
        if (!current.canSkipCurrentQuestion || current.isSending || current.isComplete) return
        // A skip stores an empty answer but shows a label in the chat, and it is only allowed for
        // optional questions.
        submitProfileOnboardingAnswer(answer = "", displayText = "رد شد")
    }

    private fun submitProfileOnboardingAnswer(answer: String, displayText: String) {
        val onboarding = _uiState.value.profileOnboarding
        // After the last question the index is past the end, so any further answer is ignored
        // here.
        val question = PROFILE_ONBOARDING_QUESTIONS.getOrNull(onboarding.currentQuestionIndex) ?: return
        if (onboarding.isSending || onboarding.isComplete) return
        // A repeated question id replaces its earlier answer in the map.
        val nextAnswers = onboarding.answers + (question.id to answer)
        val nextIndex = onboarding.currentQuestionIndex + 1
        val userMessages = onboarding.messages + ProfileOnboardingMessage(
            role = ProfileOnboardingMessageRole.USER,
            text = displayText
        )
        // Once the last question is answered, correction state and rounds are reset, and isSending
        // blocks input until finalization returns.
        if (nextIndex >= PROFILE_ONBOARDING_QUESTIONS.size) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        messages = userMessages,
                        answers = nextAnswers,
                        currentQuestionIndex = nextIndex,
                        canSkipCurrentQuestion = false,
                        awaitingAiCorrection = false,
                        pendingAiQuestion = null,
                        aiCorrectionRounds = 0,
                        isSending = true,
                        errorMessage = null
                    )
                )
            }
            requestProfileOnboardingFinalization(nextAnswers)
            return
        }
        val nextQuestion = PROFILE_ONBOARDING_QUESTIONS[nextIndex]
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    messages = userMessages + ProfileOnboardingMessage(
                        role = ProfileOnboardingMessageRole.ASSISTANT,
                        text = nextQuestion.prompt
                    ),
                    answers = nextAnswers,
                    currentQuestionIndex = nextIndex,
                    canSkipCurrentQuestion = nextQuestion.optional,
                    errorMessage = null
                )
            )
        }
    }

    private fun submitProfileOnboardingCorrection(correction: String) {
        val onboarding = _uiState.value.profileOnboarding
        if (onboarding.isSending || onboarding.isComplete || !onboarding.awaitingAiCorrection) return
        // Setting isSending first makes the guard above drop any further sends until the request
        // finishes.
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    isSending = true,
                    awaitingAiCorrection = false,
                    errorMessage = null,
                    messages = it.profileOnboarding.messages + ProfileOnboardingMessage(
                        role = ProfileOnboardingMessageRole.USER,
                        text = correction
                    )
                )
            )
        }
        // Uses the snapshot taken before the update, so the AI question the user is answering is
        // still passed, along with the answers collected so far.
        requestProfileOnboardingFinalization(
            answers = onboarding.answers,
            assistantQuestion = onboarding.pendingAiQuestion,
            userCorrection = correction
        )
    }

    private fun requestProfileOnboardingFinalization(
        answers: Map<String, String>,
        assistantQuestion: String? = null,
        userCorrection: String? = null
    ) {
        // Callers have already set isSending to true, so it has to be reset here or the chat would
        // stay locked.
        if (!requirePositiveCreditForAi()) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        isSending = false,
                        errorMessage = "برای ادامه\u0654 ساخت پروفایل ابتدا اعتبار تهیه کنید."
                    )
                )
            }
            return
        }
        viewModelScope.launch {
            val result = runCatching {
                profileOnboardingClient.finalizeProfile(
                    answers,
                    assistantQuestion,
                    userCorrection
                )
            }
            result
                .onSuccess { response ->
                    accountClient.getSavedSession()?.account?.id?.let { accountId ->
                        syncOutboxStore.acknowledge(accountId, System.currentTimeMillis())
                    }
                    _uiState.update { state ->
                        val nextCorrectionRounds = if (response.complete) {
                            state.profileOnboarding.aiCorrectionRounds
                        } else {
                            state.profileOnboarding.aiCorrectionRounds + 1
                        }
                        // Further corrections are only asked for up to five rounds.
                        val canRetry = !response.complete && nextCorrectionRounds <= MAX_AI_CORRECTION_ROUNDS
                        // Reads the state current at completion rather than the snapshot taken
                        // when the request started.
                        state.copy(
                            profileOnboarding = state.profileOnboarding.copy(
                                isSending = false,
                                isComplete = response.complete,
                                draft = response.profile,
                                pendingAiQuestion = response.message.takeIf { canRetry },
                                aiCorrectionRounds = nextCorrectionRounds,
                                awaitingAiCorrection = canRetry,
                                messages = state.profileOnboarding.messages + ProfileOnboardingMessage(
                                    role = ProfileOnboardingMessageRole.ASSISTANT,
                                    text = response.message
                                ),
                                errorMessage = if (canRetry || response.complete) {
                                    null
                                } else {
                                    "پروفایل پس از چند تلاش هنوز کامل نشد؛ می\u200cتوانید از ابتدا دوباره شروع کنید."
                                }
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A thrown message is capped at 240 characters, and the fixed text is used
                        // when it is null.
                        it.copy(
                            profileOnboarding = it.profileOnboarding.copy(
                                isSending = false,
                                errorMessage = error.message?.take(240) ?: "تکمیل نهایی پروفایل انجام نشد."
                            )
                        )
                    }
                }
        }
    }

    fun confirmProfileOnboarding() {
        val state = _uiState.value
        val previous = state.profileOnboarding
        val draft = previous.draft
        val goal = draft.goal
        val experience = draft.experience
        val currentTrainingStatus = draft.currentTrainingStatus
        val gender = draft.gender
        val ageYears = draft.ageYears
        val heightCm = draft.heightCm
        val weightKg = draft.weightKg
        val sessionMinutes = draft.sessionDurationMinutes
        // Rejects the draft unless it is marked complete and every required field is set. The null
        // checks also let the values below be used as non-null. Equipment, target weight, body
        // fat, secondary goal and limitations are optional and pass through unchecked.
        if (
            !previous.isComplete ||
            goal == null ||
            experience == null ||
            currentTrainingStatus == null ||
            gender == null ||
            ageYears == null ||
            heightCm == null ||
            weightKg == null ||
            sessionMinutes == null ||
            draft.trainingDays.isEmpty() ||
            draft.displayName.isNullOrBlank()
        ) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        errorMessage = "پروفایل هنوز کامل نیست؛ لطفاً به پرسش‌های باقی‌مانده پاسخ دهید.",
                    ),
                )
            }
            return
        }
        // Any exception thrown while building the profile becomes a form error instead of a crash.
        // Nothing is saved on this path.
        val profile = runCatching {
            FitnessProfile(
                goal = goal,
                experience = experience,
                currentTrainingStatus = currentTrainingStatus,
                trainingDays = draft.trainingDays,
                equipment = draft.equipment,
                targetWeightKg = draft.targetWeightKg,
                optionalLimitations = draft.optionalLimitations,
                customEquipment = draft.customEquipment,
                displayName = draft.displayName.orEmpty().trim(),
                gender = gender,
                heightCm = heightCm,
                weightKg = weightKg,
                ageYears = ageYears,
                bodyFatPercentage = draft.bodyFatPercentage,
                sessionDurationMinutes = sessionMinutes,
                secondaryGoal = draft.secondaryGoal,
                structuredLimitations = draft.structuredLimitations,
            )
        }.getOrElse {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        errorMessage = "مقادیر پروفایل معتبر نیستند؛ لطفاً آن‌ها را اصلاح کنید.",
                    ),
                )
            }
            return
        }
        // Both stores are written before settings, so the saved quick profile always matches the
        // fields of the saved full profile.
        fitnessProfileStore.save(profile)
        quickProfileStore.save(
            QuickProfile(
                goal = profile.goal,
                experience = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment,
            ),
        )
        // The plan and nutrition offers are reset to PENDING and marked unshown, so the new
        // profile gets fresh startup offers. The dashboard tour is also reset, so it shows again
        // after onboarding.
        val nextSettings = state.settings.copy(
            welcomeCompleted = true,
            quickProfileCompleted = true,
            workoutPlanOfferState = PlanOfferState.PENDING,
            foodPlanOfferState = PlanOfferState.PENDING,
            firstRunLearnCompleted = false,
        )
        settingsStore.save(nextSettings)
        // Must use nextSettings rather than state.settings, so the offers are worked out from the
        // just-reset PENDING states.
        val startupOffers = startupPlanOffersFor(
            settings = nextSettings,
            program = state.program,
            weeklyFoodPlan = state.weeklyFoodPlan,
            fitnessProfile = profile,
        )
        // Goes to PLAN_OFFERS only when at least one startup offer exists, and to FIRST_RUN_LEARN
        // otherwise. The planner state is set up as a new-user setup that starts from its welcome
        // message.
        _uiState.update {
            it.copy(
                settings = nextSettings,
                fitnessProfile = profile,
                quickProfile = QuickProfile(
                    goal = profile.goal,
                    experience = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment,
                ),
                profileOnboarding = it.profileOnboarding.copy(errorMessage = null),
                startupPlanOffers = startupOffers,
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    isFirstRunSelection = true,
                    chatMessages = listOf(workoutPlannerWelcomeMessage()),
                ),
                foodPlanner = it.foodPlanner.copy(
                    errorMessage = null,
                    chatMessages = emptyList(),
                ),
                screen = if (startupOffers.isEmpty()) AppScreen.FIRST_RUN_LEARN else AppScreen.PLAN_OFFERS,
            )
        }
        // Runs only after local storage and UI state are both updated, so the sync sees the new
        // profile.
        syncAfterLocalChange()
    }

    /**
     * Clears any first-run budget offers so they do not linger when returning to the quick
     * profile.
     */
    fun backFromFirstRunLearn() {
        _uiState.update {
            it.copy(
                screen = AppScreen.QUICK_PROFILE,
            )
        }
    }

    /**
     * Saves only the quick profile. The full fitness profile in state and storage is left
     * unchanged.
     */
    fun saveQuickProfile(profile: QuickProfile) {
        quickProfileStore.save(profile)
        val originalSettings = _uiState.value.settings
        val nextSettings = originalSettings.copy(
            welcomeCompleted = true,
            quickProfileCompleted = true,
            firstRunLearnCompleted = false,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                quickProfile = profile,
                screen = AppScreen.FIRST_RUN_LEARN,
            )
        }
    }

    fun skipQuickProfile() {
        val nextSettings = _uiState.value.settings.copy(
            welcomeCompleted = true,
            quickProfileCompleted = true,
            firstRunLearnCompleted = false,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                screen = AppScreen.FIRST_RUN_LEARN,
            )
        }
    }

    /**
     * Marks the tour as seen before landing on TODAY, so the first-run flow does not show again.
     */
    fun finishFirstRunLearn() {
        val nextSettings = _uiState.value.settings.copy(
            firstRunLearnCompleted = true,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                screen = AppScreen.TODAY,
            )
        }
        syncAfterLocalChange()
    }

    fun openAssistantChat(focus: AssistantChatFocus = AssistantChatFocus.GENERAL) {
        // Chat requires a saved account session. Without one, the user is sent to account access
        // and nothing else changes.
        if (accountClient.getSavedSession() == null) {
            openAccountAccess()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.CHAT).copy(
                assistantChat = it.assistantChat.copy(
                    pendingImages = emptyList(),
                    errorMessage = null,
                    focus = focus,
                ),
            )
        }
        refreshHealthConnect()
        // The coach panel is refreshed only for accounts whose role is exactly "coach".
        if (_uiState.value.accountAuth.account?.role == "coach") refreshCoachPanel()
    }

    fun openAssistantChatWithExerciseVideo(images: List<String>, exerciseTitle: String) {
        // With no images there is nothing to review, so navigation and sending are both skipped.
        if (images.isEmpty()) return
        // Video review needs positive credit. Without it, the user goes to the shop before any
        // navigation or message.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.CHAT).copy(
                assistantChat = it.assistantChat.copy(
                    pendingImages = emptyList(),
                    errorMessage = null,
                    focus = AssistantChatFocus.WORKOUT,
                ),
            )
        }
        // The title is cut to 80 characters so a long exercise name cannot bloat the prompt.
        sendAssistantChatMessage(
            message = "این ویدئوی حرکت «${exerciseTitle.take(80)}» را فقط از نظر نشانه‌های قابل مشاهدهٔ اجرای تمرین بررسی کن.",
            images = images,
        )
    }

    fun openRoutine() {
        _uiState.update {
            navigateTo(it, AppScreen.ROUTINE)
        }
        refreshHealthConnect()
    }

    fun openWorkoutPlanner() {
        // The credit check comes before navigation, so the planner screen is never opened without
        // positive credit.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLANNER).copy(
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    isFirstRunSelection = false,
                    chatMessages = listOf(workoutPlannerWelcomeMessage()),
                ),
            )
        }
        // The account is refreshed only when a saved session exists, so signed-out users trigger
        // no request.
        if (accountClient.getSavedSession() != null) refreshAccountSession()
    }

    /**
     * Unlike openWorkoutPlanner, there is no credit check here, and the planner is flagged as
     * new-user setup.
     */
    fun openWorkoutPlannerFromFirstRun() {
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLANNER).copy(
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    isFirstRunSelection = true,
                    chatMessages = listOf(workoutPlannerWelcomeMessage()),
                ),
            )
        }
        if (accountClient.getSavedSession() != null) refreshAccountSession()
    }

    fun openWorkoutPlanChoice() {
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLAN_CHOICE)
        }
    }

    fun closeWorkoutPlanner() {
        goBack()
    }

    fun openMuscleExplorer() {
        _uiState.update {
            navigateTo(it, AppScreen.MUSCLE_EXPLORER)
        }
    }

    fun closeMuscleExplorer() {
        goBack()
    }

    fun openMore() {
        _uiState.update {
            navigateTo(it, AppScreen.MORE)
        }
    }

    fun closeMore() {
        goBack()
    }

    fun openMoveDetails(item: RoutineItem) {
        _uiState.update {
            navigateTo(it, AppScreen.MOVE_DETAILS).copy(
                moveDetails = item,
            )
        }
    }

    fun closeMoveDetails() {
        // Pops navigation and clears selectedMove in one update, so the details screen's item is
        // never left set after closing.
        _uiState.update { popNavigationState(it).copy(moveDetails = null) }
    }

    fun setFormRuleEnabled(exercise: ExerciseType, rule: FormRule, enabled: Boolean) {
        // A rule outside this exercise's catalog is ignored, so nothing is saved or changed for
        // it.
        if (rule !in FormRuleCatalog.rulesFor(exercise)) return
        val currentState = _uiState.value
        // This works on a copy, so the set held in the current state is never mutated.
        val currentDisabled = currentState.disabledFormRules[exercise].orEmpty().toMutableSet()
        if (enabled) currentDisabled.remove(rule) else currentDisabled.add(rule)
        settingsStore.saveDisabledFormRules(exercise, currentDisabled)
        val nextDisabledRules = currentState.disabledFormRules.toMutableMap().apply {
            // An exercise with no disabled rules is removed from the map, so the map only holds
            // exercises with at least one disabled rule.
            if (currentDisabled.isEmpty()) remove(exercise) else put(exercise, currentDisabled.toSet())
        }
        val enabledRules = FormRuleCatalog.rulesFor(exercise).filterNot(currentDisabled::contains).toSet()
        // Only a live counter for this same exercise gets the new rule set. A counter for another
        // exercise keeps its own rules.
        counter?.takeIf { it.exercise == exercise }?.updateEnabledFormRules(enabledRules)
        _uiState.update { state ->
            val workout = state.workout
            // Only a running workout on the same exercise drops alerts for rules that are now disabled.
            val nextWorkout = if (workout != null && workout.currentItem?.exercise == exercise) {
                val visibleAlerts = workout.formAlerts.filter { it.rule in enabledRules }
                workout.copy(
                    formAlerts = visibleAlerts,
                    formAlert = workout.formAlerts.firstOrNull { it.rule in enabledRules },
                    enabledFormRules = enabledRules
                )
            } else {
                workout
            }
            state.copy(
                workout = nextWorkout,
                disabledFormRules = nextDisabledRules
            )
        }
    }

    fun openAccount() {
        val accountTotal = openAiUsageStore.totalTokens
        val savedAccount = accountClient.getSavedSession()?.account
        _uiState.update { state ->
            navigateTo(state, AppScreen.ACCOUNT).copy(
                workout = null,
                summary = null,
                aiConsumedTokens = accountTotal,
                accountAuth = if (savedAccount == null) {
                    // Without a saved session the auth state goes back to its defaults, which also
                    // clears any earlier error.
                    AccountAuthUiState()
                } else {
                    state.accountAuth.copy(account = savedAccount)
                }
            )
        }
        if (savedAccount != null) refreshAccountSession()
    }

    fun openPublicProfile() {
        _uiState.update { state ->
            navigateTo(state, AppScreen.PUBLIC_PROFILE).copy(
                workout = null,
                summary = null
            )
        }
    }

    fun closePublicProfile() {
        goBack()
    }

    private fun refreshAccountForPrimaryTab() {
        val savedAccount = accountClient.getSavedSession()?.account
        _uiState.update { state ->
            state.copy(
                aiConsumedTokens = openAiUsageStore.totalTokens,
                accountAuth = if (savedAccount == null) {
                    AccountAuthUiState()
                } else {
                    state.accountAuth.copy(account = savedAccount)
                }
            )
        }
        if (savedAccount != null) refreshAccountSession()
    }

    fun closeAccount() {
        goBack()
    }

    fun openAccountAccess() {
        _uiState.update { state ->
            navigateTo(state, AppScreen.ACCOUNT_ACCESS).copy(
                accountAuth = state.accountAuth.copy(errorMessage = null)
            )
        }
    }

    fun closeAccountAccess() {
        val state = _uiState.value
        // When signed out with an empty back stack, this screen stays open.
        if (state.accountAuth.account == null && state.navigationStack.isEmpty()) return
        goBack()
    }

    fun openShop() {
        val savedAccount = accountClient.getSavedSession()?.account
        _uiState.update { state ->
            navigateTo(state, AppScreen.SHOP).copy(
                workout = null,
                summary = null,
                accountAuth = if (savedAccount == null) {
                    // Unlike the account screen, the shop keeps the current auth state when no
                    // session is saved.
                    state.accountAuth
                } else {
                    state.accountAuth.copy(account = savedAccount)
                }
            )
        }
        // The catalog and marketplace are loaded whether or not anyone is signed in.
        refreshBillingCatalog()
        refreshCoachMarketplace()
        if (savedAccount != null) refreshAccountSession()
    }

    fun openMessaging() {
        val savedAccount = accountClient.getSavedSession()?.account
        _uiState.update { state ->
            navigateTo(state, AppScreen.MESSAGING).copy(
                workout = null,
                summary = null,
                accountAuth = if (savedAccount == null) {
                    state.accountAuth
                } else {
                    state.accountAuth.copy(account = savedAccount)
                },
                messaging = state.messaging.copy(
                    selectedDirect = null,
                    selectedRoom = null,
                    errorMessage = null
                )
            )
        }
        if (savedAccount != null) refreshMessaging()
    }

    fun refreshMessaging() {
        // The loading flag is set before the request starts, so repeated calls while one is in
        // flight return here instead of starting a second fetch.
        if (_uiState.value.accountAuth.account == null || _uiState.value.messaging.isLoading) return
        _uiState.update { state ->
            state.copy(
                messaging = state.messaging.copy(
                    isLoading = true,
                    errorMessage = null
                )
            )
        }
        viewModelScope.launch {
            // Threads and rooms are fetched one after the other. If either call fails, both
            // results are discarded and only the error is shown.
            runCatching {
                val threads = accountClient.listDirectThreads()
                // The room search query is read when this call runs, not when refresh was
                // requested.
                val rooms = accountClient.listRooms(_uiState.value.messaging.roomSearchQuery)
                Pair(threads, rooms)
            }.onSuccess { (threads, rooms) ->
                _uiState.update { state ->
                    state.copy(messaging = state.messaging.copy(
                        directThreads = threads,
                        rooms = rooms,
                        isLoading = false,
                        errorMessage = null
                    ))
                }
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(messaging = state.messaging.copy(isLoading = false, errorMessage = messagingError(error)))
                }
            }
        }
    }

    fun updateMessagingUserSearchQuery(query: String) {
        // Long input is cut to 100 characters, so a 150-character paste keeps only its first 100.
        _uiState.update { state ->
            state.copy(messaging = state.messaging.copy(userSearchQuery = query.take(100)))
        }
    }

    fun searchMessagingUsers() {
        val state = _uiState.value
        // When signed out, searching does nothing and the state stays unchanged.
        if (state.accountAuth.account == null) return
        // The query is read at call time. Edits made while the request runs don't change it.
        val query = state.messaging.userSearchQuery
        viewModelScope.launch {
            runCatching { accountClient.searchMessageUsers(query = query) }
                .onSuccess { users ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                users = users,
                                errorMessage = null,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun openDirectConversation(userId: String) {
        // Only one thread detail loads at a time, and both open functions share this flag. It is
        // set synchronously below, before the launch, so a second tap made before the request
        // returns is dropped.
        if (_uiState.value.messaging.isDetailLoading) return
        // Old error and status messages are cleared up front so they don't stay next to the new
        // request.
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isDetailLoading = true,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.openDirectThread(userId = userId) }
                .onSuccess { thread ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedDirect = thread,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                isDetailLoading = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun openDirectConversationById(threadId: String) {
        // Shares the isDetailLoading guard with openDirectConversation, so opening by user and
        // opening by id can't race each other.
        if (_uiState.value.messaging.isDetailLoading) return
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isDetailLoading = true,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.getDirectThread(threadId = threadId) }
                .onSuccess { thread ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedDirect = thread,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                isDetailLoading = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun refreshDirectConversation() {
        val current = _uiState.value.messaging.selectedDirect ?: return
        // selectedDirect may hold no thread yet, and a refresh needs its id.
        val threadId = current.thread?.id ?: return
        if (_uiState.value.accountAuth.account == null) return
        viewModelScope.launch {
            // A failed refresh is ignored. No loading flag or error is set, and the thread already
            // shown stays as it was.
            runCatching { accountClient.getDirectThread(threadId = threadId) }
                .onSuccess { thread ->
                    _uiState.update { state ->
                        // Only apply the result if the same thread is still open.
                        if (state.messaging.selectedDirect?.thread?.id == threadId) {
                            state.copy(
                                messaging = state.messaging.copy(
                                    selectedDirect = thread,
                                ),
                            )
                        } else {
                            // The user closed or switched threads while the request ran, so the
                            // stale result is dropped.
                            state
                        }
                    }
                }
        }
    }

    fun closeDirectConversation() {
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    selectedDirect = null,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
    }

    fun sendDirectMessage(body: String) {
        // The thread is captured now, so the reply goes to the thread selected at send time even
        // if the selection changes mid-request.
        val activeThread = _uiState.value.messaging.selectedDirect ?: return
        // The flag is set before launching, so a repeated tap sees it and is ignored instead of
        // sending the body twice.
        if (_uiState.value.messaging.isSending) return
        _uiState.update { it.copy(messaging = it.messaging.copy(isSending = true, errorMessage = null)) }
        viewModelScope.launch {
            runCatching { accountClient.sendDirectMessage(activeThread.thread.id, body) }
                .onSuccess { thread ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedDirect = thread,
                                isSending = false,
                                notice = null,
                            ),
                        )
                    }
                    // Runs only after a successful send; failures skip it.
                    refreshMessaging()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                isSending = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun updateMessagingRoomSearchQuery(query: String) {
        _uiState.update {
            // Input is cut to 100 characters, so a 150-character paste keeps only the first 100.
            it.copy(messaging = it.messaging.copy(roomSearchQuery = query.take(100)))
        }
    }

    fun searchMessagingRooms() {
        // Without an account this does nothing and sets no error.
        if (_uiState.value.accountAuth.account == null) return
        // The query is read before launching, so later edits do not change this request.
        val query = _uiState.value.messaging.roomSearchQuery
        // Searches have no in-flight guard; when several overlap, whichever finishes last sets the
        // rooms.
        viewModelScope.launch {
            runCatching { accountClient.listRooms(query) }
                .onSuccess { rooms ->
                    _uiState.update {
                        it.copy(messaging = it.messaging.copy(rooms = rooms, errorMessage = null))
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(messaging = it.messaging.copy(errorMessage = messagingError(error)))
                    }
                }
        }
    }

    fun openRoom(roomId: String) {
        // Only one room load runs at a time; a second call while loading is dropped, even for a
        // different room id.
        if (_uiState.value.messaging.isDetailLoading) return
        _uiState.update {
            it.copy(
                messaging = it.messaging.copy(
                    isDetailLoading = true,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.getRoom(roomId) }
                .onSuccess { room ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = room,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                isDetailLoading = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun refreshRoom() {
        val roomId = _uiState.value.messaging.selectedRoom?.room?.id ?: return
        if (_uiState.value.accountAuth.account == null) return
        // A failed fetch leaves the state unchanged and shows no error.
        viewModelScope.launch {
            runCatching { accountClient.getRoom(roomId) }.onSuccess { detail ->
                _uiState.update { current ->
                    // Only apply the result if the same room is still selected.
                    if (current.messaging.selectedRoom?.room?.id == roomId) {
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedRoom = detail,
                            ),
                        )
                    } else {
                        current
                    }
                }
            }
        }
    }

    /**
     * Error and notice are cleared too, so messages from this room don't carry over to the next
     * one.
     */
    fun closeRoom() {
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    selectedRoom = null,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
    }

    fun createRoom(name: String, description: String) {
        // isSending is set before the launch, so a repeated tap before the request finishes
        // returns here instead of creating a second room. Both outcomes clear it again.
        if (_uiState.value.messaging.isSending) return
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isSending = true,
                    errorMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.createRoom(name, description) }.onSuccess { detail ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            selectedRoom = detail,
                            isSending = false,
                            notice = "اتاق ساخته شد.",
                        ),
                    )
                }
                // The created room is selected first, then the wider messaging state is refreshed.
                refreshMessaging()
            }.onFailure { error ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            isSending = false,
                            errorMessage = messagingError(error),
                        ),
                    )
                }
            }
        }
    }

    fun requestRoomJoin() {
        // The room is captured now, and the response replaces selectedRoom whatever is selected
        // when it arrives.
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.requestRoomJoin(room.room.id) }.onSuccess { detail ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            selectedRoom = detail,
                            notice = "درخواست عضویت ارسال شد.",
                        ),
                    )
                }
                refreshMessaging()
            }.onFailure { error ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            errorMessage = messagingError(error),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Member and message actions work on the selected room's id. On success the returned detail
     * replaces selectedRoom, and any thrown error becomes text in messaging.error instead of escaping
     * the coroutine.
     */
    fun inviteRoomMember(userId: String) {
        // With no room selected the action does nothing and shows no error.
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.inviteRoomMember(room.room.id, userId) }
                .onSuccess { detail ->
                    _uiState.update {
                        // update re-runs its lambda until its compare-and-set succeeds, so results
                        // from concurrent requests each apply to the latest state without
                        // overwriting one another's fields.
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = "دعوت‌نامه ارسال شد.",
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun decideRoomMember(userId: String, decision: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.decideRoomMember(room.room.id, userId, decision) }
                .onSuccess { detail ->
                    _uiState.update {
                        // A decision clears any earlier notice, so one left by an invite or kick
                        // doesn't linger.
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = null,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun kickRoomMember(userId: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.kickRoomMember(room.room.id, userId) }
                .onSuccess { detail ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = "کاربر از اتاق خارج شد.",
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun sendRoomMessage(body: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        // Only one message is sent at a time.
        if (_uiState.value.messaging.isSending) return
        // isSending is set before launching, so a second call made before the request finishes
        // returns at the guard above. Both outcomes reset it to false; otherwise sending would
        // stay blocked.
        _uiState.update {
            it.copy(
                messaging = it.messaging.copy(
                    isSending = true,
                    errorMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.sendRoomMessage(room.room.id, body) }
                .onSuccess { detail ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                isSending = false,
                                notice = null,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                isSending = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    /**
     * Only TorvaLiaAccountException messages reach the user; any other error, or a null message,
     * shows the fixed fallback text.
     */
    private fun messagingError(error: Throwable): String {
        return (error as? TorvaLiaAccountException)?.message
            ?: "ارتباط با پیام‌ها برقرار نشد."
    }

    fun refreshBillingCatalog() {
        // The flag is set synchronously before launching, so a second call made before the fetch
        // finishes returns here instead of starting a parallel request.
        if (_uiState.value.accountAuth.isBillingRefreshing) return
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isBillingRefreshing = true, billingError = null)) }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicBilling() }
                .onSuccess { billing ->
                    val fetchedAt = System.currentTimeMillis()
                    // The store is written before the state update with the same fetchedAt, so the
                    // saved copy and the shown timestamp match.
                    shopCatalogStore.saveBilling(billing, fetchedAt)
                    _uiState.update {
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                billing = billing,
                                billingLastSyncedAt = fetchedAt,
                                billingIsStale = false,
                                isBillingRefreshing = false,
                                billingError = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    // The stored prices stay visible when the fetch fails.
                    _uiState.update {
                        // The billing itself is not touched here, so whatever is already in state
                        // stays on screen; only the source flag, the spinner and the error change.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                billingIsStale = true,
                                isBillingRefreshing = false,
                                billingError = (error as? TorvaLiaAccountException)?.message
                                    ?: "قیمت‌های جدید از اینترنت دریافت نشد؛ مبلغ‌های ذخیره‌شده نمایش داده می‌شوند."
                            )
                        )
                    }
                }
        }
    }

    fun closeShop() = goBack()

    fun refreshAccountStatus() {
        // Without a saved session there is nothing to refresh, so this returns silently.
        if (accountClient.getSavedSession() == null) return
        refreshAccountSession()
    }

    fun refreshCoachMarketplace() {
        if (_uiState.value.coachMarketplace.isLoading) return
        _uiState.update { it.copy(coachMarketplace = it.coachMarketplace.copy(isLoading = true, errorMessage = null)) }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicCoaches() }
                .onSuccess { coaches ->
                    val fetchedAt = System.currentTimeMillis()
                    shopCatalogStore.saveCoaches(coaches, fetchedAt)
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                coaches = coaches,
                                isLoading = false,
                                lastSyncedAt = fetchedAt,
                                isStale = false,
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // The coach list keeps its previous contents; only the flags and error
                        // change.
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isStale = true,
                                isLoading = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message
                                    ?: "فهرست مربیان دریافت نشد."
                            )
                        )
                    }
                }
        }
    }

    fun openCoachMarketplaceProfile(coachId: String) {
        // Only one profile load runs at a time; opening another coach while one is loading is
        // dropped, not queued.
        if (_uiState.value.coachMarketplace.isProfileLoading) return
        _uiState.update {
            // The notice is cleared too, so an old message doesn't sit beside the new profile.
            it.copy(coachMarketplace = it.coachMarketplace.copy(isProfileLoading = true, errorMessage = null, notice = null))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicCoach(coachId) }
                .onSuccess { coach ->
                    shopCatalogStore.saveCoachDetail(coach)
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                selectedCoach = coach,
                                selectedCoachIsStale = false,
                                isProfileLoading = false
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Fall back to the stored profile, then to the one already on screen.
                        val cachedCoach = shopCatalogStore.coachDetail(coachId) ?: it.coachMarketplace.selectedCoach
                        // Both isFromCache and isProfileFromCache are set; selectedCoach can still
                        // be null when neither the store nor the screen holds a coach.
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                selectedCoach = cachedCoach,
                                isStale = true,
                                selectedCoachIsStale = true,
                                isProfileLoading = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message
                                    ?: "صفحه مربی از اینترنت دریافت نشد؛ آخرین نسخه ذخیره‌شده نمایش داده می‌شود."
                            )
                        )
                    }
                }
        }
    }

    fun updateCoachSearchQuery(query: String) {
        _uiState.update {
            it.copy(coachMarketplace = it.coachMarketplace.copy(searchQuery = query))
        }
    }

    fun closeCoachMarketplaceProfile() {
        // Closing clears the detail, any pending detail load flag, and both messages, so reopening
        // starts from a blank profile.
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    selectedCoach = null,
                    isProfileLoading = false,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
    }

    fun chooseMarketplaceCoach(coachId: String) {
        // isSubmitting is shared with submitCoachReview, so while either request is in flight,
        // further choose or review taps are dropped rather than queued.
        if (_uiState.value.coachMarketplace.isSubmitting) return
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.chooseCoach(coachId) }
                .onSuccess { account ->
                    _uiState.update {
                        it.copy(
                            accountAuth = it.accountAuth.copy(account = account),
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                notice = "مربی انتخاب شد. از این پس برنامه‌های این مربی برای حساب شما قابل دریافت است.",
                            ),
                        )
                    }
                    // After a successful choice, the list is reloaded and the same coach's profile
                    // is reopened.
                    refreshCoachMarketplace()
                    openCoachMarketplaceProfile(coachId)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message ?: "انتخاب مربی انجام نشد.",
                            ),
                        )
                    }
                }
        }
    }

    fun submitCoachReview(
        coachId: String,
        rating: Int,
        title: String,
        body: String,
    ) {
        // Uses the same isSubmitting guard as chooseMarketplaceCoach, so only one of the two
        // requests runs at a time.
        if (_uiState.value.coachMarketplace.isSubmitting) return
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.submitCoachReview(coachId, rating, title, body) }
                .onSuccess { detail ->
                    shopCatalogStore.saveCoachDetail(detail)
                    val now = System.currentTimeMillis()
                    // Only the entry whose id matches the returned coach is replaced, so the list
                    // keeps its length and order; an empty list stays empty.
                    val updatedCoaches = _uiState.value.coachMarketplace.coaches.map { coach ->
                        if (coach.id == detail.coach.id) detail.coach else coach
                    }
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                coaches = updatedCoaches,
                                selectedCoach = detail,
                                lastSyncedAt = if (updatedCoaches.isNotEmpty()) now else it.coachMarketplace.lastSyncedAt,
                                isProfileLoading = false,
                                isSubmitting = false,
                                notice = "نظر تأییدشده شما در صفحه عمومی مربی ثبت شد.",
                            ),
                        )
                    }
                    // An empty list is not written to the store.
                    if (updatedCoaches.isNotEmpty()) {
                        shopCatalogStore.saveCoaches(updatedCoaches, now)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message ?: "ثبت نظر انجام نشد.",
                            ),
                        )
                    }
                }
        }
    }

    fun registerAccount(
        displayName: String,
        phone: String,
        password: String,
        role: String,
        coachCode: String,
    ) {
        // The role is checked before any request; an unrecognised role only sets the auth message
        // and returns without calling the client.
        val normalizedRole = normalizeRegistrationRole(role)
        if (normalizedRole == null) {
            _uiState.update {
                it.copy(
                    accountAuth = it.accountAuth.copy(
                        errorMessage = "نوع حساب باید ورزشکار یا مربی باشد.",
                    ),
                )
            }
            return
        }
        submitAccountAction(isRegistration = true) {
            accountClient.register(
                displayName,
                phone,
                password,
                normalizedRole,
                coachCode,
            )
        }
    }

    fun loginAccount(phone: String, password: String) {
        submitAccountAction {
            accountClient.login(phone, password)
        }
    }

    fun createGymAthlete(phone: String, displayName: String) {
        val account = _uiState.value.accountAuth.account
        val creation = _uiState.value.accountAuth.gymAthleteCreation
        // Only gym accounts may create athlete accounts, one request at a time.
        if (account?.role != "gym" || creation.isWorking || phone.isBlank() || displayName.isBlank()) return
        // Setting isWorking before launching makes a second tap, checked synchronously above,
        // return early instead of sending a duplicate request.
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    gymAthleteCreation = creation.copy(isWorking = true, message = null, errorMessage = null),
                ),
            )
        }
        viewModelScope.launch {
            runCatching {
                accountClient.createAthleteForGym(phone, displayName)
            }.onSuccess { result ->
                _uiState.update {
                    // A fresh GymAthleteCreationUiState replaces the old one, so any field not
                    // passed here returns to its default.
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            gymAthleteCreation = GymAthleteCreationUiState(
                                message = "حساب ${result.athlete.phone} ساخته شد. ورزشکار باید از فراموشی رمز برای ساخت رمز استفاده کند.",
                            ),
                        ),
                    )
                }
            }.onFailure {
                // Only TorvaLiaAccountException messages reach the user; any other failure shows
                // the generic text.
                _uiState.update { current ->
                    current.copy(
                        accountAuth = current.accountAuth.copy(
                            gymAthleteCreation = GymAthleteCreationUiState(
                                errorMessage = (it as? TorvaLiaAccountException)?.message ?: "ساخت حساب ورزشکار انجام نشد.",
                            ),
                        ),
                    )
                }
            }
        }
    }

    fun requestPasswordReset(phone: String) {
        // This guard uses the shared accountAuth.isWorking flag, not gymAthleteCreation.isWorking,
        // so an athlete creation in progress does not block a reset request.
        if (_uiState.value.accountAuth.isWorking) return
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    isWorking = true,
                    errorMessage = null,
                    passwordResetMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching {
                accountClient.requestPasswordReset(phone)
            }.onSuccess { result ->
                _uiState.update {
                    // The trimmed phone is stored with the challenge id, and
                    // passwordResetComplete is cleared so a new challenge starts unfinished. The
                    // message reads the same whether or not the account exists.
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            passwordResetChallengeId = result.challengeId,
                            passwordResetPhone = phone.trim(),
                            passwordResetComplete = false,
                            passwordResetMessage = "اگر حسابی با این شماره وجود داشته باشد، کد تأیید ارسال شد.",
                        ),
                    )
                }
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            errorMessage = (throwable as? TorvaLiaAccountException)?.message ?: "ارسال کد بازیابی انجام نشد.",
                        ),
                    )
                }
            }
        }
    }

    fun clearAccountError() = _uiState.update { it.copy(accountAuth = it.accountAuth.copy(errorMessage = null)) }

    fun onAppForeground() {
        // The model download is only scheduled while offline AI is enabled; foreground and
        // regained connectivity both re-check it.
        if (_uiState.value.settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled()
        // Passes whether an automatic sync was queued earlier.
        requestAutomaticSync(automaticSyncQueued)
    }

    fun onInternetAvailable() {
        if (_uiState.value.settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled()
        requestAutomaticSync(automaticSyncQueued)
    }

    fun confirmPasswordReset(phone: String, challengeId: String, code: String, newPassword: String) {
        // A second call while an account request runs is ignored, so only one auth operation is in
        // flight; the flag is cleared in both result branches.
        if (_uiState.value.accountAuth.isWorking) return
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorMessage = null)) }
        viewModelScope.launch {
            // Only TorvaLiaAccountException messages reach the user; any other failure shows the
            // fixed fallback text.
            runCatching { accountClient.confirmPasswordReset(phone, challengeId, code, newPassword) }
                .onSuccess { _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = false, passwordResetChallengeId = null, passwordResetComplete = true, passwordResetMessage = "رمز عبور با موفقیت تغییر کرد. اکنون می\u200cتوانید وارد شوید.")) } }
                .onFailure { error -> _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = false, errorMessage = (error as? TorvaLiaAccountException)?.message ?: "کد بازیابی معتبر نیست.")) } }
        }
    }

    /**
     * Resets every password-reset field, so the flow starts over from the first step.
     */
    fun clearPasswordReset() = _uiState.update { it.copy(accountAuth = it.accountAuth.copy(errorMessage = null, passwordResetChallengeId = null, passwordResetPhone = null, passwordResetComplete = false, passwordResetMessage = null)) }

    fun syncAccountData() = startAccountSync(automatic = false)

    fun logoutAccount() {
        if (_uiState.value.accountAuth.isWorking) return
        // Drops any pending delayed sync and the queued flag so no automatic sync starts after
        // sign-out.
        automaticSyncDelayJob?.cancel()
        automaticSyncDelayJob = null
        automaticSyncQueued = false
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorMessage = null)) }
        viewModelScope.launch {
            accountClient.logout()
            // Back to the sign-in screen with all account-bound state reset.
            _uiState.update {
                it.copy(
                    screen = AppScreen.ACCOUNT_ACCESS,
                    personalHealth = PersonalHealthLog(),
                    accountAuth = AccountAuthUiState(),
                    coachPanel = CoachPanelUiState()
                )
            }
            // With no session saved, each AI section's flag is cleared while its other fields are kept.
            refreshAiConfiguration()
        }
    }

    fun deleteOwnAccount(password: String) {
        // A blank password returns without setting an error.
        if (_uiState.value.accountAuth.isWorking || password.isBlank()) return
        // Running and pending syncs are stopped before deletion so none runs against the account
        // being removed.
        accountSyncJob?.cancel()
        automaticSyncDelayJob?.cancel()
        automaticSyncQueued = false
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorMessage = null)) }
        viewModelScope.launch {
            runCatching { accountClient.deleteOwnAccount(password) }
                .onSuccess { clearAllLocalData() }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            errorMessage = (error as? TorvaLiaAccountException)?.message ?: "حذف کامل حساب انجام نشد."
                        ))
                    }
                }
        }
    }

    fun startRewardedAd() {
        val accountState = _uiState.value.accountAuth
        // Starting needs a signed-in account and no start or completion in flight, which stops
        // duplicate requests.
        if (accountState.account == null || accountState.rewardedAd.isStarting || accountState.rewardedAd.isCompleting) return
        _uiState.update {
            // Replacing the whole ad state discards any earlier offer and message.
            it.copy(
                accountAuth = it.accountAuth.copy(
                    rewardedAd = RewardedAdUiState(isStarting = true)
                )
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.startRewardedAd() }
                .onSuccess { offer ->
                    _uiState.update {
                        it.copy(accountAuth = it.accountAuth.copy(rewardedAd = RewardedAdUiState(offer = offer)))
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Only TorvaLiaAccountException messages reach the user; any other error
                        // shows the fixed fallback text.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                rewardedAd = RewardedAdUiState(message = (error as? TorvaLiaAccountException)?.message ?: "تبلیغ آماده نشد.")
                            )
                        )
                    }
                }
        }
    }

    fun completeRewardedAd() {
        val accountState = _uiState.value.accountAuth
        val offer = accountState.rewardedAd.offer ?: return
        // An offer without a rewardId cannot be completed.
        val rewardId = offer.rewardId ?: return
        if (accountState.rewardedAd.isCompleting) return
        _uiState.update {
            // The offer is kept while completing, so a failed attempt still has its rewardId.
            it.copy(
                accountAuth = it.accountAuth.copy(
                    rewardedAd = it.accountAuth.rewardedAd.copy(isCompleting = true, message = null)
                )
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.completeRewardedAd(rewardId) }
                .onSuccess { result ->
                    _uiState.update {
                        // On success the server's account replaces the local one and the offer is
                        // dropped, so the same rewardId cannot be completed twice from this state.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                account = result.account,
                                rewardedAd = RewardedAdUiState(
                                    message = "${formatRials(result.reward.amountRials)} ریال اعتبار اضافه شد."
                                )
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the offer and its rewardId are kept, so the user can retry
                        // completion.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                rewardedAd = it.accountAuth.rewardedAd.copy(
                                    isCompleting = false,
                                    message = (error as? TorvaLiaAccountException)?.message ?: "ثبت تماشای تبلیغ انجام نشد."
                                )
                            )
                        )
                    }
                }
        }
    }

    fun deleteRemoteAccountData() {
        if (accountClient.getSavedSession() == null) {
            _uiState.update { it.copy(accountAuth = it.accountAuth.copy(syncMessage = "برای حذف داده‌های سرور ابتدا وارد حساب شوید.")) }
            return
        }
        // Deleting is refused while a sync runs; the user must retry afterwards.
        if (_uiState.value.accountAuth.isSyncing) {
            _uiState.update { it.copy(accountAuth = it.accountAuth.copy(syncMessage = "همگام‌سازی در حال انجام است؛ پس از پایان دوباره حذف داده‌های سرور را بزنید.")) }
            return
        }
        viewModelScope.launch {
            // runCatching turns every failure into the same generic message.
            val result = runCatching { accountClient.deleteSyncedData() }
            _uiState.update {
                it.copy(
                    accountAuth = it.accountAuth.copy(syncMessage = if (result.isSuccess)
                        "داده‌های همگام‌شده، عکس‌ها و تاریخچه هوشمند از سرور حذف شدند؛ نسخه محلی گوشی باقی است."
                    else
                        "حذف داده‌های سرور انجام نشد؛ اتصال اینترنت و ورود حساب را بررسی کنید.")
                )
            }
        }
    }

    private fun startAccountSync(automatic: Boolean) {
        if (accountClient.getSavedSession() == null) {
            return
        }
        // While a sync runs, a manual request is discarded, but an automatic one is remembered and
        // replayed when the running sync finishes.
        if (_uiState.value.accountAuth.isSyncing) {
            if (automatic) automaticSyncQueued = true
            return
        }


        // The flag is set before launching so that calls made before the coroutine starts see a
        // sync in progress.
        _uiState.update { state ->
            state.copy(
                accountAuth = state.accountAuth.copy(
                    isSyncing = true,
                    syncMessage = null
                )
            )
        }
        accountSyncJob = viewModelScope.launch {
            runCatching {
                // Only a manual sync asks the payload to restore data after a remote delete.
                val restoreAfterRemoteDelete = !automatic
                val payload = createAccountSyncPayload(
                    _uiState.value,
                    restoreAfterRemoteDelete = restoreAfterRemoteDelete
                )
                accountClient.syncWorkoutData(payload)
            }.onSuccess { response ->
                val workoutCount = response.optInt("workoutCount", 0)
                val weightCount = response.optInt("weightCount", 0)
                val measurementCount = response.optInt("measurementCount", 0)
                val photoCount = response.optInt("photoUploadCount", 0)
                refreshAssignedCoachRoutine()
                val prefix = if (automatic) "همگام‌سازی خودکار انجام شد" else "همگام‌سازی انجام شد"
                _uiState.update { state ->
                    state.copy(
                        accountAuth = state.accountAuth.copy(
                            isSyncing = false,
                            syncMessage = "$prefix: $workoutCount تمرین، $weightCount وزن، $measurementCount اندازه‌گیری و $photoCount عکس."
                        )
                    )
                }
            }.onFailure { error ->
                val message = if (automatic) {
                    when ((error as? TorvaLiaAccountException)?.httpStatus) {
                        // A 409 message is shown even for automatic syncs. Other failures get a
                        // generic retry notice.
                        409 -> (error as? TorvaLiaAccountException)?.message ?: "همگام‌سازی انجام نشد."
                        else -> "همگام‌سازی خودکار فعلاً انجام نشد؛ با اتصال بعدی دوباره تلاش می‌شود."
                    }
                } else {
                    ((error as? TorvaLiaAccountException)?.message ?: "همگام‌سازی انجام نشد.")
                }
                _uiState.update { state ->
                    state.copy(accountAuth = state.accountAuth.copy(isSyncing = false, syncMessage = message))
                }
                if (automatic) {
                    // An unauthorized response is not retried automatically.
                    if ((error as? TorvaLiaAccountException)?.httpStatus != 401) {
                        scheduleAutomaticSyncRetry()
                    }
                }
            }
            accountSyncJob = null
            // A request that arrived during the sync runs now with force, skipping the debounce,
            // so it is never dropped.
            if (automaticSyncQueued) {
                automaticSyncQueued = false
                requestAutomaticSync(force = true)
            }
        }
    }

    private fun syncAfterLocalChange(force: Boolean = false) {
        if (!_uiState.value.settings.cloudSyncEnabled) return
        // The outbox is filled only when the saved session has an account id. The sync request is
        // made either way.
        accountClient.getSavedSession()?.account?.id?.let { accountId ->
            enqueueSyncSnapshot(accountId, _uiState.value)
        }
        // The flag is set first so the change stays pending if the request below returns early. It
        // is cleared only when a sync actually starts.
        automaticSyncQueued = true
        requestAutomaticSync(force = force)
    }

    internal fun requestAutomaticSync(force: Boolean = false) {
        if (!_uiState.value.settings.cloudSyncEnabled || accountClient.getSavedSession() == null || !accountClient.isServiceConfigured) return
        if (_uiState.value.accountAuth.isSyncing) {
            automaticSyncQueued = true
            return
        }
        // Offline, the request is only marked pending. It runs on the next request call, not on a
        // timer.
        if (!hasInternetConnection()) {
            automaticSyncQueued = true
            return
        }
        val now = System.currentTimeMillis()
        // Debounce: a non-forced request within 30 s of the last start is deferred by the
        // remaining time. Example: last start at 10 000 ms, now 25 000 ms, so the retry is
        // scheduled 15 000 ms later.
        if (!force && now - lastAutomaticSyncStartedAtMs < AUTOMATIC_SYNC_DEBOUNCE_MS) {
            automaticSyncQueued = true
            scheduleAutomaticSyncRetry(
                AUTOMATIC_SYNC_DEBOUNCE_MS - (now - lastAutomaticSyncStartedAtMs)
            )
            return
        }
        // A sync starting now makes any pending delayed retry redundant.
        automaticSyncDelayJob?.cancel()
        automaticSyncDelayJob = null
        automaticSyncQueued = false
        lastAutomaticSyncStartedAtMs = now
        startAccountSync(automatic = true)
    }

    private fun scheduleAutomaticSyncRetry(delayMs: Long = AUTOMATIC_SYNC_RETRY_MS) {
        // Only one pending retry exists at a time. While it is active, later calls are ignored,
        // even with a different delay.
        if (automaticSyncDelayJob?.isActive == true) return
        automaticSyncDelayJob = viewModelScope.launch {
            runAutomaticSyncRetry(
                delayMs = delayMs,
            )
        }
    }

    private fun hasInternetConnection(): Boolean {
        val connectivity = getApplication<Application>()
            .getSystemService(ConnectivityManager::class.java) ?: return false
        val network = connectivity.activeNetwork ?: return false
        val capabilities = connectivity.getNetworkCapabilities(network) ?: return false
        // Only the internet capability is checked. A missing service, network or capabilities
        // counts as offline.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private suspend fun createAccountSyncPayload(
        state: GymUiState,
        restoreAfterRemoteDelete: Boolean = false,
    ): JSONObject {
        // Building the payload runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            buildAccountSyncPayload(
                state = state,
                restoreAfterRemoteDelete = restoreAfterRemoteDelete,
            )
        }
    }

    private fun enqueueSyncSnapshot(ownerId: String, state: GymUiState) {
        val updatedAtMs = System.currentTimeMillis()
        // Every item of each enabled category is enqueued, not only changed ones. All entries
        // share one timestamp and are marked not deleted.
        val entries = buildList {
            if (CloudSyncCategory.WORKOUTS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.history.map {
                    SyncOutboxEntry(CloudSyncCategory.WORKOUTS.stableId, it.id, false, updatedAtMs)
                })
            }
            if (CloudSyncCategory.WELLNESS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.journal.bodyWeightEntries.map {
                    SyncOutboxEntry(CloudSyncCategory.WELLNESS.stableId, it.id, false, updatedAtMs)
                })
                addAll(state.journal.measurementEntries.map {
                    SyncOutboxEntry(CloudSyncCategory.WELLNESS.stableId, it.id, false, updatedAtMs)
                })
            }
            if (CloudSyncCategory.PROGRESS_PHOTOS.stableId in state.settings.cloudSyncCategories) {
                addAll(state.journal.progressPhotos.map {
                    SyncOutboxEntry(CloudSyncCategory.PROGRESS_PHOTOS.stableId, it.id, false, updatedAtMs)
                })
            }
        }
        syncOutboxStore.enqueue(ownerId, entries)
    }

    /**
     * Seeds two weeks of sample records, merges them with the existing journal and
     * food and water log, and then syncs or marks the sync as pending when signed out.
     */
    fun seedDemoData() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            // Every merge below builds on this snapshot, not on state read later.
            val state = _uiState.value
            val dayMs = 86_400_000L
            val days = 14
            val hourMs = 3_600_000L

            // One history entry per day for the last 14 days. Index runs the other way from
            // daysAgo, so the oldest day (daysAgo 14) gets index 0 and yesterday gets index 13,
            // and the numbers grow toward the present.
            val demoHistory = (1..days).map { daysAgo ->
                val index = days - daysAgo
                // Days are fixed 24-hour offsets from the current instant, not calendar days. Each
                // sample keeps the current time of day and ignores clock changes.
                val completedAt = now - daysAgo * dayMs
                // Duration is index + 32 minutes, so 32 minutes on the oldest day and 45 minutes
                // yesterday.
                val startedAt = completedAt - (index + 32L) * 60_000L
                // Variation cycles 0..5, so baseReps is 8..13 and the squat target is 10..15.
                // Squats always finish two reps short of target. The load runs from 18.0 kg on the
                // oldest day to 31.0 kg yesterday.
                val variation = index % 6
                val baseReps = variation + 8
                val squat = LoggedSet(
                    exerciseId = ExerciseType.SQUAT.stableId,
                    exerciseTitle = ExerciseType.SQUAT.title,
                    setNumber = 1,
                    plannedReps = variation + 10,
                    completedReps = baseReps,
                    weightKg = index + 18.0,
                    loadEquipment = LoadEquipment.DUMBBELL,
                    loadScope = LoadScope.TOTAL,
                    rir = 2,
                    restAfterSeconds = 75,
                    completedAtEpochMs = completedAt,
                )
                // Push-ups target baseReps and complete one fewer on odd indexes, so index 3
                // targets 11 and completes 10.
                val pushUp = LoggedSet(
                    exerciseId = ExerciseType.PUSH_UP.stableId,
                    exerciseTitle = ExerciseType.PUSH_UP.title,
                    setNumber = 2,
                    plannedReps = baseReps,
                    completedReps = baseReps - index % 2,
                    rir = 1,
                    restAfterSeconds = 60,
                    completedAtEpochMs = completedAt,
                )
                // Days cycle through WorkoutDay.entries by index. Indexes 0, 5 and 10 are marked
                // incomplete, and formCueCount cycles 0..3.
                WorkoutHistoryEntry(
                    workoutDay = WorkoutDay.entries[index % WorkoutDay.entries.size],
                    startedAtEpochMs = startedAt,
                    completedAtEpochMs = completedAt,
                    durationMs = completedAt - startedAt,
                    totalCameraCountedReps = squat.completedReps + pushUp.completedReps,
                    sets = listOf(squat, pushUp),
                    isCompleted = index % 5 != 0,
                    formCueCount = index % 4,
                )
            }

            // Weights fall on daysAgo 1, 3, ..., 13, giving seven entries. Here mapIndexed counts
            // from the newest entry, so yesterday is 82.0 kg and daysAgo 13 (index 6) is 82.0 - 6
            // * 0.35 = 79.9 kg.
            val demoWeights = (1..days step 2).mapIndexed { index, daysAgo ->
                BodyWeightEntry(
                    measuredAtEpochMs = now - daysAgo * dayMs,
                    weightKg = 82.0 - index * 0.35,
                    note = "\u062b\u0628\u062a \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0634\u0645\u0627\u0631\u0647 ${index + 1}",
                )
            }

            // Measurements fall on daysAgo 1, 4, 7, 10 and 13, giving five entries with offset
            // 0..4 from newest to oldest. Waist goes from 94.0 to 94.0 - 0.55 * 4 = 91.8 cm.
            val demoMeasurements = (1..days step 3).mapIndexed { index, daysAgo ->
                val offset = index.toDouble()
                BodyMeasurementEntry(
                    measuredAtEpochMs = now - daysAgo * dayMs,
                    values = listOf(
                        BodyMeasurementValue(BodyMeasurementType.CHEST, 101.0 - 0.25 * offset),
                        BodyMeasurementValue(BodyMeasurementType.WAIST, 94.0 - 0.55 * offset),
                        BodyMeasurementValue(BodyMeasurementType.HIPS, 104.0 - offset * 0.2),
                    ),
                    note = "\u0627\u0646\u062f\u0627\u0632\u0647\u200c\u06af\u06cc\u0631\u06cc \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Index 0 is yesterday here, unlike the history list. Calories go from 2000 yesterday
            // to 2000 + 13 * 15 = 2195 on the oldest day, each logged 12 hours after that day's
            // offset.
            val demoNutrition = (1..days).mapIndexed { index, daysAgo ->
                NutritionEntry(
                    loggedAtEpochMs = now - daysAgo * dayMs + 12 * hourMs,
                    caloriesKcal = index * 15 + 2000,
                    proteinGrams = index + 120.0,
                    carbohydratesGrams = index * 2 + 210.0,
                    fatGrams = 65.0,
                    note = "\u062b\u0628\u062a \u062a\u063a\u0630\u06cc\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Activity cycles through CardioActivity.entries by index. The distance `when` lists
            // every activity, so a new activity needs a branch there. Only the treadmill and
            // outdoor run get a speed.
            val demoCardio = (1..days).mapIndexed { index, daysAgo ->
                val activity = CardioActivity.entries[index % CardioActivity.entries.size]
                val distanceKm = when (activity) {
                    CardioActivity.TREADMILL -> index * 0.08 + 3.8
                    CardioActivity.BICYCLE -> index * 0.3 + 10.0
                    CardioActivity.OUTDOOR_RUN -> index * 0.12 + 4.5
                    CardioActivity.DANCE -> null
                }
                val speedKph = when (activity) {
                    CardioActivity.TREADMILL -> index * 0.1 + 8.2
                    CardioActivity.OUTDOOR_RUN -> index * 0.12 + 8.8
                    else -> null
                }
                // Incline (2.0..5.0) is set only for the treadmill and resistance (5..9) only for
                // the bicycle. Every other activity leaves both null.
                val inclinePercent = if (activity == CardioActivity.TREADMILL) index % 4 + 2.0 else null
                val resistanceLevel = if (activity == CardioActivity.BICYCLE) index % 5 + 5 else null
                // Duration is (index % 5) * 5 + 24, so 24..44 minutes. Index 3 gives 39.
                CardioEntry(
                    loggedAtEpochMs = now - daysAgo * dayMs + 17 * hourMs,
                    activity = activity,
                    durationMinutes = index % 5 * 5 + 24,
                    distanceKm = distanceKm,
                    speedKmh = speedKph,
                    inclinePercent = inclinePercent,
                    resistanceLevel = resistanceLevel,
                    caloriesKcal = index * 12 + 210,
                    note = "\u06a9\u0627\u0631\u062f\u06cc\u0648\u06cc \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                )
            }

            // Three meals per day at +8, +13 and +19 hours, giving 42 entries. As with history,
            // the oldest day has index 0. The name carries daysAgo, so the same label moves to a
            // different date on a later run.
            val demoFood = (1..days).flatMap { daysAgo ->
                val index = days - daysAgo
                val dayStart = now - daysAgo * dayMs
                val offset = index.toDouble()
                listOf(
                    FoodLogEntry(
                        loggedAtEpochMs = dayStart + 8 * hourMs,
                        name = "\u0635\u0628\u062d\u0627\u0646\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        serving = "\u06cc\u06a9 \u06a9\u0627\u0633\u0647",
                        caloriesKcal = index * 5 + 420,
                        proteinGrams = offset * 0.3 + 25.0,
                        carbohydratesGrams = 52.0,
                        fatGrams = 12.0,
                        fiberGrams = 7.0,
                        sugarGrams = 9.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                    FoodLogEntry(
                        loggedAtEpochMs = dayStart + 13 * hourMs,
                        name = "\u0646\u0627\u0647\u0627\u0631 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        serving = "\u06cc\u06a9 \u0628\u0634\u0642\u0627\u0628",
                        caloriesKcal = index * 6 + 640,
                        proteinGrams = 0.4 * offset + 42.0,
                        carbohydratesGrams = 72.0,
                        fatGrams = 18.0,
                        fiberGrams = 9.0,
                        sodiumMilligrams = 720.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                    FoodLogEntry(
                        loggedAtEpochMs = dayStart + 19 * hourMs,
                        name = "\u0634\u0627\u0645 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0631\u0648\u0632 $daysAgo",
                        serving = "\u06cc\u06a9 \u0648\u0639\u062f\u0647",
                        caloriesKcal = index * 4 + 510,
                        proteinGrams = offset * 0.2 + 32.0,
                        carbohydratesGrams = 46.0,
                        fatGrams = 17.0,
                        fiberGrams = 6.0,
                        source = FoodEntrySource.MANUAL,
                    ),
                )
            }

            // Two entries per day, 900 ml and 1050 ml, giving 1950 ml per day and 28 entries.
            val demoWater = (1..days).flatMap { daysAgo ->
                val dayStart = now - daysAgo * dayMs
                listOf(
                    WaterLogEntry(loggedAtEpochMs = dayStart + 10 * hourMs, milliliters = 900),
                    WaterLogEntry(loggedAtEpochMs = dayStart + 17 * hourMs, milliliters = 1050),
                )
            }

            // The planned meals and supplements below are used only when the current lists are
            // empty, so a user's own plan is kept.
            val demoMeals = listOf(
                PlannedMeal(
                    slot = MealTimeSlot.BREAKFAST,
                    name = "\u062c\u0648 \u062f\u0648\u0633\u0631 \u0648 \u0645\u0627\u0633\u062a",
                    portion = "\u06cc\u06a9 \u06a9\u0627\u0633\u0647",
                    portionGrams = 300.0,
                    caloriesKcal = 420,
                    proteinGrams = 25.0,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    slot = MealTimeSlot.LUNCH,
                    name = "\u0645\u0631\u063a \u0648 \u0628\u0631\u0646\u062c \u0648 \u0633\u0627\u0644\u0627\u062f",
                    portion = "\u06cc\u06a9 \u0628\u0634\u0642\u0627\u0628",
                    portionGrams = 450.0,
                    caloriesKcal = 680,
                    proteinGrams = 48.0,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    slot = MealTimeSlot.SNACK,
                    name = "\u0645\u0648\u0632 \u0648 \u0634\u06cc\u06a9 \u067e\u0631\u0648\u062a\u0626\u06cc\u0646",
                    portion = "\u06cc\u06a9 \u0648\u0639\u062f\u0647",
                    portionGrams = 280.0,
                    caloriesKcal = 310,
                    proteinGrams = 30.0,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedMeal(
                    slot = MealTimeSlot.DINNER,
                    name = "\u062a\u062e\u0645\u200c\u0645\u0631\u063a \u0648 \u0646\u0627\u0646 \u0633\u0628\u0648\u0633\u200c\u062f\u0627\u0631",
                    portion = "\u062f\u0648 \u062a\u062e\u0645\u200c\u0645\u0631\u063a",
                    portionGrams = 240.0,
                    caloriesKcal = 390,
                    proteinGrams = 24.0,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
            )

            val demoSupplements = listOf(
                PlannedSupplement(
                    name = "\u067e\u0631\u0648\u062a\u0626\u06cc\u0646 \u0648\u06cc",
                    amount = 30.0,
                    unit = "g",
                    timeOfDay = "08:00",
                    frequency = SupplementFrequency.DAILY,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedSupplement(
                    name = "\u06a9\u0631\u0627\u062a\u06cc\u0646",
                    amount = 5.0,
                    unit = "g",
                    timeOfDay = "14:00",
                    frequency = SupplementFrequency.DAILY,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
                PlannedSupplement(
                    name = "\u0648\u06cc\u062a\u0627\u0645\u06cc\u0646 D",
                    amount = 1.0,
                    unit = "\u06a9\u067e\u0633\u0648\u0644",
                    timeOfDay = "09:00",
                    frequency = SupplementFrequency.WEEKLY,
                    notes = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc",
                ),
            )

            // This profile is saved and shown only when no profile exists yet.
            val demoProfile = FitnessProfile(
                goal = FitnessGoal.MUSCLE_GAIN,
                experience = TrainingExperience.INTERMEDIATE,
                trainingDays = setOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.SATURDAY),
                equipment = setOf(
                    AvailableEquipment.DUMBBELLS,
                    AvailableEquipment.BENCH_OR_MACHINE,
                    AvailableEquipment.BODYWEIGHT,
                ),
                weightKg = 78.0,
                optionalLimitations = "\u062f\u0627\u062f\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc\u061b \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0648\u0627\u0642\u0639\u06cc \u0646\u06cc\u0633\u062a",
            )

            // Photos are created on Dispatchers.IO so that work stays off the main thread.
            val demoPhotos = withContext(Dispatchers.IO) {
                createDemoProgressPhotos(now, dayMs)
            }

            // New sample records are merged ahead of existing ones, newest first, with each list capped.
            val journal = state.journal.copy(
                bodyWeightEntries = (demoWeights + state.journal.bodyWeightEntries)
                    .sortedByDescending { it.measuredAtEpochMs }
                    .take(MAX_JOURNAL_ENTRIES),
                measurementEntries = (demoMeasurements + state.journal.measurementEntries)
                    .sortedByDescending { it.measuredAtEpochMs }
                    .take(MAX_JOURNAL_ENTRIES),
                nutritionTargets = state.journal.nutritionTargets
                    ?: NutritionTargets(2300, 150.0, 260.0, 70.0, now),
                nutritionEntries = (demoNutrition + state.journal.nutritionEntries)
                    .sortedByDescending { it.loggedAtEpochMs }
                    .take(MAX_JOURNAL_ENTRIES),
                cardioEntries = (demoCardio + state.journal.cardioEntries)
                    .sortedByDescending { it.loggedAtEpochMs }
                    .take(MAX_JOURNAL_ENTRIES),
                progressPhotos = (demoPhotos + state.journal.progressPhotos)
                    .sortedByDescending { it.takenAtEpochMs }
                    .take(40),
            )

            // Food and water follow the same rule: merge, newest first, keep 365. Nothing here
            // drops sample entries from an earlier run, so each call adds another set.
            val foodWaterLog = state.foodWaterLog.copy(
                foodEntries = (demoFood + state.foodWaterLog.foodEntries)
                    .sortedByDescending { it.loggedAtEpochMs }
                    .take(365),
                waterEntries = (demoWater + state.foodWaterLog.waterEntries)
                    .sortedByDescending { it.loggedAtEpochMs }
                    .take(365),
                plannedMeals = if (state.foodWaterLog.plannedMeals.isEmpty()) {
                    demoMeals
                } else {
                    state.foodWaterLog.plannedMeals
                },
                plannedSupplements = if (state.foodWaterLog.plannedSupplements.isEmpty()) {
                    demoSupplements
                } else {
                    state.foodWaterLog.plannedSupplements
                },
            )

            // This checks the profile of the snapshot taken at launch. The state update below checks
            // the current profile again before falling back to the sample profile.
            withContext(Dispatchers.IO) {
                applySeededDemoData(demoHistory, journal, foodWaterLog, state, demoProfile)
            }

            // History is reloaded from the store so the screen shows exactly what was saved. The
            // journal and food log come from the snapshot taken when the coroutine started.
            _uiState.update { current ->
                current.copy(
                    history = historyStore.load(),
                    journal = journal,
                    foodWaterLog = foodWaterLog,
                    journalNotice = if (accountClient.getSavedSession() == null) {
                        "\u06f1\u06f4 \u0631\u0648\u0632 \u062f\u0627\u062f\u0647\u0654 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0633\u0627\u062e\u062a\u0647 \u0634\u062f\u061b \u0628\u0631\u0627\u06cc \u062f\u06cc\u062f\u0646 \u0622\u0646 \u062f\u0631 \u0633\u0627\u06cc\u062a \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0648\u0631\u0648\u062f \u0648 \u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u060c \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u062e\u0648\u062f\u06a9\u0627\u0631 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f."
                    } else {
                        "\u06f1\u06f4 \u0631\u0648\u0632 \u062f\u0627\u062f\u0647\u0654 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0633\u0627\u062e\u062a\u0647 \u0634\u062f\u061b \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0628\u0627 \u0633\u0627\u06cc\u062a \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0627\u0633\u062a."
                    },
                    fitnessProfile = current.fitnessProfile ?: demoProfile,
                )
            }

            // Without a signed-in account the sync runs later, once the user logs in.
            if (accountClient.getSavedSession() != null) {
                syncAccountData()
            } else {
                demoSyncPending = true
            }
        }
    }

    /**
     * Runs a sign-in or registration call. On success it swaps in a fresh auth state, which clears any
     * busy flag and error. On failure it shows the exception's text only for TorvaLiaAccountException
     * and a fixed fallback message otherwise.
     */
    private fun submitAccountAction(
        isRegistration: Boolean = false,
        action: suspend () -> TorvaLiaUserSession,
    ) {
        // Ignore repeated taps while a sign-in or registration is already running.
        if (_uiState.value.accountAuth.isWorking) {
            return
        }
        // The busy flag is set before the coroutine starts, so a second call made right after this
        // one hits the guard above instead of starting another request.
        _uiState.update { state ->
            state.copy(
                accountAuth = state.accountAuth.copy(isWorking = true, errorMessage = null),
            )
        }
        viewModelScope.launch {
            runCatching { action() }
                .onSuccess { session ->
                    completeAuthenticatedEntry(session.account, isRegistration)
                    loadPersonalHealthForAccount(session.account.id)
                    _uiState.update {
                        it.copy(
                            accountAuth = AccountAuthUiState(account = session.account),
                            assistantChat = it.assistantChat.copy(isConfigured = aiAssistantChatClient.isConfigured),
                            workoutPlanner = it.workoutPlanner.copy(isConfigured = aiWorkoutPlannerClient.isConfigured()),
                            foodPlanner = it.foodPlanner.copy(isConfigured = aiFoodPlanClient.isConfigured()),
                        )
                    }
                    // Read the flag before clearing it, so this login alone decides the one full sync and
                    // later logins do not repeat it.
                    val shouldSyncDemoAccount = demoSyncPending
                    demoSyncPending = false
                    refreshAccountSession {
                        // The role comes from the stored session, not from the one just returned.
                        if (accountClient.getSavedSession()?.account?.role == "coach") {
                            refreshCoachPanel()
                        } else {
                            refreshAssignedCoachRoutine()
                        }
                        if (shouldSyncDemoAccount && _uiState.value.settings.cloudSyncEnabled) {
                            syncAccountData()
                        } else {
                            requestAutomaticSync()
                        }
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                isWorking = false,
                                errorMessage = (throwable as? TorvaLiaAccountException)?.message
                                    ?: "ورود به حساب انجام نشد.",
                            ),
                        )
                    }
                }
        }
    }

    fun completeAuthenticatedEntry(account: TorvaLiaAccount, isRegistration: Boolean) {
        val current = _uiState.value
        val fitnessProfile = current.fitnessProfile ?: fitnessProfileStore.load()
        // A stored profile with the learn step done but onboarding unfinished means the user left
        // midway. That case counts the plan step as done and skips the onboarding redirect.
        val resumesProfileOnboarding = fitnessProfile != null &&
            current.settings.firstRunLearnCompleted &&
            !current.settings.profileOnboardingCompleted
        val planStepDone = current.settings.firstRunPlanCompleted || resumesProfileOnboarding
        val isCoach = account.role == "coach"
        // Coaches never get profile onboarding. Others get it only on registration or when no
        // profile exists, and only if onboarding was never completed.
        val needsProfileOnboarding = !isCoach &&
            !resumesProfileOnboarding &&
            !current.settings.profileOnboardingCompleted &&
            (isRegistration || fitnessProfile == null)
        val settings = current.settings.copy(
            welcomeCompleted = true,
            firstRunLearnCompleted = true,
            quickProfileCompleted = if (needsProfileOnboarding) false else current.settings.quickProfileCompleted,
            profileOnboardingCompleted = if (needsProfileOnboarding) {
                false
            } else if (fitnessProfile != null) {
                true
            } else {
                current.settings.profileOnboardingCompleted
            },
            firstRunPlanCompleted = if (!isCoach && !resumesProfileOnboarding) {
                current.settings.firstRunPlanCompleted
            } else {
                true
            },
            firstRunFoodPlanCompleted = if (!isCoach && !resumesProfileOnboarding) {
                current.settings.firstRunFoodPlanCompleted
            } else {
                true
            },
        )
        // Offers are computed from the updated settings, so this must follow the copy above.
        val offers = startupPlanOffersFor(settings, current.program, current.weeklyFoodPlan, fitnessProfile)
        settingsStore.save(settings)
        // Branch order matters. Coaches go to chat before anything else, and onboarding wins over
        // offers. The registration case below is reached only when onboarding is already flagged
        // complete, no profile is stored and there are no offers.
        val screen = when {
            isCoach -> AppScreen.CHAT
            needsProfileOnboarding -> AppScreen.PROFILE_ONBOARDING
            offers.isNotEmpty() -> AppScreen.PLAN_OFFERS
            isRegistration && fitnessProfile == null -> AppScreen.PROFILE_ONBOARDING
            else -> AppScreen.TODAY
        }
        // Showing an offer replaces the planner chat history with a fresh welcome message.
        // Otherwise the history is kept.
        _uiState.update { state ->
            val hasWorkoutOffer = offers.any { it.kind == PlanOfferKind.WORKOUT }
            val hasFoodOffer = offers.any { it.kind == PlanOfferKind.FOOD }
            state.copy(
                screen = screen,
                workout = null,
                summary = null,
                workoutPlanner = state.workoutPlanner.copy(
                    errorMessage = null,
                    chatMessages = if (hasWorkoutOffer) {
                        listOf(workoutPlannerWelcomeMessage())
                    } else {
                        state.workoutPlanner.chatMessages
                    },
                ),
                foodPlanner = state.foodPlanner.copy(
                    isConfigured = aiFoodPlanClient.isConfigured() && accountClient.getSavedSession() != null,
                    errorMessage = null,
                    chatMessages = if (hasFoodOffer) {
                        listOf(foodPlannerWelcomeMessage())
                    } else {
                        state.foodPlanner.chatMessages
                    },
                ),
                startupPlanOffers = offers,
                navigationStack = emptyList(),
                settings = settings,
            )
        }
    }

    fun refreshAccountSession(onComplete: (() -> Unit)? = null) {
        // Without a saved session nothing is requested and onComplete is never called.
        val originatingSession = accountClient.getSavedSession() ?: return
        viewModelScope.launch {
            var applied = false
            val result = runCatching { accountClient.refresh() }
            // All three checks compare against the session captured before launch. A sign-out or
            // account switch during the request leaves the result unapplied.
            result.onSuccess { status ->
                // Only apply the refreshed status if the same account is still signed in.
                if (accountClient.getSavedSession()?.token == originatingSession.token &&
                    _uiState.value.accountAuth.account?.id == originatingSession.account.id &&
                    status.account.id == originatingSession.account.id
                ) {
                    _uiState.update { state ->
                        state.copy(
                            assistantChat = state.assistantChat.copy(
                                isConfigured = aiAssistantChatClient.isConfigured,
                            ),
                            workoutPlanner = state.workoutPlanner.copy(
                                isConfigured = aiWorkoutPlannerClient.isConfigured(),
                            ),
                            foodPlanner = state.foodPlanner.copy(
                                isConfigured = aiFoodPlanClient.isConfigured(),
                            ),
                            accountAuth = state.accountAuth.copy(
                                account = status.account,
                                usage = status.usage,
                                billing = status.billing,
                                isWorking = false,
                            ),
                        )
                    }
                    applied = true
                    // The coach panel is reloaded only if the chat screen is already showing.
                    if (status.account.role == "coach" && _uiState.value.screen == AppScreen.CHAT) {
                        refreshCoachPanel()
                    }
                    restoreRemoteProfileIfMissing(originatingSession)
                }
            }
            val error = result.exceptionOrNull()
            // Stale-session failures are ignored. Other failures are reported only while the
            // originating account is still the one shown.
            if (error != null &&
                error !is StaleAccountSessionException &&
                _uiState.value.accountAuth.account?.id == originatingSession.account.id
            ) {
                val savedToken = accountClient.getSavedSession()?.token
                // A different saved token means a newer sign-in happened meanwhile, so its state
                // is left untouched. A missing token still lets the failure apply.
                if (savedToken == null || savedToken == originatingSession.token) {
                    // A 401 means the session is gone: sign out locally and clear personal data.
                    val unauthorized = (error as? TorvaLiaAccountException)?.httpStatus == 401
                    // A non-401 failure keeps the user signed in and on the same screen, and only
                    // sets an error. A 401 resets auth, health data, the coach panel and
                    // navigation.
                    _uiState.update { state ->
                        state.copy(
                            screen = if (unauthorized) AppScreen.ACCOUNT_ACCESS else state.screen,
                            workout = if (unauthorized) null else state.workout,
                            summary = if (unauthorized) null else state.summary,
                            assistantChat = state.assistantChat.copy(
                                isConfigured = aiAssistantChatClient.isConfigured &&
                                    accountClient.getSavedSession() != null,
                            ),
                            workoutPlanner = state.workoutPlanner.copy(
                                isConfigured = aiWorkoutPlannerClient.isConfigured() &&
                                    accountClient.getSavedSession() != null,
                            ),
                            foodPlanner = state.foodPlanner.copy(
                                isConfigured = aiFoodPlanClient.isConfigured() &&
                                    accountClient.getSavedSession() != null,
                            ),
                            personalHealth = if (unauthorized) PersonalHealthLog() else state.personalHealth,
                            personalHealthOwnerId = if (unauthorized) null else state.personalHealthOwnerId,
                            personalHealthError = if (unauthorized) null else state.personalHealthError,
                            personalHealthReadFailed = if (unauthorized) false else state.personalHealthReadFailed,
                            navigationStack = if (unauthorized) emptyList() else state.navigationStack,
                            accountAuth = if (unauthorized) {
                                AccountAuthUiState()
                            } else {
                                state.accountAuth.copy(
                                    isWorking = false,
                                    errorMessage = "\u0648\u0636\u0639\u06cc\u062a \u062d\u0633\u0627\u0628 \u0641\u0639\u0644\u0627\u064b \u0627\u0632 \u0633\u0631\u0648\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f.",
                                )
                            },
                            coachPanel = if (unauthorized) CoachPanelUiState() else state.coachPanel,
                        )
                    }
                }
            }
            // onComplete runs only after a successful, applied refresh whose token is still
            // current. It never runs on failure.
            if (applied && accountClient.getSavedSession()?.token == originatingSession.token) {
                onComplete?.invoke()
            }
        }
    }

    /**
     * If there is no local fitness profile, pulls it once from the account server
     * and unlocks the main app.
     */
    private suspend fun restoreRemoteProfileIfMissing(originatingSession: TorvaLiaUserSession) {
        // A local profile always wins, so this never overwrites one.
        if (_uiState.value.fitnessProfile != null) return
        if (!accountClient.isServiceConfigured) return
        val sessionAtStart = accountClient.getSavedSession()
        // Skip if the user signed out or switched accounts since this restore began, so one
        // account's profile is never written under another session.
        if (sessionAtStart?.token != originatingSession.token) return
        // A failed fetch and every missing JSON level end the restore silently, leaving onboarding
        // as it was.
        val synced = runCatching { accountClient.fetchSyncedAccountData() }.getOrNull() ?: return
        val data = synced.optJSONObject("data") ?: return
        val fitnessJson = data.optJSONObject("fitnessProfile") ?: return
        val profile = fitnessProfileStore.decodeRemote(fitnessJson) ?: return
        // Both stores are written before the UI state changes, so the restored profile survives a
        // restart even if the state update is lost.
        fitnessProfileStore.save(profile)
        quickProfileStore.save(
            QuickProfile(
                goal = profile.goal,
                experience = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment
            )
        )
        val current = _uiState.value
        val loadedSettings = current.settings.copy(
            firstRunLearnCompleted = true
        )
        settingsStore.save(loadedSettings)
        val loadedPlanOffers = startupPlanOffersFor(
            settings = loadedSettings,
            program = current.program,
            weeklyFoodPlan = current.weeklyFoodPlan,
            fitnessProfile = profile
        )
        // The offers come from the `current` snapshot, while the other fields are applied to the
        // latest state.
        _uiState.update {
            it.copy(
                settings = loadedSettings,
                fitnessProfile = profile,
                quickProfile = QuickProfile(
                    goal = profile.goal,
                    experience = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment
                ),
                startupPlanOffers = loadedPlanOffers,
                screen = when (it.screen) {
                    // Only the onboarding screens are redirected, so a user already elsewhere
                    // stays where they are.
                    AppScreen.QUICK_PROFILE, AppScreen.PROFILE_ONBOARDING -> {
                        if (loadedPlanOffers.isNotEmpty()) AppScreen.PLAN_OFFERS
                        else if (!loadedSettings.firstRunLearnCompleted) AppScreen.FIRST_RUN_LEARN
                        else AppScreen.TODAY
                    }
                    else -> it.screen
                }
            )
        }
    }

    private fun refreshAccountCreditAfterAi() {
        if (accountClient.getSavedSession() != null) refreshAccountSession()
    }

    private fun refreshAssignedCoachRoutine() {
        if (accountClient.getSavedSession() == null) return
        viewModelScope.launch {
            // A failed fetch or an undecodable routine leaves the stored routine unchanged.
            val assigned = runCatching { accountClient.fetchAssignedCoachRoutine() }.getOrNull() ?: return@launch
            val coachRoutine = CoachRoutineCodec.decode(assigned) ?: return@launch
            routineStoreSaveFromCoach(coachRoutine)
        }
    }

    fun refreshCoachPanel() {
        val account = _uiState.value.accountAuth.account
        // Only coaches load the panel, and the isLoading check stops a second request while one is
        // running.
        if (account?.role != "coach" || _uiState.value.coachPanel.isLoading) return
        _uiState.update {
            it.copy(coachPanel = it.coachPanel.copy(isLoading = true, errorMessage = null))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchCoachPanel() }
                .onSuccess { data ->
                    _uiState.update {
                        it.copy(
                            coachPanel = it.coachPanel.copy(
                                panel = data,
                                isLoading = false,
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Earlier panel data is kept on failure. Only account errors show their
                        // own message; any other error shows the fixed fallback text.
                        it.copy(
                            coachPanel = it.coachPanel.copy(
                                isLoading = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message
                                    ?: "پنل مربی از سرور دریافت نشد."
                            )
                        )
                    }
                }
        }
    }

    fun openCoachAthlete(athleteId: String) {
        // Non-coach accounts return without touching state, so no loading flag is set.
        if (_uiState.value.accountAuth.account?.role != "coach") return
        _uiState.update {
            it.copy(coachPanel = it.coachPanel.copy(
                isDetailLoading = true,
                errorMessage = null,
                notice = null
            ))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchCoachAthlete(athleteId) }.onSuccess { detail ->
                _uiState.update { it.copy(coachPanel = it.coachPanel.copy(isDetailLoading = false, selectedAthlete = detail, notice = null)) }
            }.onFailure { throwable ->
                _uiState.update { it.copy(coachPanel = it.coachPanel.copy(isDetailLoading = false, errorMessage = (throwable as? TorvaLiaAccountException)?.message ?: "اطلاعات ورزشکار دریافت نشد.")) }
            }
        }
    }

    fun closeCoachAthlete() {
        // Any existing error is left in place.
        _uiState.update { it.copy(coachPanel = it.coachPanel.copy(selectedAthlete = null, isDetailLoading = false, isSending = false, notice = null)) }
    }

    fun sendCoachProgram(title: String, notes: String) {
        val state = _uiState.value
        val athlete = state.coachPanel.selectedAthlete ?: return
        // The flag is read from the snapshot above, so a second tap while a save is in flight
        // returns without another request.
        if (state.coachPanel.isSending) return
        // Without a saved routine, build one from the current program's non-custom exercises or the starter plan.
        val routine = athlete.routine?.let { JSONObject(it.toString()) } ?: run {
            val exercises = state.program.routines.values.flatten()
                .filter { it.exercise != ExerciseType.CUSTOM }
                .ifEmpty { null }
                ?: FirstWorkoutPlan.routine()
            CoachRoutineCodec.encodeForServer(WeeklyProgram().withRoutine(state.selectedDay, exercises), title, notes)
        }
        // These puts override whatever the encoder or the saved routine held. A blank title falls
        // back to the default. Text is cut to 120 and 2000 characters after trimming.
        routine.put("title", title.trim().take(120).ifBlank { "برنامه مربی" })
        routine.put("notes", notes.trim().take(2000))
        _uiState.update { it.copy(coachPanel = it.coachPanel.copy(isSending = true, notice = null, errorMessage = null)) }
        viewModelScope.launch {
            runCatching { accountClient.saveCoachRoutine(athlete.athlete.id, routine) }.onSuccess { saved ->
                val updated = TorvaLiaCoachAthleteDetail(athlete.athlete, saved, athlete.workoutData)
                _uiState.update {
                    it.copy(coachPanel = it.coachPanel.copy(
                        isSending = false,
                        selectedAthlete = updated,
                        notice = "برنامه برای ${athlete.athlete.displayName} ارسال و در سابقه ثبت شد."
                    ))
                }
                refreshCoachPanel()
            }.onFailure { throwable ->
                _uiState.update { it.copy(coachPanel = it.coachPanel.copy(isSending = false, errorMessage = (throwable as? TorvaLiaAccountException)?.message ?: "ارسال برنامه انجام نشد.")) }
            }
        }
    }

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
            ).take(MAX_CUSTOM_FOODS)
        // If the coach sends no custom foods, the user's list is kept as it was and is not capped.
        val updatedLog = logBeforePlan.copy(
            plannedMeals = assignment.meals,
            mealCompletions = logBeforePlan.mealCompletions.filter { it.planId in remainingPlanIds },
            plannedSupplements = assignment.supplements,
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
                    updatedAtEpochMs = System.currentTimeMillis()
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
                journalNotice = buildString {
                    append("برنامه مربی «${assignment.title}» دریافت شد و در برنامه شما قرار گرفت.")
                    if (supportDescription != null) append(" $supportDescription.")
                }
            )
        }
    }

    // Falls back to the saved session's balance when the auth state has not reported credit yet.
    private fun hasPositiveCredit(): Boolean =
        _uiState.value.accountAuth.hasPositiveCredit ||
            (accountClient.getSavedSession()?.account?.creditBalanceRials ?: 0L) > 0L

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
            navigateTo(it, AppScreen.HELP).copy(journalNotice = null)
        }
    }

    fun closeHelp() {
        goBack()
    }

    fun openLearn() {
        _uiState.update {
            navigateTo(it, AppScreen.LEARN).copy(journalNotice = null)
        }
    }

    fun openTutorial() {
        _uiState.update {
            navigateTo(it, AppScreen.TUTORIAL).copy(journalNotice = null)
        }
    }

    fun closeTutorial() {
        goBack()
    }

    fun openAbout() {
        _uiState.update {
            navigateTo(it, AppScreen.ABOUT).copy(journalNotice = null)
        }
    }

    fun closeAbout() {
        goBack()
    }

    fun openCalendar() {
        // The health timeline reads the account's events from their store, deleted ones left out.
        val healthEvents = _uiState.value.accountAuth.account?.id
            ?.let { runCatching { unifiedHealthEventRepository.load(it) }.getOrNull() }.orEmpty()
            .filter { it.reviewState != HealthEventReviewState.DELETED }
        _uiState.update { navigateTo(it, AppScreen.CALENDAR).copy(healthEvents = healthEvents) }
    }

    fun openBodyCheck() {
        _uiState.update {
            navigateTo(it, AppScreen.BODY_CHECK).copy(
                photoTrainingCheck = PhotoTrainingCheckState.Idle
            )
        }
    }

    fun closeBodyCheck() {
        // This resets to Idle so a later visit does not show an old result.
        _uiState.update { popNavigationState(it).copy(photoTrainingCheck = PhotoTrainingCheckState.Idle) }
    }

    fun openExerciseVideos() {
        _uiState.update { navigateTo(it, AppScreen.EXERCISE_VIDEOS) }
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

    /**
     * An in-flight check is never reset to Idle here; while the state is Loading it is returned
     * unchanged, so only a finished result or error gets cleared.
     */
    fun clearPhotoTrainingCheck() {
        _uiState.update { state ->
            if (state.photoTrainingCheck is PhotoTrainingCheckState.Loading) {
                state
            } else {
                state.copy(
                    photoTrainingCheck = PhotoTrainingCheckState.Idle,
                )
            }
        }
    }

    fun startPracticeMode() {
        val state = _uiState.value
        // Uses the selected day if its routine has at least one exercise, otherwise falls back to
        // the first day key in the program; null only when the program has no routines.
        val practiceDay = state.program.routineFor(state.selectedDay).takeIf { it.isNotEmpty() }?.let { state.selectedDay }
            ?: state.program.routines.keys.firstOrNull()
        if (practiceDay == null) {
            _uiState.update {
                it.copy(
                    assistantChat = it.assistantChat.copy(
                        errorMessage = "برای حالت تمرین، ابتدا یک برنامه با حداقل یک حرکت بسازید.",
                    ),
                )
            }
            return
        }
        // Practice only starts when this returns true.
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(practiceDay, practiceMode = true)
    }

    fun sendWorkoutPlannerChatMessage(message: String) {
        val state = _uiState.value
        // Trimmed first and then capped at 1200 characters; a message that is blank after trimming
        // is ignored.
        val cleanMessage = message.trim().take(1_200)
        if (cleanMessage.isBlank() || state.workoutPlanner.isGenerating) return
        if (!state.settings.aiFeaturesEnabled) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        errorMessage = "دسترسی امکانات هوشمند در تنظیمات خاموش است.",
                    ),
                )
            }
            return
        }
        val account = state.accountAuth.account
        if (account == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        errorMessage = "برای ساخت برنامه حرفه‌ای ابتدا وارد حساب شوید.",
                    ),
                )
            }
            return
        }
        // The positive-credit check runs before canUseWorkoutPlanner, so it decides first whether
        // the request stops here.
        if (!requirePositiveCreditForAi()) return
        if (!state.accountAuth.canUseWorkoutPlanner) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        errorMessage = "اعتبار حساب برای برنامه‌ریز حرفه‌ای کافی نیست؛ از بخش اعتبار تهیه کنید.",
                    ),
                )
            }
            return
        }
        // Both a configured client and a saved session are required.
        if (!aiWorkoutPlannerClient.isConfigured() || accountClient.getSavedSession() == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        errorMessage = "سرویس برنامه‌ریز هوشمند برای این نسخه تنظیم نشده است.",
                    ),
                )
            }
            return
        }
        val plannerRequest = buildWorkoutPlannerRequest(
            state = state,
            requestNote = "",
        )
        if (plannerRequest == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        errorMessage = "ابتدا پروفایل تمرینی را کامل کنید.",
                    ),
                )
            }
            return
        }
        val profile = state.fitnessProfile ?: return
        // Only the last 12 messages are sent as history, each capped at 1200 characters.
        val chatMessages = state.workoutPlanner.chatMessages.takeLast(12).map { item ->
            AiWorkoutPlannerChatHistoryMessage(
                role = if (item.role == WorkoutPlannerChatRole.USER) "user" else "assistant",
                text = item.text.take(1_200),
            )
        }
        // Scans newest to oldest, so this is the most recent plan in the chat, or null if none has
        // one.
        val latestPlan = state.workoutPlanner.chatMessages.asReversed()
            .firstNotNullOfOrNull { it.plan }
        val allowedExercises = workoutPlannerAppCatalog()

        // The user message and isChatting are set before the request starts, so the UI shows them
        // while waiting.
        _uiState.update {
            it.copy(
                workoutPlanner = it.workoutPlanner.copy(
                    isGenerating = true,
                    errorMessage = null,
                    chatMessages = it.workoutPlanner.chatMessages + WorkoutPlannerChatMessage(
                        role = WorkoutPlannerChatRole.USER,
                        text = cleanMessage,
                    ),
                ),
            )
        }
        viewModelScope.launch {
            val response = runCatching {
                aiWorkoutPlannerClient.chat(
                    AiWorkoutPlannerChatRequest(
                        message = cleanMessage,
                        history = chatMessages,
                        planner = plannerRequest,
                        appExerciseCatalog = allowedExercises,
                        draftPlan = latestPlan,
                    ),
                )
            }
            // Applied to the state at completion time, so changes made during the request are
            // kept. On failure the user message stays in the chat.
            _uiState.update { snapshot ->
                response.fold(
                    onSuccess = { result ->
                        snapshot.copy(
                            workoutPlanner = snapshot.workoutPlanner.copy(
                                isGenerating = false,
                                response = null,
                                errorMessage = null,
                                chatMessages = snapshot.workoutPlanner.chatMessages + WorkoutPlannerChatMessage(
                                    role = WorkoutPlannerChatRole.ASSISTANT,
                                    text = result.message,
                                    phase = result.phase,
                                    questions = result.questions,
                                    plan = result.plan?.let { resolveWorkoutPlannerPlan(it, profile) },
                                ),
                                approvedCustomExerciseKeys = emptySet(),
                            ),
                        )
                    },
                    onFailure = { failure ->
                        snapshot.copy(
                            workoutPlanner = snapshot.workoutPlanner.copy(
                                isGenerating = false,
                                errorMessage = failure.message ?: "پاسخ برنامه‌ریز آماده نشد.",
                            ),
                        )
                    },
                )
            }
            // Runs after both success and failure.
            refreshAccountCreditAfterAi()
        }
    }

    fun approveWorkoutPlannerCustomExercise(dayId: String, exerciseIndex: Int, name: String) {
        val key = workoutPlannerExerciseKey(dayId = dayId, exerciseIndex = exerciseIndex, exerciseName = name)
        // Keys are kept in a set, so approving the same exercise twice changes nothing.
        _uiState.update {
            it.copy(
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    approvedCustomExerciseKeys = it.workoutPlanner.approvedCustomExerciseKeys + key,
                ),
            )
        }
    }

    // Builds a weekly program from the plan in the latest chat message and saves it;
    // any validation problem is reported as the planner's error message instead.
    fun applyWorkoutPlannerChatPlan() {
                // The state is read once here, so the first-run check after saving uses this
                // snapshot rather than whatever saveAssistantProgram leaves in the state.
                val current = _uiState.value
                val fitnessProfile = current.fitnessProfile
                val plan = current.workoutPlanner.chatMessages.lastOrNull()?.plan
                if (fitnessProfile == null || plan == null) {
                    _uiState.update {
                        it.copy(
                            workoutPlanner = it.workoutPlanner.copy(
                                errorMessage = "ابتدا یک پیش‌نویس برنامه از گفت‌وگو دریافت کنید."
                            )
                        )
                    }
                    return
                }
                val approvedCustomKeys = current.workoutPlanner.approvedCustomExerciseKeys

                // Any error() below aborts the whole plan, so nothing is saved unless every day
                // and exercise is valid. Its message becomes the planner's error text.
                runCatching {
                    // associate keeps the last entry per key, so a repeated dayId replaces the
                    // earlier day.
                    val days = plan.days.associate { day ->
                        val workoutDay = WorkoutDay.fromId(day.dayId)
                            ?: error("روز تمرین نامعتبر است")
                        // The index is the exercise's position within its day and is part of the
                        // custom-approval key.
                        val items = day.exercises.mapIndexed { index, exercise ->
                            val resolved = exercise.resolvedExerciseId
                                ?: resolveWorkoutPlannerExerciseId(
                                    exercise.exerciseId,
                                    exercise.exerciseName,
                                    fitnessProfile
                                )
                            // An id that cannot be resolved gives a null type, which is handled
                            // the same as CUSTOM.
                            val exerciseType = resolved?.let { ExerciseType.fromId(it) }
                            // Per-set targets are only kept when there is exactly one per set.
                            val targets = exercise.repTargets
                                .takeIf { it.size == exercise.sets }
                                ?.map { it.coerceIn(1, 100) }
                                .orEmpty()
                            if (exerciseType == null || exerciseType == ExerciseType.CUSTOM) {
                                val key = workoutPlannerExerciseKey(
                                    day.dayId,
                                    index,
                                    exercise.exerciseName
                                )
                                // An unknown or custom exercise must have been approved under
                                // exactly this day, position and name.
                                if (key !in approvedCustomKeys) {
                                    error("برای حرکت «${exercise.exerciseName}» ابتدا جایگزین بگیرید یا آن را به‌عنوان حرکت سفارشی تأیید کنید.")
                                }
                                // Values are clamped rather than rejected. For example, reps 0 and
                                // sets 15 become 1 and 10. The name is trimmed and cut to 80
                                // characters.
                                RoutineItem(
                                    exercise = ExerciseType.CUSTOM,
                                    reps = exercise.reps.coerceIn(1, 100),
                                    sets = exercise.sets.coerceIn(1, 10),
                                    customTitle = exercise.exerciseName.trim().take(80),
                                    repTargets = targets
                                )
                            } else {
                                RoutineItem(
                                    exercise = exerciseType,
                                    reps = exercise.reps.coerceIn(1, 100),
                                    sets = exercise.sets.coerceIn(1, 10),
                                    repTargets = targets
                                )
                            }
                        }
                        workoutDay to items
                    }.filterValues { it.isNotEmpty() }
                    // Days whose exercise list was empty have been dropped, so a plan with no
                    // exercises yields an empty program.
                    WeeklyProgram(days)
                }.onSuccess { program ->
                    saveAssistantProgram(program)
                    if (current.workoutPlanner.isFirstRunSelection) {
                        completeFirstRunPlanSelection()
                    } else {
                        _uiState.update {
                            it.copy(
                                workoutPlanner = it.workoutPlanner.copy(
                                    errorMessage = null,
                                    applied = true
                                )
                            )
                        }
                        goBack()
                    }
                }.onFailure { error ->
                    _uiState.update {
                        it.copy(
                            workoutPlanner = it.workoutPlanner.copy(
                                errorMessage = error.message
                                    ?: "پیش‌نویس برنامه هنوز آماده اعمال نیست."
                            )
                        )
                    }
                }
    }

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
                    errorMessage = "دسترسی امکانات هوشمند در تنظیمات خاموش است."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        val account = currentState.accountAuth.account
        if (account == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    errorMessage = "برای ساخت برنامه غذایی ابتدا وارد حساب شوید."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        if (!requirePositiveCreditForAi()) return
        if (!currentState.accountAuth.canUseFoodPlanner) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    errorMessage = "اعتبار حساب برای برنامه‌ریز غذا کافی نیست؛ از بخش اعتبار تهیه کنید."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        // A missing client configuration and a missing saved session both show the same message.
        if (!aiFoodPlanClient.isConfigured() || accountClient.getSavedSession() == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    errorMessage = "سرویس برنامه‌ریز غذا برای این نسخه تنظیم نشده است."
                )
                it.copy(foodPlanner = planner)
            }
            return
        }
        val fitnessProfile = currentState.fitnessProfile
        if (fitnessProfile == null) {
            _uiState.update {
                val planner = it.foodPlanner.copy(
                    errorMessage = "ابتدا پروفایل تمرینی را کامل کنید."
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
            profile = fitnessProfile,
            // Only a complete week in Saturday-first order is sent along.
            currentPlan = currentState.weeklyFoodPlan?.takeIf { plan ->
                plan.days.size == 7 && plan.days.map { day -> day.dayId } == listOf(
                    "saturday", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday"
                )
            },
            foodToday = assistantFoodContext(currentState.foodWaterLog).toToolJson(),
            nutritionTargets = currentState.journal.nutritionTargets?.toFoodPlannerJson(),
            planningContext = buildConfirmedPlanningContext(currentState),
            draftPlan = currentPlan,
            currentDateContext = currentAiDateContext()
        )

        // isGenerating stays true until the coroutine below clears it on success or failure.
        _uiState.update {
            val planner = it.foodPlanner.copy(
                errorMessage = null,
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
                            errorMessage = null,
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
                            errorMessage = error.message ?: "پاسخ برنامه‌ریز غذا آماده نشد."
                        )
                        it.copy(foodPlanner = planner)
                    }
                }
            // This runs after both success and failure.
            refreshAccountCreditAfterAi()
        }
    }

    fun applyFoodPlannerChatPlan() {
        // This snapshot is what the success path reads for isFirstRunSelection and foodWaterLog,
        // even after the plan is built.
        val state = _uiState.value
        // Only the newest chat message counts. If a later reply carries no plan, applying fails
        // even when an earlier message had one.
        val plan = state.foodPlanner.chatMessages.lastOrNull()?.plan
        if (plan == null) {
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(
                        errorMessage = "ابتدا یک پیش‌نویس برنامه غذایی از گفت‌وگو دریافت کنید."
                    )
                )
            }
            return
        }
        // Any error() below, from an unknown meal slot, supplement frequency or timing, discards
        // the whole plan. Its message becomes errorMessage and nothing is saved.
        runCatching {
            WeeklyFoodPlan(
                id = "ai_${UUID.randomUUID()}",
                title = plan.headline.trim().take(160),
                description = plan.rationale.firstOrNull()?.trim()?.take(500)
                    ?.ifBlank { "برنامه غذایی هفت‌روزه قابل ویرایش." }
                    ?: "برنامه غذایی هفت‌روزه قابل ویرایش.",
                source = FoodPlanSource.AI,
                days = plan.days.map { day ->
                    FoodPlanDay(
                        dayId = day.dayId,
                        label = day.label.trim().take(40),
                        meals = day.meals.map { meal ->
                            PlannedMeal(
                                slot = MealTimeSlot.fromStableId(meal.slot)
                                    ?: error("زمان وعده نامعتبر است"),
                                name = meal.name.trim().take(120),
                                portion = meal.portion.trim().take(120),
                                notes = meal.notes.trim().take(1_000)
                            )
                        }
                    )
                },
                supplements = plan.supplements.map { supplement ->
                    PlannedSupplement(
                        name = supplement.name.trim().take(120),
                        amount = supplement.amount.coerceIn(0.0001, 100_000.0),
                        unit = supplement.unit.trim().take(30),
                        timeOfDay = supplement.timeOfDay.trim(),
                        frequency = SupplementFrequency.fromStableId(supplement.frequency)
                            ?: error("تناوب مکمل نامعتبر است"),
                        timing = SupplementTiming.fromStableId(supplement.timing)
                            ?: error("زمان‌بندی مکمل نامعتبر است"),
                        notes = listOf(
                            "دسته: ${supplement.category.trim().take(60)}",
                            supplement.notes.trim().take(900)
                        ).filter { it.isNotBlank() }.joinToString(" · ").take(1_000)
                    )
                },
                rationale = plan.rationale.take(5).map { it.take(240) },
                warnings = emptyList(),
                disclaimer = "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
            )
        }.onSuccess { foodPlan ->
            // First-run selection finishes through its own flow instead of saving here.
            if (state.foodPlanner.isFirstRunSelection) {
                // The return leaves applyFoodPlannerChatPlan, because onSuccess is inline. The
                // store writes, the state update, the sync and the navigation below are all
                // skipped.
                completeFirstRunFoodSelection(foodPlan)
                return
            }
            weeklyFoodPlanStore.save(foodPlan)
            // Today's meals come from the new plan. If the plan has no day for the current day id,
            // the logged planned meals are kept. Supplements are always replaced.
            val foodWaterLog = state.foodWaterLog.copy(
                plannedMeals = foodPlan.day(currentFoodPlanDayId())?.meals
                    ?: state.foodWaterLog.plannedMeals,
                plannedSupplements = foodPlan.supplements
            )
            // The log is written only when the planned meals or supplements actually changed.
            if (foodWaterLog != state.foodWaterLog) {
                foodWaterStore.save(foodWaterLog)
            }
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(errorMessage = null, applied = true),
                    foodWaterLog = foodWaterLog,
                    weeklyFoodPlan = foodPlan,
                    journalNotice = "برنامه غذایی جدید با تأیید شما ذخیره شد."
                )
            }
            // The sync and the navigation run only after both stores and the UI state hold the new
            // plan.
            syncAfterLocalChange()
            goBack()
        }.onFailure { failure ->
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(
                        errorMessage = failure.message ?: "پیش‌نویس برنامه غذایی معتبر نیست."
                    )
                )
            }
        }
    }

    /**
     * CUSTOM is never offered. distinct() drops the title when it equals the spaced id, so an id
     * like "push_up" with title "push up" yields one alias.
     */
    private fun workoutPlannerAppCatalog(): List<AiWorkoutPlannerAppExercise> = ExerciseType.entries
        .filter { type -> type != ExerciseType.CUSTOM }
        .map { type ->
            AiWorkoutPlannerAppExercise(
                id = type.stableId,
                title = type.title,
                aliases = listOf(type.stableId.replace('_', ' '), type.title).distinct()
            )
        }

    /**
     * Sets each exercise's resolvedExerciseId, the catalogue id that the screen and
     * applyWorkoutPlannerChatPlan read (null when none matches). Every other field is kept.
     */
    private fun resolveWorkoutPlannerPlan(
        plan: AiWorkoutPlannerChatPlan,
        profile: FitnessProfile
    ): AiWorkoutPlannerChatPlan = plan.copy(
        days = plan.days.map { day ->
            day.copy(
                exercises = day.exercises.map { exercise ->
                    exercise.copy(
                        resolvedExerciseId = resolveWorkoutPlannerExerciseId(
                            rawId = exercise.exerciseId,
                            rawName = exercise.exerciseName,
                            profile = profile
                        )
                    )
                }
            )
        }
    )

    /**
     * Returns the first non-CUSTOM type, in enum order, whose alias matches the id or the name and
     * whose equipment the profile supports. A valid rawId is dropped to null when the equipment is
     * missing. The result is never rawId unchanged.
     */
    private fun resolveWorkoutPlannerExerciseId(
        rawId: String?,
        rawName: String,
        profile: FitnessProfile
    ): String? {
        val equipmentIds = profile.assistantEquipmentNames().toSet()
        val normalizedName = normalizeWorkoutPlannerExerciseName(rawName)
        return ExerciseType.entries
            .filter { type -> type != ExerciseType.CUSTOM }
            .firstOrNull { type ->
                val aliases = setOf(
                    type.stableId,
                    type.stableId.replace('_', ' '),
                    type.title
                ).map { normalizeWorkoutPlannerExerciseName(it) }
                // rawId is normalized like the aliases, so "Push-Up" and "push_up" both become
                // "push up".
                val matchesId = rawId != null &&
                    aliases.any { it == normalizeWorkoutPlannerExerciseName(rawId) }
                val matchesName = aliases.any { it == normalizedName }
                (matchesId || matchesName) &&
                    ExerciseEquipmentCatalog.isSupportedByEquipmentIds(type, equipmentIds)
            }
            ?.stableId
    }

    // Folds Arabic yeh and kaf into their Persian forms and collapses punctuation to spaces.
    private fun normalizeWorkoutPlannerExerciseName(value: String): String = value
        .trim()
        .lowercase()
        .replace('ي', 'ی')
        .replace('ك', 'ک')
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
        .trim()

    /**
     * The name is capped at 80 characters and the day id at 32, both after trimming, so the chat
     * message stays bounded.
     */
    fun requestWorkoutPlannerAlternative(dayId: String, exerciseIndex: Int, name: String) {
        sendWorkoutPlannerChatMessage(
            "\u0628\u0631\u0627\u06cc \u062d\u0631\u06a9\u062a \u00ab${name.trim().take(80)}\u00bb \u062f\u0631 \u0631\u0648\u0632 ${dayId.trim().take(32)} \u06cc\u06a9 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0627\u0632 \u0641\u0647\u0631\u0633\u062a \u062d\u0631\u06a9\u062a\u200c\u0647\u0627\u06cc \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0627\u067e \u0648 \u0633\u0627\u0632\u06af\u0627\u0631 \u0628\u0627 \u0648\u0633\u0627\u06cc\u0644 \u0645\u0646 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0628\u062f\u0647\u061b \u062d\u0631\u06a9\u062a \u0633\u0641\u0627\u0631\u0634\u06cc \u0646\u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u0645."
        )
    }

    fun generateWorkoutPlan(requestNote: String) {
        val value = _uiState.value
        // isGenerating is set before the request launches, so a second tap while one is running
        // returns here instead of starting a duplicate request.
        if (value.workoutPlanner.isGenerating) return
        // The checks run in a fixed order: AI setting, then signed-in account, then credit, then
        // client configuration and saved session. Only the first failing check sets an error.
        if (!value.settings.aiFeaturesEnabled) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        errorMessage = "\u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0647\u0648\u0634\u0645\u0646\u062f \u062f\u0631 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a."
                    )
                )
            }
        } else if (value.accountAuth.account == null) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        errorMessage = "\u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f."
                    )
                )
            }
        } else if (requirePositiveCreditForAi()) {
            if (!value.accountAuth.canUseWorkoutPlanner) {
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            errorMessage = "\u0627\u0639\u062a\u0628\u0627\u0631 \u062d\u0633\u0627\u0628 \u0628\u0631\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a\u061b \u0627\u0632 \u0628\u062e\u0634 \u0627\u0639\u062a\u0628\u0627\u0631 \u062a\u0647\u06cc\u0647 \u06a9\u0646\u06cc\u062f."
                        )
                    )
                }
            } else if (aiWorkoutPlannerClient.isConfigured() && accountClient.getSavedSession() != null) {
                // A null request means the training profile is incomplete. This returns before
                // isGenerating is set, so the planner stays usable.
                val request = buildWorkoutPlannerRequest(value, requestNote)
                if (request == null) {
                    _uiState.update { state ->
                        state.copy(
                            workoutPlanner = state.workoutPlanner.copy(
                                errorMessage = "\u0627\u0628\u062a\u062f\u0627 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062a\u0645\u0631\u06cc\u0646\u06cc \u0631\u0627 \u06a9\u0627\u0645\u0644 \u06a9\u0646\u06cc\u062f."
                            )
                        )
                    }
                    return
                }
                // The old response and the applied flag are cleared before launching, so a stale
                // plan cannot be applied while the new one is pending.
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            isGenerating = true,
                            response = null,
                            errorMessage = null,
                            applied = false
                        )
                    )
                }
                viewModelScope.launch {
                    // Any exception from generate becomes a failure result. That result is stored
                    // as an error instead of escaping the coroutine.
                    val result = runCatching { aiWorkoutPlannerClient.generate(request) }
                    _uiState.update { state ->
                        val workoutPlanner = result.fold(
                            onSuccess = { response ->
                                state.workoutPlanner.copy(
                                    isGenerating = false,
                                    response = response,
                                    errorMessage = null
                                )
                            },
                            onFailure = { error ->
                                state.workoutPlanner.copy(
                                    isGenerating = false,
                                    errorMessage = error.message
                                        ?: "\u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f."
                                )
                            }
                        )
                        // On success applied stays false, as reset above, until the user applies
                        // the plan.
                        state.copy(workoutPlanner = workoutPlanner)
                    }
                    // Credit is refreshed after both success and failure.
                    refreshAccountCreditAfterAi()
                }
            } else {
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            errorMessage = "\u0633\u0631\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u0647\u0648\u0634\u0645\u0646\u062f \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
                        )
                    )
                }
            }
        }
    }

    fun applyWorkoutPlan() {
        // With no response there is nothing to apply, so this returns with no error.
        val response = _uiState.value.workoutPlanner.response ?: return
        // If the response cannot be turned into a weekly program, only an error is set. The
        // response is kept and nothing is saved.
        val program = response.toWeeklyProgramOrNull()
        if (program == null) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        errorMessage = "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a\u061b \u0647\u06cc\u0686 \u062a\u063a\u06cc\u06cc\u0631\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f."
                    )
                )
            }
            return
        }
        // The first-run flag is read before saving and passed to the save call. The same value
        // then picks which path runs after the save.
        val firstRunSelection = _uiState.value.workoutPlanner.isFirstRunSelection
        if (saveAssistantProgram(program, firstRunSelection)) {
            // The first-run path finishes through completeFirstRunPlanSelection. It sets no
            // applied flag and does not call goBack.
            if (firstRunSelection) {
                completeFirstRunPlanSelection()
                return
            }
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        errorMessage = null,
                        applied = true
                    )
                )
            }
            goBack()
            return
        }
        // Reached only when the save returns false. Navigation and the stored response stay
        // unchanged.
        _uiState.update { state ->
            state.copy(
                workoutPlanner = state.workoutPlanner.copy(
                    errorMessage = "\u0630\u062e\u06cc\u0631\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0647\u0646\u0648\u0632 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
                )
            )
        }
    }

    fun applyFreeWorkoutPlan(planId: String) {
        // An unknown plan id returns silently.
        val plan = FreeWorkoutPlans.find(planId) ?: return
        saveAssistantProgram(plan.program)
        // Goes straight to the TODAY screen. The back stack and the selected day and exercise are
        // cleared, so back does not return into the plan flow.
        _uiState.update { state ->
            state.copy(
                screen = AppScreen.TODAY,
                workoutPlanner = state.workoutPlanner.copy(
                    errorMessage = null,
                    applied = true
                ),
                navigationStack = emptyList(),
                journalNotice = "\u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u0631\u0627\u06cc\u06af\u0627\u0646 \u00ab${plan.title}\u00bb \u0627\u0636\u0627\u0641\u0647 \u0634\u062f\u061b \u0627\u0632 \u062a\u0628 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0648\u0632 \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u062f."
            )
        }
    }

    fun chooseFirstRunFreeWorkoutPlan(planId: String) {
        val plan = FreeWorkoutPlans.find(planId) ?: return
        // On a failed save the error goes to statusMessage, not the planner error, and navigation
        // stays unchanged.
        if (saveAssistantProgram(plan.program, true)) {
            completeFirstRunPlanSelection()
            return
        }
        _uiState.update { state ->
            state.copy(
                journalNotice = "\u0630\u062e\u06cc\u0631\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0647\u0646\u0648\u0632 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
            )
        }
    }

    /**
     * Finishes first run after a workout plan is picked. The food step counts as done if it was
     * already marked or a weekly food plan exists, so a later run does not offer it again.
     */
    private fun completeFirstRunPlanSelection() {
        val currentState = _uiState.value
        val updatedSettings = planOfferCoordinator.markCompleted(
            settings = currentState.settings,
            kind = PlanOfferKind.WORKOUT,
        ).copy(
            firstRunFoodPlanCompleted = currentState.settings.firstRunFoodPlanCompleted ||
                currentState.weeklyFoodPlan != null,
        )
        // Settings are persisted before the UI state changes and before the startup flow is
        // closed, so the completed flags are already on disk when those steps run.
        settingsStore.save(updatedSettings)
        settingsStore.savePlanOfferStateImmediately(updatedSettings)
        _uiState.update { state ->
            state.copy(
                settings = updatedSettings,
                workoutPlanner = state.workoutPlanner.copy(
                    errorMessage = null,
                ),
                foodPlanner = state.foodPlanner.copy(
                    isConfigured = aiFoodPlanClient.isConfigured() && accountClient.getSavedSession() != null,
                ),
                firstRunFoodChoice = state.firstRunFoodChoice.copy(
                    isConfigured = aiFoodPlanClient.isConfigured(),
                    isGenerating = false,
                    response = null,
                    errorMessage = null,
                ),
                journalNotice = "\u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u062f\u0631 \u0634\u0631\u0648\u0639 \u0628\u0639\u062f\u06cc \u06cc\u0627 \u0647\u0645\u06cc\u0646 \u0634\u0631\u0648\u0639 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
            )
        }
        // Runs after the state update so the closing step sees the cleared offers.
        finishStartupPlanOfferFlow(updatedSettings)
        syncAfterLocalChange()
    }

    /**
     * Asks the AI service for a first-run food plan. Checks run in order and the first failure
     * stops it: profile, signed-in account, positive credit, food-planner permission, then client
     * configuration. Each failure except the credit check writes its own error on the first-run
     * food card.
     */
    fun generateFirstRunFoodPlan() {
        val current = _uiState.value
        // Ignores repeat taps while a request is in flight.
        if (current.firstRunFoodChoice.isGenerating) return
        val profile = current.fitnessProfile
        if (profile == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "\u0627\u0628\u062a\u062f\u0627 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u06a9\u0627\u0645\u0644 \u06a9\u0646\u06cc\u062f.",
                    ),
                )
            }
            return
        }
        if (current.accountAuth.account == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "\u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f.",
                    ),
                )
            }
            return
        }
        if (!requirePositiveCreditForAi()) return
        if (!current.accountAuth.canUseFoodPlanner) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "\u0627\u0639\u062a\u0628\u0627\u0631 \u062d\u0633\u0627\u0628 \u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a.",
                    ),
                )
            }
            return
        }
        if (!aiFoodPlanClient.isConfigured()) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "\u0633\u0631\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.",
                    ),
                )
            }
            return
        }
        // Marked as generating and cleared before launching, so a stale response or error is never
        // shown beside the spinner.
        _uiState.update {
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    isGenerating = true,
                    response = null,
                    errorMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            // Uses the profile read above, not a fresh read, so edits made during the request do
            // not change it.
            val result = runCatching { aiFoodPlanClient.generate(profile) }
            _uiState.update { state ->
                val choiceState = result.fold(
                    onSuccess = { response ->
                        state.firstRunFoodChoice.copy(
                            isGenerating = false,
                            response = response,
                            errorMessage = null,
                        )
                    },
                    onFailure = { error ->
                        state.firstRunFoodChoice.copy(
                            isGenerating = false,
                            errorMessage = (error as? AiFoodPlanClientException)?.message ?: "\u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f.",
                        )
                    },
                )
                state.copy(
                    firstRunFoodChoice = choiceState,
                )
            }
            // Runs after both success and failure, because the request may have used credit either
            // way.
            refreshAccountCreditAfterAi()
        }
    }

    fun applyFirstRunAiFoodPlan() {
        // Does nothing until a response with a plan exists.
        val plan = _uiState.value.firstRunFoodChoice.response?.plan ?: return
        completeFirstRunFoodSelection(plan)
    }

    fun chooseFirstRunFreeFoodStyle(styleId: String) {
        // Unknown style ids are ignored and leave the state unchanged.
        val style = FreeFoodPlans.find(styleId) ?: return
        _uiState.update {
            // The preview and its error belong to the previous style, so both are dropped.
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    errorMessage = null,
                    selectedStyle = style.style,
                    localPreview = null,
                    localPreviewErrorMessage = null,
                ),
            )
        }
    }

    fun generateFirstRunLocalFoodPlan() {
        val style = _uiState.value.firstRunFoodChoice.selectedStyle
        if (style == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "ابتدا یک سبک غذایی انتخاب کنید.",
                    ),
                )
            }
            return
        }
        // Only one local build runs at a time. A missing style is reported first, even while a
        // build is running.
        if (_uiState.value.firstRunFoodChoice.isGeneratingLocal) return

        // Clearing the old preview means confirmFirstRunLocalFoodPlan finds nothing to confirm
        // until this run finishes.
        _uiState.update {
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    isGeneratingLocal = true,
                    localPreview = null,
                    errorMessage = null,
                ),
            )
        }

        viewModelScope.launch {
            val result = runCatching {
                // The plan is built off the main thread. Any exception it throws is captured in
                // result rather than propagated.
                withContext(Dispatchers.Default) {
                    localFoodPlanResult(
                        style,
                    )
                }
            }
            _uiState.update { current ->
                // The result is dropped if another style was picked in the meantime.
                if (current.firstRunFoodChoice.selectedStyle != style) {
                    current
                } else {
                    val preview = result.getOrNull()
                    // A failure whose exception has no message still gets the fixed fallback text.
                    // On success the error is null.
                    val error = result.exceptionOrNull()?.message
                        ?: if (result.isFailure) "برنامه غذایی محلی آماده نشد؛ دوباره تلاش کنید." else null
                    current.copy(
                        firstRunFoodChoice = current.firstRunFoodChoice.copy(
                            isGeneratingLocal = false,
                            localPreview = preview,
                            errorMessage = error,
                        ),
                    )
                }
            }
        }
    }

    fun confirmFirstRunLocalFoodPlan() {
        val preview = _uiState.value.firstRunFoodChoice.localPreview
        // Only a preview built locally can be confirmed. A null preview or one from another source
        // is ignored.
        if (preview == null || preview.source != FoodPlanSource.LOCAL_DYNAMIC) return
        completeFirstRunFoodSelection(preview)
    }

    fun regenerateFoodPlanLocally() {
        val current = _uiState.value
        val oldPlan = current.weeklyFoodPlan ?: return
        // A plan that is not stale is left as it is.
        if (!current.isWeeklyFoodPlanStale) return
        val style = oldPlan.generationMetadata?.style
        if (style == null) {
            _uiState.update {
                it.copy(foodPlanReplacement = it.foodPlanReplacement.copy(
                    errorMessage = "این برنامه متادیتای لازم برای بازسازی محلی را ندارد.",
                ))
            }
            return
        }
        if (current.foodPlanReplacement.isGenerating) return

        // The id is captured now so the result can be matched against whatever plan is shown when
        // it arrives.
        val previousPlanId = oldPlan.id
        // This replaces the whole replacement state, which drops any earlier new plan or error.
        _uiState.update { it.copy(foodPlanReplacement = FoodPlanReplacementUiState(isGenerating = true)) }

        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.Default) {
                    localFoodPlanResult(
                        style,
                    )
                }
            }
            _uiState.update { latest ->
                // The result only applies while the same saved plan is still shown.
                if (latest.weeklyFoodPlan?.id != previousPlanId) {
                    latest
                } else {
                    val plan = result.getOrNull()
                    latest.copy(
                        foodPlanReplacement = FoodPlanReplacementUiState(
                            preview = plan,
                            errorMessage = result.exceptionOrNull()?.message
                                ?: if (result.isFailure) "بازسازی محلی برنامه غذایی انجام نشد؛ برنامه قبلی حفظ شد." else null,
                        ),
                    )
                }
            }
        }
    }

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
                        errorMessage = "برنامه تمرینی دوباره تغییر کرده است؛ ابتدا بازسازی را دوباره انجام دهید."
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
                        plannedSupplements = preview.supplements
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
                        journalNotice = "برنامه غذایی محلی با برنامه تمرینی جدید جایگزین شد."
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(
                        foodPlanReplacement = it.foodPlanReplacement.copy(
                            errorMessage = "ذخیره جایگزین انجام نشد؛ برنامه قبلی همچنان فعال است."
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
                    plannedSupplements = plan.supplements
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
                        journalNotice = "برنامه غذایی دستی ذخیره شد؛ وعده‌های ثبت‌شده در تب غذا آماده‌اند."
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(journalNotice = "ذخیره برنامه غذایی دستی انجام نشد؛ دوباره تلاش کنید.")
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
                        errorMessage = "ذخیره برنامه غذایی انجام نشد؛ دوباره تلاش کنید."
                    ),
                    journalNotice = "ذخیره برنامه غذایی انجام نشد؛ پیشنهاد هنوز تکمیل نشده است."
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
        .let { base -> if (preview != null) base.copy(plannedSupplements = preview.supplements) else base }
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
        ).copy(firstRunFoodPlanCompleted = true)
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
                    errorMessage = null,
                    isGenerating = false
                ),
                journalNotice = if (preview == null) {
                    "بدون برنامه غذایی ادامه می‌دهید؛ هر زمان خواستید از تب غذا برنامه بسازید."
                } else {
                    "برنامه غذایی هفته انتخاب شد؛ وعده امروز در تب غذا نمایش داده می‌شود."
                }
            )
        }
        finishStartupPlanOfferFlow(settings)
        syncAfterLocalChange()
    }

    fun generateLocalFirstRunFoodPlan(style: FoodPlanStyle): WeeklyFoodPlan {
        val state = _uiState.value
        val profile = state.fitnessProfile ?: error("ابتدا پروفایل خود را کامل کنید.")
        val catalog = localFoodCatalog
            ?: error("کاتالوگ غذایی محلی در این نسخه در دسترس نیست.")
        val entry = FreeFoodPlans.find(style.stableId)
            ?: error("سبک غذایی انتخاب‌شده معتبر نیست.")
        val trainingDays = WorkoutDayClassifier.typesByDay(state.program)
        val targets = linkedMapOf<WorkoutDay, DailyNutritionTarget>()
        // Every day needs a target. getValue throws if the classifier map lacks a day, and
        // linkedMapOf keeps the week order.
        for (day in WorkoutDayClassifier.persianWeekOrder) {
            val resolution = NutritionTargetResolver.resolve(
                confirmedTargets = state.journal.nutritionTargets,
                profile = profile,
                dayType = trainingDays.getValue(day),
                styleRules = entry.rules
            )
            // One day that cannot be resolved aborts the whole plan, using the resolver's warning
            // when it gives one.
            if (!resolution.canGeneratePlan) {
                error(resolution.reviewWarning ?: "برای ساخت برنامه غذایی نیاز به بررسی تخصصی وجود دارد.")
            }
            // Throws if the resolver allows generation but returns no target.
            targets[day] = requireNotNull(resolution.target)
        }
        val plan = DynamicFoodPlanGenerator.generate(
            profile = profile,
            weeklyProgram = state.program,
            style = style,
            targets = targets,
            preferences = FoodPreference(),
            catalog = catalog.foods,
            catalogVersion = catalog.version,
            moodsByDay = currentWeekMoods(state.personalHealth.checkIns)
        )
        return plan
    }

    private fun buildWorkoutPlannerRequest(state: GymUiState, requestNote: String): AiWorkoutPlannerRequest? {
        val profile = state.fitnessProfile ?: return null
        // Read once so the week window, recency status and date context all use the same instant.
        val nowMs = System.currentTimeMillis()
        val window = TrainingWeekWindow.current(nowMs)
        val weights = mutableMapOf<MuscleGroup, Double>()
        val sets = mutableMapOf<MuscleGroup, Int>()
        val lastCompletedAt = mutableMapOf<MuscleGroup, Long>()
        state.history.forEach { entry ->
            entry.sets.forEach { set ->
                val setTimestamp = set.completedAtEpochMs?.takeIf { it > 0L } ?: entry.completedAtEpochMs
                // Sets outside the current training week, or with no completed or planned reps,
                // add nothing; the plannedReps check also keeps the division below from dividing
                // by zero.
                if (!window.contains(setTimestamp) || set.completedReps <= 0 || set.plannedReps <= 0) return@forEach
                val exercise = ExerciseType.fromId(set.exerciseId) ?: return@forEach
                // Completion ratio is capped to 0..1, so extra reps earn no extra credit. For
                // example, 12 of 10 reps gives 1.0, and 5 of 10 with a setCredit of 0.5 adds 0.25
                // to that muscle's load.
                val performance = (set.completedReps.toDouble() / set.plannedReps.toDouble())
                    .coerceIn(0.0, 1.0)
                ExerciseCatalog.trainingCredits(exercise).forEach { credit ->
                    weights[credit.muscle] = (weights[credit.muscle] ?: 0.0) +
                        credit.setCredit * performance
                    // Counts one set per credited muscle whatever the performance, so a muscle can
                    // show sets while its load stays small.
                    sets[credit.muscle] = (sets[credit.muscle] ?: 0) + 1
                    lastCompletedAt[credit.muscle] = maxOf(
                        lastCompletedAt[credit.muscle] ?: 0L,
                        setTimestamp
                    )
                }
            }
        }

        val coverage = MuscleGroup.entries.map { muscle ->
            val relativeLoad = weights[muscle] ?: 0.0
            val lastTrainedMs = lastCompletedAt[muscle]
            // Trained within the last three days counts as recently trained.
            val status = when {
                // Zero load is checked first, so it wins over a recent timestamp.
                relativeLoad <= 0.0 -> "undertrained"
                // 3 days is 259,200,000 ms, measured from the same nowMs that fixed the week
                // window.
                lastTrainedMs != null && nowMs - lastTrainedMs < 3L * 24 * 60 * 60 * 1_000L ->
                    "recently_trained"
                else -> "balanced"
            }
            AiWorkoutPlannerMuscleCoverage(
                muscle = muscle.name.lowercase(),
                recentEquivalentSets = relativeLoad,
                recentSetCount = sets[muscle] ?: 0,
                lastTrainedAtEpochMs = lastTrainedMs.takeIf { it != null && it > 0L },
                status = status
            )
        }

        val routineContext = state.toAssistantRoutineHistoryContext()
        return AiWorkoutPlannerRequest(
            profile = AiWorkoutPlannerProfile(
                goal = profile.goal.name.lowercase(),
                experience = profile.experience.name.lowercase(),
                currentTrainingStatus = profile.currentTrainingStatus?.stableId,
                trainingDays = profile.trainingDays.map { it.stableId }.sorted(),
                equipment = profile.assistantEquipmentNames(),
                targetWeightKg = profile.targetWeightKg,
                limitations = profile.optionalLimitations?.trim()?.takeIf { it.isNotEmpty() },
                ageYears = profile.ageYears,
                bodyFatPercentage = profile.bodyFatPercentage,
                sessionDurationMinutes = profile.sessionDurationMinutes,
                secondaryGoal = profile.secondaryGoal?.name?.lowercase(),
                structuredLimitations = profile.structuredLimitations.map { it.stableId }.sorted()
            ),
            currentRoutine = AiWorkoutPlannerRoutineContext(
                selectedDayId = routineContext.selectedDayId,
                days = routineContext.routineDays
            ),
            recentWorkouts = routineContext.recentWorkouts,
            muscleCoverage = coverage,
            requestNote = requestNote.trim().take(500).takeIf { it.isNotEmpty() },
            planningContext = buildConfirmedPlanningContext(state),
            currentDateContext = currentAiDateContext(nowMs)
        )
    }

    fun openFitnessProfileFromChat() {
        _uiState.update {
            it.navigateTo(AppScreen.FITNESS_PROFILE).copy(
                journalNotice = null
            )
        }
    }

    fun openFoodWater() {
        // Runs before navigation so the screen opens on today's meals.
        syncTodayMealsFromWeeklyPlan()
        _uiState.update {
            it.navigateTo(AppScreen.FOOD_WATER).copy(
                journalNotice = null,
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                labReportExtraction = LabReportExtractionState.Idle,
                aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle
            )
        }
    }

    private fun syncTodayMealsFromWeeklyPlan() {
        val state = _uiState.value
        val plan = state.weeklyFoodPlan ?: return
        val todayMeals = plan.day(currentFoodPlanDayId())?.meals.orEmpty()
        val weeklyMeals = plan.days.map { it.meals }
        // Meals that don't match any day of the weekly plan were edited by hand and are kept.
        val hasDistinctSavedMeals = state.foodWaterLog.plannedMeals.isNotEmpty() &&
            state.foodWaterLog.plannedMeals !in weeklyMeals
        val syncedLog = state.foodWaterLog.copy(
            plannedMeals = if (hasDistinctSavedMeals) state.foodWaterLog.plannedMeals else todayMeals,
            plannedSupplements = plan.supplements
        )
        // Saves only when something changed. State is updated only after a successful save, and a
        // failed save leaves the log as it was.
        if (syncedLog != state.foodWaterLog) {
            runCatching { foodWaterStore.save(syncedLog) }
                .onSuccess { _uiState.update { current -> current.copy(foodWaterLog = syncedLog) } }
        }
    }

    fun openFoodPlanner() {
        // Without positive credit the shop opens instead of the planner.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            it.navigateTo(AppScreen.FOOD_PLANNER).copy(
                journalNotice = null,
                foodPlanner = it.foodPlanner.copy(
                    errorMessage = null,
                    applied = false,
                    chatMessages = listOf(foodPlannerWelcomeMessage())
                )
            )
        }
    }

    fun closeFoodPlanner() {
        _uiState.update {
            it.popNavigationState().copy(
                foodPlanner = it.foodPlanner.copy(
                    isGenerating = false,
                    errorMessage = null
                )
            )
        }
    }

    fun closeFoodWater() {
        _uiState.update {
            it.popNavigationState().copy(
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                labReportExtraction = LabReportExtractionState.Idle,
                aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle
            )
        }
    }

    /**
     * Handles assistant chat messages: routes them through local food, health and
     * AI paths before falling back to the server, and manages the local health dialogue.
     */
    fun sendAssistantChatMessage(message: String, images: List<String>) {
        val current = _uiState.value
        // A send already in flight drops this message rather than queueing it, so a double tap
        // cannot post twice.
        if (current.assistantChat.isSending) return
        val message = message.trim()
        // The limit is checked after trimming, so surrounding whitespace does not count towards
        // the 800 characters; only the first 800 are echoed back.
        if (message.length > MAX_ASSISTANT_MESSAGE_LENGTH) {
            publishLocalInputClarification(
                message = message.take(MAX_ASSISTANT_MESSAGE_LENGTH),
                question = "پیام طولانی است؛ آن را به چند درخواست کوتاه‌تر تقسیم کنید.",
            )
            return
        }
        // Images past the third are silently discarded.
        val images = images.take(MAX_ASSISTANT_IMAGES)
        if (message.isEmpty() && images.isEmpty()) return
        // A reply to an open dialogue is taken first, before the nutrition and food paths can
        // claim the text. Messages with images skip it.
        if (
            images.isEmpty() &&
            hasPendingLocalHealthDialogue(current) &&
            handleLocalHealthDialogue(message, current, current.assistantChat)
        ) return
        if (images.isEmpty()) {
            localFoodCatalog?.foods?.let { foods ->
                LocalNutritionQuestionResolver.resolve(foods, message)?.let { resolution ->
                    publishLocalNutritionResolution(current.assistantChat, message, resolution)
                    return
                }
            }
        }
        // With images attached, every local path below is skipped and the message goes straight to
        // the server.
        if (images.isNotEmpty()) {
            sendAssistantChatServerMessage(message, images)
            return
        }
        val toolContext = buildAssistantToolContext(current)
        // Questions about today's food are answered locally only when they do not also ask to
        // change the plan. A null local response falls through.
        if (isTodayFoodQuestion(message) && !isFoodPlanWriteRequest(message)) {
            val localResponse = localFoodTodayResponse(
                raw = toolContext.foodTodayJson,
                language = current.settings.language,
            )
            if (localResponse != null) {
                publishLocalAssistantResponse(current.assistantChat, message, localResponse)
                return
            }
        }
        localFoodCatalog?.foods?.let { foods ->
            localFoodConsumptionResponse(
                foods = foods,
                message = message,
                language = current.settings.language,
                contextMessage = latestFoodConversationContext(current.assistantChat),
            )?.let { localResponse ->
                publishLocalAssistantResponse(current.assistantChat, message, localResponse)
                return
            }
        }
        // Legacy health records are migrated best-effort before local analysis.
        current.accountAuth.account?.id?.let { runCatching {
            unifiedHealthEventRepository.migrateLegacy(
                ownerId = it,
                personalHealth = current.personalHealth,
                wellness = current.journal,
                measurements = current.foodWaterLog.healthMeasurements,
                foodWater = current.foodWaterLog,
                zoneId = ZoneId.systemDefault(),
                recordedAtEpochMs = System.currentTimeMillis(),
            )
        } }
        current.accountAuth.account?.let { account ->
            healthDomainAnalysis.replyIfSupported(
                ownerId = account.id,
                message = message,
                nowEpochMs = System.currentTimeMillis(),
                zoneId = ZoneId.systemDefault(),
                persian = current.settings.language == AppLanguage.PERSIAN,
            )?.let { reply ->
                publishLocalHealthAnalysis(current.assistantChat, message, reply)
                return
            }
        }
        // Nothing is pending here, so a handled message means the parser found drafts and started
        // a new dialogue.
        if (handleLocalHealthDialogue(message, current, current.assistantChat)) return
        // Keep the chat in a sending state while the local router decides whether the server is needed.
        _uiState.update {
            it.copy(assistantChat = it.assistantChat.copy(isSending = true, errorMessage = null))
        }
        viewModelScope.launch {
            // A routing exception becomes null, which falls through to the server branch.
            val fallbackDecision = runCatching {
                localAiRoutingPipeline.route(
                    originalText = message,
                    context = buildLocalAiRoutingContext(current, message),
                )
            }.getOrNull()
            when {
                fallbackDecision != null && fallbackDecision.route != LocalAiRoute.SERVER_FALLBACK ->
                    publishLocalAiRoutingDecision(message, fallbackDecision)
                // Explicit food consumption is never answered with the clarification prompt; it
                // goes to the server instead.
                fallbackDecision != null &&
                    shouldClarifyUnsupportedLocalFallback(fallbackDecision) &&
                    !isExplicitFoodConsumption(message) ->
                    publishLocalInputClarification(
                        message = message,
                        question = if (current.settings.language == AppLanguage.ENGLISH) {
                            "I could not understand that message. Please tell me whether you need help with food, sleep, exercise, measurements, or a health record."
                        } else {
                            "متن شما برایم روشن نیست. لطفاً بگویید دربارهٔ غذا، خواب، تمرین، اندازه‌گیری یا ثبت سلامت چه کمکی می‌خواهید."
                        },
                    )
                else -> {
                    // The sending flag set above is cleared before the server path takes over.
                    // Images is always empty in this branch.
                    _uiState.update {
                        it.copy(assistantChat = it.assistantChat.copy(isSending = false))
                    }
                    sendAssistantChatServerMessage(message, images)
                }
            }
        }
    }

    private fun hasPendingLocalHealthDialogue(current: GymUiState): Boolean {
        val account = current.accountAuth.account ?: return false
        return runCatching {
            // A failed resume counts as no pending dialogue.
            healthDialogueCoordinator.resume(account.id, System.currentTimeMillis())?.state?.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        }.getOrDefault(false)
    }

    /**
     * Starts at the latest explicit food-consumption message and keeps at most four user messages
     * from there. For user messages [a, F, b, c, d, e] with F matching, the result is "F b c d".
     */
    private fun latestFoodConversationContext(chat: AssistantChatUiState): String? {
        val userMessages = chat.messages
            .filter { it.role == AssistantChatRole.USER }
            .map { it.text }
        val contextStart = userMessages.indexOfLast(::isExplicitFoodConsumption)
        if (contextStart < 0) return null
        return userMessages.drop(contextStart)
            .take(4)
            .joinToString(" ")
            .ifBlank { null }
    }

    private fun handleLocalHealthDialogue(
        message: String,
        current: GymUiState,
        chat: AssistantChatUiState,
    ): Boolean {
        val account = current.accountAuth.account ?: return false
        val ownerId = account.id
        val accountRevision = localHealthAccountRevision(account)
        val nowEpochMs = System.currentTimeMillis()
        val pending = runCatching {
            healthDialogueCoordinator.resume(ownerId, nowEpochMs)?.state
        }.getOrNull()?.takeIf {
            it.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        }
        if (pending != null) {
            // A null reply returns false so the remaining routes can still handle the text.
            val transition = healthDialogueCoordinator.reply(
                ownerId = ownerId,
                replyText = message,
                currentAccountRevision = accountRevision,
                expectedMessageRevision = pending.messageRevision,
                nowEpochMs = nowEpochMs,
            ) ?: return false
            // A SAVING transition is committed now. Other phases only get action context attached.
            val stableTransition = if (transition.state.phase == HealthDialoguePhase.SAVING) {
                commitLocalHealthDialogue(ownerId, accountRevision, transition, nowEpochMs)
            } else {
                attachLocalHealthActionContext(ownerId, transition, nowEpochMs)
            }
            publishLocalHealthDialogue(chat, message, stableTransition)
            return true
        }
        val extraction = HealthEventTextParser.parse(
            sourceText = message,
            nowEpochMs = nowEpochMs,
            zoneId = ZoneId.systemDefault(),
        )
        // Text with no health drafts is left to the other routes.
        if (extraction.drafts.isEmpty()) return false
        // The source message id is the chat's message count before this message is published.
        val transition = healthDialogueCoordinator.start(
            ownerId = ownerId,
            extraction = extraction,
            messageRevision = chat.messages.size.toLong(),
            accountRevision = accountRevision,
            nowEpochMs = nowEpochMs,
            zoneId = ZoneId.systemDefault(),
        )
        publishLocalHealthDialogue(
            chat = chat,
            userMessage = message,
            transition = attachLocalHealthActionContext(ownerId, transition, nowEpochMs),
        )
        return true
    }

    private fun attachLocalHealthActionContext(
        ownerId: String,
        transition: HealthDialogueTransition,
        nowEpochMs: Long,
    ): HealthDialogueTransition {
        val state = transition.state
        // Only review and saving phases need an action proposal.
        if (
            state.phase != HealthDialoguePhase.AWAITING_REVIEW &&
            state.phase != HealthDialoguePhase.SAVING
        ) {
            return transition
        }
        // The fallback key comes from the dialogue id, so repeated proposals for one dialogue
        // reuse the same idempotency key.
        val idempotencyKey = state.actionIdempotencyKey
            ?: "health-dialogue-${state.dialogueId}"
        // A thrown proposal, or any result other than Ready, leaves the transition unchanged.
        val proposal = runCatching {
            healthActionExecutor.propose(
                ownerId = ownerId,
                drafts = state.drafts.map { it.draft },
                sourceText = state.sourceText,
                idempotencyKey = idempotencyKey,
                nowEpochMs = nowEpochMs,
                expectedBaseVersion = state.actionBaseVersion,
            )
        }.getOrNull() as? HealthActionProposalResult.Ready ?: return transition
        // The expected message revision guards against a dialogue that changed meanwhile. A null
        // result keeps the original transition.
        return healthDialogueCoordinator.attachActionContext(
            ownerId = ownerId,
            expectedMessageRevision = state.messageRevision,
            baseVersion = proposal.proposal.baseVersion,
            idempotencyKey = proposal.proposal.idempotencyKey,
            nowEpochMs = nowEpochMs,
        ) ?: transition
    }

    // Proposes the dialogue's drafts again and commits them; any failure falls back to the
    // coordinator's failure transition, or to the saving transition if there is none.
    private fun commitLocalHealthDialogue(
        ownerId: String,
        accountRevision: Long,
        saving: HealthDialogueTransition,
        nowEpochMs: Long
    ): HealthDialogueTransition {
        val state = saving.state
        // Keep this fallback key identical to the one in localHealthActionUi, so the review shown
        // and the proposal committed are built with the same key.
        val idempotencyKey = state.actionIdempotencyKey ?: "health-dialogue-${state.dialogueId}"
        // A thrown exception and any result other than Ready both fail with "incomplete_action".
        // If failSaving returns null, the unchanged saving transition is returned.
        val proposal: HealthActionProposal = runCatching {
            healthActionExecutor.propose(
                ownerId,
                state.drafts.map { it.draft },
                state.sourceText,
                idempotencyKey,
                nowEpochMs,
                state.actionBaseVersion
            )
        }.getOrNull()
            .let { it as? HealthActionProposalResult.Ready }
            ?.proposal
            ?: return healthDialogueCoordinator.failSaving(ownerId, "incomplete_action", nowEpochMs) ?: saving
        // AlreadyCommitted is handled exactly like Saved, so a commit that was already applied
        // still completes the dialogue. Any null result from the coordinator falls back to the
        // saving transition.
        return when (val result = healthActionExecutor.commit(proposal, nowEpochMs)) {
            is HealthActionCommitResult.Saved,
            is HealthActionCommitResult.AlreadyCommitted -> healthDialogueCoordinator.confirmSaved(
                ownerId,
                accountRevision,
                state.messageRevision,
                nowEpochMs
            )
            is HealthActionCommitResult.Conflict ->
                healthDialogueCoordinator.failSaving(ownerId, result.reasonCode, nowEpochMs)
            is HealthActionCommitResult.Rejected ->
                healthDialogueCoordinator.failSaving(ownerId, result.reasonCode, nowEpochMs)
        } ?: saving
    }

    private fun publishLocalHealthDialogue(
        chat: AssistantChatUiState,
        userMessage: String?,
        transition: HealthDialogueTransition
    ) {
        val state = transition.state
        val ui = localHealthActionUi(state)
        // This `when` must cover every phase. Adding a phase to the enum breaks the build until it
        // gets a branch here and in localHealthActionUi.
        val question = when (state.phase) {
            HealthDialoguePhase.AWAITING_CLARIFICATION -> state.question.orEmpty()
            HealthDialoguePhase.AWAITING_REVIEW ->
                "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0633\u0644\u0627\u0645\u062a \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a. \u062c\u0632\u0626\u06cc\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u0641\u0642\u0637 \u067e\u0633 \u0627\u0632 \u062a\u0623\u06cc\u06cc\u062f \u0630\u062e\u06cc\u0631\u0647 \u06a9\u0646\u06cc\u062f."
            HealthDialoguePhase.SAVING ->
                "\u062f\u0631 \u062d\u0627\u0644 \u0630\u062e\u06cc\u0631\u0647\u0654 \u0645\u0648\u0627\u0631\u062f \u062a\u0623\u06cc\u06cc\u062f\u0634\u062f\u0647\u2026"
            HealthDialoguePhase.COMPLETED ->
                "\u0645\u0648\u0627\u0631\u062f \u062a\u0623\u06cc\u06cc\u062f\u0634\u062f\u0647\u0654 \u0633\u0644\u0627\u0645\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f."
            HealthDialoguePhase.CANCELLED ->
                "\u0644\u063a\u0648 \u0634\u062f\u061b \u0647\u06cc\u0686 \u0631\u06a9\u0648\u0631\u062f\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f."
            HealthDialoguePhase.FAILED ->
                "\u0630\u062e\u06cc\u0631\u0647 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u0627 \u062f\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f \u06cc\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u062f."
            HealthDialoguePhase.INTERPRETING ->
                "\u062f\u0631 \u062d\u0627\u0644 \u0622\u0645\u0627\u062f\u0647\u200c\u0633\u0627\u0632\u06cc \u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633\u2026"
        }
        val safetyNotes = buildList {
            add("\u0627\u06cc\u0646 \u062b\u0628\u062a \u0633\u0644\u0627\u0645\u062a \u062a\u0634\u062e\u06cc\u0635 \u067e\u0632\u0634\u06a9\u06cc \u06cc\u0627 \u062a\u0648\u0635\u06cc\u0647\u0654 \u062f\u0648\u0632 \u062f\u0627\u0631\u0648 \u0646\u06cc\u0633\u062a.")
            // Symptom drafts get an extra warning to stop training and seek help.
            if (state.drafts.any { it.draft.eventType == HealthEventType.SYMPTOM }) {
                add("\u0627\u06af\u0631 \u0639\u0644\u0627\u0645\u062a \u062c\u062f\u06cc\u060c \u0631\u0648 \u0628\u0647 \u0628\u062f\u062a\u0631 \u0634\u062f\u0646\u060c \u0633\u0631\u06af\u06cc\u062c\u0647\u060c \u0636\u0639\u0641 \u06cc\u0627 \u062a\u0646\u06af\u06cc \u0646\u0641\u0633 \u062f\u0627\u0631\u06cc\u062f\u060c \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u0645\u062a\u0648\u0642\u0641 \u06a9\u0646\u06cc\u062f \u0648 \u0627\u0632 \u0645\u062a\u062e\u0635\u0635 \u06cc\u0627 \u0627\u0648\u0631\u0698\u0627\u0646\u0633 \u0645\u062d\u0644\u06cc \u06a9\u0645\u06a9 \u0628\u06af\u06cc\u0631\u06cc\u062f.")
            }
        }
        // Only a dialogue awaiting review reports full confidence. Every other phase reports 0.85.
        val confidence = if (state.phase == HealthDialoguePhase.AWAITING_REVIEW) 1.0 else 0.85
        val message = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = question,
            reason = "\u0627\u0633\u062a\u062e\u0631\u0627\u062c \u0648 \u0628\u0631\u0631\u0633\u06cc \u0627\u0648\u0644\u06cc\u0647 \u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u061b \u062a\u0627 \u062a\u0623\u06cc\u06cc\u062f \u0634\u0645\u0627 \u0631\u06a9\u0648\u0631\u062f\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f.",
            warnings = safetyNotes,
            confidence = confidence,
            localHealthAction = ui
        )
        val userChatMessage = userMessage?.let {
            AssistantChatMessage(role = AssistantChatRole.USER, text = it)
        }
        // The user message, when present, is appended before the assistant reply. listOfNotNull
        // drops it when it is null. Sending state and any earlier error are cleared together.
        _uiState.update { current ->
            current.copy(
                assistantChat = current.assistantChat.copy(
                    messages = current.assistantChat.messages + listOfNotNull(userChatMessage, message),
                    isSending = false,
                    errorMessage = null
                )
            )
        }
    }

    private fun localHealthActionUi(state: HealthAssistantDialogueState): LocalHealthActionUi? {
        val status = when (state.phase) {
            HealthDialoguePhase.AWAITING_CLARIFICATION -> LocalHealthActionStatus.CLARIFICATION
            HealthDialoguePhase.AWAITING_REVIEW -> LocalHealthActionStatus.REVIEW
            HealthDialoguePhase.SAVING -> LocalHealthActionStatus.SAVING
            HealthDialoguePhase.COMPLETED -> LocalHealthActionStatus.SAVED
            HealthDialoguePhase.CANCELLED -> LocalHealthActionStatus.CANCELLED
            HealthDialoguePhase.FAILED -> LocalHealthActionStatus.FAILED
            // An interpreting dialogue has no action card at all, and the caller receives null.
            HealthDialoguePhase.INTERPRETING -> return null
        }
        // Only reviewable or saved dialogues carry a review, rebuilt from a fresh proposal.
        val review: HealthActionReview? = if (
            status == LocalHealthActionStatus.REVIEW ||
            status == LocalHealthActionStatus.SAVING ||
            status == LocalHealthActionStatus.SAVED
        ) {
            val idempotencyKey = state.actionIdempotencyKey ?: "health-dialogue-${state.dialogueId}"
            // Uses the state's updatedAtEpochMs rather than the current time, so rebuilding the
            // review for an unchanged state passes the same inputs. Any exception or non-Ready
            // result leaves the review null.
            runCatching {
                healthActionExecutor.propose(
                    state.ownerId,
                    state.drafts.map { it.draft },
                    state.sourceText,
                    idempotencyKey,
                    state.updatedAtEpochMs,
                    state.actionBaseVersion
                )
            }.getOrNull()
                .let { it as? HealthActionProposalResult.Ready }
                ?.review
        } else {
            null
        }
        return LocalHealthActionUi(
            state.dialogueId,
            status,
            review,
            state.question,
            state.messageRevision,
            state.failureReason
        )
    }

    // Stable non-negative hash of the account's id, status and role.
    private fun localHealthAccountRevision(account: TorvaLiaAccount): Long {
        // The "|" separators keep field boundaries apart, so id "a" with status "bc" does not hash
        // the same as id "ab" with status "c".
        val material = "${account.id}|${account.accountStatus}|${account.role}"
        // Hashes character by character: xor each code in, then multiply. The Long multiply wraps
        // on overflow, which the hash relies on. A change to the account's id, status or role
        // gives a different revision.
        var value = 1469598103934665603L
        for (character in material) {
            value = value xor character.code.toLong()
            value *= 1099511628211L
        }
        // Clears the sign bit so the revision is never negative. For example, -5 becomes
        // 9223372036854775803.
        return value and Long.MAX_VALUE
    }

    fun confirmLocalHealthAction(dialogueId: String) {
        // Nothing happens without a signed-in account, because the dialogue is keyed by the
        // account id.
        val account = _uiState.value.accountAuth.account ?: return
        val ownerId = account.id
        val nowEpochMs = System.currentTimeMillis()
        // A failure or null from resume ends the call silently. Only a dialogue that still has the
        // tapped id and is AWAITING_REVIEW goes on, so a repeated confirm or a tap on an older
        // dialogue's card does nothing.
        val state = runCatching { healthDialogueCoordinator.resume(ownerId, nowEpochMs)?.state }
            .getOrNull()
            ?.takeIf { it.dialogueId == dialogueId && it.phase == HealthDialoguePhase.AWAITING_REVIEW }
            ?: return
        // requestSave and commitLocalHealthDialogue get the same revision, derived from the same
        // account. A null from requestSave stops the confirm before anything is written or
        // published.
        val saving = healthDialogueCoordinator.requestSave(
            ownerId,
            localHealthAccountRevision(account),
            state.messageRevision,
            nowEpochMs
        ) ?: return
        val transition = commitLocalHealthDialogue(
            ownerId,
            localHealthAccountRevision(account),
            saving,
            nowEpochMs
        )
        // No user message is passed, so only the assistant's reply is appended to the chat.
        publishLocalHealthDialogue(_uiState.value.assistantChat, null, transition)
    }

    /**
     * Runs every guard before touching the chat, so a rejected send leaves no user bubble behind
     * and only sets an error.
     */
    private fun sendAssistantChatServerMessage(normalizedMessage: String, images: List<String>) {
                // One snapshot feeds all guards and the request, so they all judge the same
                // settings, account and chat.
                val stateSnapshot = _uiState.value
                val chat = stateSnapshot.assistantChat
                if (!stateSnapshot.settings.aiFeaturesEnabled) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(errorMessage = AppErrorCode.SERVICE_NOT_CONFIGURED.userMessage))
                    }
                    return
                }
                if (!hasInternetConnection()) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(errorMessage = AppErrorCode.NO_INTERNET.userMessage))
                    }
                    return
                }
                if (stateSnapshot.accountAuth.account == null) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(errorMessage = AppErrorCode.AUTH_EXPIRED.userMessage))
                    }
                    return
                }
                // No error is written here on failure; this guard returns silently.
                if (!requirePositiveCreditForAi()) {
                    return
                }
                if (!stateSnapshot.accountAuth.canUseAssistantChat(stateSnapshot.settings.assistantProModeEnabled)) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(errorMessage = AppErrorCode.INSUFFICIENT_CREDIT.userMessage))
                    }
                    return
                }
                if (!chat.isConfigured) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(errorMessage = AppErrorCode.SERVICE_NOT_CONFIGURED.userMessage))
                    }
                    return
                }
                // An image-only send has an empty text, so the service gets a fixed prompt
                // instead.
                val textForService = normalizedMessage.ifEmpty { "این تصویر را در زمینه تمرین و تناسب اندام توضیح بده." }
                // The visible bubble uses its own fallback text, separate from the text sent to
                // the service.
                val userMessageText = normalizedMessage.ifEmpty { "تصویر برای بررسی ارسال شد." }
                // History is read before the new message is appended, so the current message is
                // never sent twice. It keeps at most the last 10 messages, each cut to 2,000
                // characters.
                val recentMessages = chat.messages.takeLast(MAX_ASSISTANT_HISTORY_MESSAGES).map { message ->
                    AiAssistantHistoryMessage(
                        role = if (message.role == AssistantChatRole.USER) {
                            AiAssistantHistoryRole.USER
                        } else {
                            // Every role other than USER is sent as ASSISTANT.
                            AiAssistantHistoryRole.ASSISTANT
                        },
                        text = message.text.take(MAX_ASSISTANT_HISTORY_TEXT_LENGTH)
                    )
                }
                val toolContext = buildAssistantToolContext(stateSnapshot)
                // The user bubble shows and loading starts before the network call. Any earlier
                // error is cleared.
                _uiState.update {
                    it.copy(
                        assistantChat = chat.copy(
                            messages = chat.messages + AssistantChatMessage(
                                role = AssistantChatRole.USER,
                                text = userMessageText,
                                imageCount = images.size
                            ),
                            isSending = true,
                            errorMessage = null
                        )
                    )
                }
                viewModelScope.launch {
                    val result = runCatching {
                        aiAssistantChatClient.ask(
                            message = textForService,
                            images = images,
                            history = recentMessages,
                            foodContext = null,
                            profileContext = null,
                            routineHistoryContext = null,
                            localTools = toolContext,
                            focusContext = chat.focus.promptLabel,
                            language = stateSnapshot.settings.language,
                            proMode = stateSnapshot.settings.assistantProModeEnabled
                        )
                    }
                    // Builds from the live state, not the snapshot, so chat changes made during
                    // the request survive. On failure the messages stay as they were and only the
                    // error is set. On success the error becomes null.
                    _uiState.update {
                        it.copy(
                            assistantChat = it.assistantChat.copy(
                                isSending = false,
                                messages = result.getOrNull()?.let { response ->
                                    it.assistantChat.messages + AssistantChatMessage(
                                        role = AssistantChatRole.ASSISTANT,
                                        text = response.summary,
                                        nextActions = response.nextActions,
                                        reason = response.reason,
                                        warnings = response.warnings,
                                        exerciseAlternatives = response.exerciseAlternatives,
                                        confidence = response.confidence,
                                        suggestedFoods = response.suggestedFoods,
                                        suggestedWaterMilliliters = response.suggestedWaterMilliliters,
                                        routineDraft = response.routineDraft,
                                        proposals = response.proposals,
                                        orchestrationTrace = response.orchestrationTrace
                                    )
                                } ?: it.assistantChat.messages,
                                errorMessage = result.exceptionOrNull()?.let(AppErrorCatalog::userMessage)
                            )
                        )
                    }
                    // Runs after both success and failure.
                    refreshAccountCreditAfterAi()
                }
    }

    private fun buildLocalAiRoutingContext(
        current: GymUiState,
        normalized: String
    ): LocalAiRoutingContext {
        // One timestamp drives the week window, the sync and stale times, and the requested day,
        // so they agree.
        val now = System.currentTimeMillis()
        // Only the "this week" phrase yields a calculation. Volume is checked before adherence and
        // adherence before progress, so a text matching several gets the first one.
        val calculationRequest = when {
            "این هفته" in normalized -> PerformancePeriod.week(
                window = TrainingWeekWindow.current(now),
                label = "این هفته"
            ).let { period ->
                when {
                    "حجم" in normalized && "تمرین" in normalized ->
                        PerformanceCalculationRequest.WorkoutVolume(period)
                    "پایبندی" in normalized || ("چند درصد" in normalized && "برنامه" in normalized) ->
                        PerformanceCalculationRequest.Adherence(period)
                    "خلاصه" in normalized && "پیشرفت" in normalized ->
                        PerformanceCalculationRequest.WeeklyProgress(period)
                    else -> null
                }
            }
            else -> null
        }
        // Built only when a calculation was requested. Stale time is now + 300,000 ms (5 min).
        val performanceSnapshot = calculationRequest?.let {
            PerformanceDataSnapshot(
                program = current.program,
                history = current.history,
                source = PerformanceDataSource.DEVICE_LOCAL_CACHE,
                dataAsOfEpochMs = now,
                freshUntilEpochMs = now + LOCAL_PERFORMANCE_FRESHNESS_MS,
                calorieEntries = current.foodWaterLog.foodEntries.map { entry ->
                    PerformanceCalorieEntry(
                        id = entry.id,
                        loggedAtEpochMs = entry.loggedAtEpochMs,
                        caloriesKcal = entry.caloriesKcal
                    )
                }
            )
        }
        // Plan intents count as ready only when at least one day is scheduled. History counts as
        // ready once any entry exists.
        return LocalAiRoutingContext(
            values = mapOf(
                "approved_training_plan" to (current.program.scheduledDayCount > 0),
                "training_plan" to (current.program.scheduledDayCount > 0),
                "workout_history" to current.history.isNotEmpty()
            ),
            performanceSnapshot = performanceSnapshot,
            performanceRequest = calculationRequest,
            workoutProgram = current.program,
            requestedWorkoutDay = LocalWorkoutAnswerResolver.requestedDay(normalized, now),
            requestedExercise = LocalWorkoutAnswerResolver.requestedExercise(normalized)
        )
    }

    private fun publishLocalAiRoutingDecision(
        message: String,
        decision: LocalAiRouteDecision,
    ) {
        // A clarification question is used only when there is no answer text; with neither,
        // nothing is appended and isSending keeps its current value.
        val answer = decision.answerText ?: decision.clarificationQuestion ?: return
        // Reasons not listed here fall through to the generic else text, so a new reason value
        // still gets a reason line.
        val reasonText = when (decision.reason) {
            LocalAiRouteReason.SAFE_RULE_MATCH ->
                "پاسخ از قانون امن محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.EXACT_MATCH ->
                "پاسخ از تطبیق دقیق محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.HIGH_CONFIDENCE_INTENT ->
                "پاسخ با اطمینان بالا از مدل محلی آماده شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.CALCULATION_CONTEXT_READY ->
                "محاسبه با داده\u200cهای ثبت\u200cشده روی دستگاه انجام شد؛ اتصال شبکه لازم نیست."
            LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
            LocalAiRouteReason.MEDIUM_CONFIDENCE,
            LocalAiRouteReason.CALCULATION_UNAVAILABLE ->
                "برای پاسخ محلی به اطلاعات بیشتری نیاز است."
            LocalAiRouteReason.INPUT_TOO_LONG,
            LocalAiRouteReason.UNSUPPORTED_LANGUAGE,
            LocalAiRouteReason.CONFLICTING_CLAUSES,
            LocalAiRouteReason.MEANINGLESS_TEXT ->
                "ورودی پیش از مدل محلی بررسی شد و نیاز به اصلاح دارد."
            else ->
                "پاسخ محلی آماده شد؛ اتصال شبکه لازم نیست."
        }
        // Deterministic calculations carry a note that only on-device data was used.
        val closingDigest = decision.takeIf {
            // Only the deterministic-calculation route gets the extra note; every other route
            // leaves warnings empty.
            it.route == LocalAiRoute.DETERMINISTIC_CALCULATION
        }?.let {
            "این نتیجه فقط از داده\u200cهای ثبت\u200cشده روی دستگاه محاسبه شده است و داده\u0654 ثبت\u200cنشده را حدس نمی\u200cزند."
        }
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = answer,
            reason = reasonText,
            warnings = listOfNotNull(closingDigest),
            confidence = decision.confidence?.toDouble() ?: 1.0,
        )
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        // The user's message and the reply are appended in one update, question first, so
        // observers never see one without the other. isSending and any earlier error are cleared
        // in the same step.
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    /**
     * Fixed confidence 1.0 and a fixed warning; the reply text is the question passed in.
     */
    private fun publishLocalInputClarification(message: String, question: String) {
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = question,
            reason = "ورودی پیش از مدل محلی بررسی شد و برای حفظ دقت نیاز به اصلاح دارد.",
            warnings = listOf("متن اصلی برای مدل یا سرور ارسال نشد."),
            confidence = 1.0,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalAssistantResponse(
        chat: AssistantChatUiState,
        message: String,
        response: AiAssistantChatResponse,
    ) {
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        // Every field is copied straight from the response; nothing is defaulted here.
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = response.summary,
            reason = response.reason,
            warnings = response.warnings,
            exerciseAlternatives = response.exerciseAlternatives,
            confidence = response.confidence,
            suggestedFoods = response.suggestedFoods,
            suggestedWaterMilliliters = response.suggestedWaterMilliliters,
            routineDraft = response.routineDraft,
            proposals = response.proposals,
            orchestrationTrace = response.orchestrationTrace,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalHealthAnalysis(
        chat: AssistantChatUiState,
        message: String,
        response: HealthAnalysisReply,
    ) {
        val assistantMessage = AssistantChatMessage(
            role = AssistantChatRole.ASSISTANT,
            text = response.text,
            reason = response.reason,
            warnings = response.warnings,
            confidence = 1.0,
        )
        // This is built after the reply but still appended before it, so the chat order stays
        // question then answer.
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    private fun publishLocalNutritionResolution(
        chat: AssistantChatUiState,
        message: String,
        resolution: LocalNutritionQuestionResolution,
    ) {
        // Used as an expression without else, this when must cover every resolution type; a new
        // type needs its own branch here.
        val assistantMessage = when (resolution) {
            is LocalNutritionQuestionResolution.Answer -> AssistantChatMessage(
                role = AssistantChatRole.ASSISTANT,
                text = resolution.textFa,
                reason = "پاسخ از کاتالوگ غذایی محلی دستگاه؛ اتصال شبکه لازم نیست.",
                warnings = listOf(resolution.warningFa),
                confidence = 1.0,
            )
            is LocalNutritionQuestionResolution.Clarification -> AssistantChatMessage(
                role = AssistantChatRole.ASSISTANT,
                text = resolution.questionFa,
                reason = "برای پاسخ محلی به جزئیات بیشتری نیاز است.",
                confidence = 0.85,
            )
        }
        val userMessage = AssistantChatMessage(
            role = AssistantChatRole.USER,
            text = message,
        )
        _uiState.update { state ->
            state.copy(
                assistantChat = state.assistantChat.copy(
                    messages = state.assistantChat.messages + userMessage + assistantMessage,
                    isSending = false,
                    errorMessage = null,
                ),
            )
        }
    }

    fun clearAssistantChat() {
        _uiState.update { state ->
            if (state.assistantChat.isSending) {
                state
            } else {
                state.copy(
                    assistantChat = state.assistantChat.copy(
                        messages = emptyList(),
                        errorMessage = null,
                    ),
                )
            }
        }
    }

    fun saveAssistantChatSuggestions(messageId: String) {
        val message = _uiState.value.assistantChat.messages.firstOrNull { it.id == messageId } ?: return
        // Only assistant messages not yet saved go on. The flag set below makes a repeated call a
        // no-op.
        if (message.role != AssistantChatRole.ASSISTANT || message.savedSuggestions) return
        // One timestamp is shared by every entry from this message. A suggestion's own time
        // overrides it for foods, but water always uses it.
        val loggedAt = System.currentTimeMillis()
        // Any source other than "LOCAL_CATALOG", including null, is recorded as an AI estimate
        // rather than a catalog entry.
        val foods = message.suggestedFoods.map { suggestion ->
            FoodLogEntry(
                loggedAtEpochMs = suggestion.loggedAtEpochMs ?: loggedAt,
                name = suggestion.name,
                serving = suggestion.serving,
                caloriesKcal = suggestion.caloriesKcal,
                proteinGrams = suggestion.proteinGrams,
                carbohydratesGrams = suggestion.carbohydratesGrams,
                fatGrams = suggestion.fatGrams,
                creatineGrams = suggestion.creatineGrams,
                fiberGrams = suggestion.fiberGrams,
                sugarGrams = suggestion.sugarGrams,
                saturatedFatGrams = suggestion.saturatedFatGrams,
                cholesterolMilligrams = suggestion.cholesterolMilligrams,
                sodiumMilligrams = suggestion.sodiumMilligrams,
                potassiumMilligrams = suggestion.potassiumMilligrams,
                calciumMilligrams = suggestion.calciumMilligrams,
                ironMilligrams = suggestion.ironMilligrams,
                vitaminAMicrograms = suggestion.vitaminAMicrograms,
                vitaminCMilligrams = suggestion.vitaminCMilligrams,
                vitaminDMicrograms = suggestion.vitaminDMicrograms,
                vitaminB12Micrograms = suggestion.vitaminB12Micrograms,
                source = if (suggestion.source == "LOCAL_CATALOG") FoodEntrySource.LOCAL_CATALOG else FoodEntrySource.AI_ESTIMATE,
                catalogFoodId = suggestion.catalogFoodId,
                portionGrams = suggestion.portionGrams,
                mealSlot = MealTimeSlot.fromStableId(suggestion.mealSlot),
                portionConfidence = FoodPortionConfidence.fromStableId(suggestion.portionConfidence),
                portionBasis = FoodPortionBasis.fromStableId(suggestion.portionBasis),
                assumptions = suggestion.assumptions
            )
        }
        val drinks = message.suggestedWaterMilliliters.map { amount ->
            WaterLogEntry(loggedAtEpochMs = loggedAt, milliliters = amount)
        }
        // With nothing to save, the message stays unflagged and no notice is shown.
        if (foods.isEmpty() && drinks.isEmpty()) return
        updateFoodWater(
            transform = { current ->
                // New entries go first; each list keeps at most 1,000 entries.
                current.copy(
                    foodEntries = (foods + current.foodEntries).take(MAX_FOOD_WATER_ENTRIES),
                    waterEntries = (drinks + current.waterEntries).take(MAX_FOOD_WATER_ENTRIES)
                )
            },
            notice = "پیشنهادهای تأییدشدهٔ گفت‌وگو در جدول غذا و آب ذخیره شدند."
        )
        // The message is flagged only after its entries have been passed to updateFoodWater.
        _uiState.update {
            it.copy(
                assistantChat = it.assistantChat.copy(
                    messages = it.assistantChat.messages.map { current ->
                        if (current.id == messageId) current.copy(savedSuggestions = true) else current
                    }
                )
            )
        }
    }

    fun applyAssistantRoutineDraft(messageId: String) {
        val message = _uiState.value.assistantChat.messages.firstOrNull { it.id == messageId } ?: return
        if (message.role != AssistantChatRole.ASSISTANT || message.appliedRoutineDraft) return
        // A missing draft and one that cannot become a weekly program both end in the notice
        // below, with nothing stored.
        val program = message.routineDraft?.toWeeklyProgramOrNull()
        if (program == null) {
            _uiState.update {
                it.copy(
                    assistantChat = it.assistantChat.copy(
                        errorMessage = "پیش‌نویس برنامه قابل استفاده نیست؛ هیچ تغییری ذخیره نشد."
                    )
                )
            }
            return
        }
        // The program is stored first, then reminders are rebuilt from it with the current
        // settings.
        store.saveProgram(program)
        reminderScheduler.reschedule(program, _uiState.value.settings)
        // The selected day becomes the program's first routine day. With no routines, the previous
        // selection stays.
        _uiState.update {
            it.copy(
                program = program,
                selectedDay = program.routines.keys.firstOrNull() ?: it.selectedDay,
                assistantChat = it.assistantChat.copy(
                    messages = it.assistantChat.messages.map { current ->
                        if (current.id == messageId) current.copy(appliedRoutineDraft = true) else current
                    }
                )
            )
        }
        // Runs after the state holds the new program and the applied flag.
        syncAfterLocalChange()
    }

    // Assistant proposal flow: confirms a proposal with the assistant service, applies its
    // change to the program, meal plan or nutrition targets, and marks it applied.
    fun confirmAssistantProposal(messageId: String, proposalId: String) {
        val message = _uiState.value.assistantChat.messages
            .firstOrNull { candidate -> candidate.id == messageId }
        val proposal = message?.proposals?.firstOrNull { candidate -> candidate.id == proposalId }
        // Only an unapplied proposal on an assistant message can be confirmed. Anything else
        // returns before any network call is made.
        if (message?.role != AssistantChatRole.ASSISTANT || proposal == null || proposal.applied) return

        viewModelScope.launch {
            runCatching {
                // Confirmation with the service comes first, so if it throws, onFailure runs
                // before any local change is made.
                aiAssistantChatClient.confirmProposal(proposal.id)
                // Re-read the state: the proposal may have changed while confirming.
                val current = _uiState.value
                val currentMessage = current.assistantChat.messages
                    .firstOrNull { candidate -> candidate.id == messageId }
                val currentProposal = currentMessage?.proposals
                    ?.firstOrNull { candidate -> candidate.id == proposalId }
                // This repeats the entry guard against the fresh state. A proposal applied in the
                // meantime fails here with IllegalArgumentException and is not applied twice.
                require(
                    currentMessage?.role == AssistantChatRole.ASSISTANT &&
                        currentProposal != null &&
                        !currentProposal.applied,
                )
                // A missing field or an unknown kind throws through error() or require(), so a
                // proposal that fails validation never reaches markAssistantProposalApplied.
                when (currentProposal.kind) {
                    "change_rest" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        val restType = currentProposal.restType ?: error("rest")
                        val restSeconds = currentProposal.restSeconds ?: error("seconds")
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val item = routine[routineIndex]
                        // Rest values are only accepted for an item that belongs to a group.
                        require(item.isGrouped)
                        // Transition rest is capped at 120 seconds and round rest at 600. Any
                        // other rest type is rejected, and a round rest of 700 fails the range
                        // check below.
                        val maxSeconds = when (restType) {
                            "transition" -> 120
                            "round" -> 600
                            else -> error("rest")
                        }
                        require(restSeconds in 0..maxSeconds)
                        val updated = routine.mapIndexed { index, exercise ->
                            if (index != routineIndex) {
                                exercise
                            } else if (restType == "transition") {
                                exercise.copy(transitionRestSeconds = restSeconds)
                            } else {
                                exercise.copy(roundRestSeconds = restSeconds)
                            }
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "replace_exercise" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        // Both an unknown exercise id and CUSTOM end in error("exercise").
                        val replacementType = currentProposal.replacementExerciseId
                            ?.let(ExerciseType::fromId)
                            ?.takeIf { exercise -> exercise != ExerciseType.CUSTOM }
                            ?: error("exercise")
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val updated = routine.mapIndexed { index, item ->
                            if (index == routineIndex) {
                                // Clearing groupId takes the replaced item out of whatever group
                                // it was in.
                                item.copy(
                                    exercise = replacementType,
                                    groupId = null,
                                )
                            } else {
                                item
                            }
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "adjust_routine" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        val sets = currentProposal.sets ?: error("sets")
                        val reps = currentProposal.reps ?: error("reps")
                        // Both ranges include their bounds: 1 to 10 sets and 1 to 100 reps.
                        require(sets in 1..10 && reps in 1..100)
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val updated = routine.mapIndexed { index, item ->
                            if (index == routineIndex) item.copy(reps = reps, sets = sets) else item
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "add_food_water" -> saveAssistantFoodWaterProposal(currentProposal, current)
                    "next_week_plan" -> {
                        // A draft that does not convert to a weekly program fails the whole
                        // proposal.
                        val nextProgram = currentProposal.routineDraft
                            ?.toWeeklyProgramOrNull()
                            ?: error("plan")
                        saveAssistantProgram(nextProgram)
                    }
                    "set_nutrition_targets" -> saveAssistantNutritionTargets(currentProposal, current)
                    "edit_meal_plan" -> saveAssistantMealPlanProposal(currentProposal, current)
                    else -> error("proposal")
                }
                // This is reached only when the chosen branch finished without throwing.
                markAssistantProposalApplied(messageId, proposalId)
            }.onFailure {
                // Any exception from confirming, validating or saving ends here and shows an error
                // in the chat. markAssistantProposalApplied is not reached, so the proposal stays
                // unapplied.
                _uiState.update { state ->
                    state.copy(
                        assistantChat = state.assistantChat.copy(
                            errorMessage = "پیشنهاد تأیید نشد؛ چیزی ذخیره نشد.",
                        ),
                    )
                }
            }
        }
    }

    private fun saveAssistantProgram(
        program: WeeklyProgram,
        persistImmediately: Boolean = false,
    ): Boolean {
        // A store that throws counts as a failed save. Reminders, UI state and sync are then left
        // untouched.
        val saved = runCatching { store.saveProgram(program, persistImmediately) }
            .getOrDefault(false)
        if (!saved) return false
        // Reminders are built from the new program but the current settings.
        reminderScheduler.reschedule(program, _uiState.value.settings)
        // Keep the selected day if it still has exercises, otherwise move to the first planned day.
        _uiState.update { state ->
            state.copy(program = program, selectedDay = state.selectedDay.takeIf { day ->
                program.routineFor(day).isNotEmpty()
            } ?: program.routines.keys.firstOrNull() ?: state.selectedDay)
        }
        syncAfterLocalChange()
        return true
    }

    fun retryAssistantChatMessage() {
        // This resends the text of the latest user message. It does nothing if there is no user
        // message or its text is blank.
        val message = _uiState.value.assistantChat.messages
            .lastOrNull { it.role == AssistantChatRole.USER }
            ?.text
            ?.takeIf { it.isNotBlank() }
            ?: return
        sendAssistantChatMessage(message, emptyList())
    }

    /**
     * Each AI feature is enabled only when its client is configured and an account session is
     * saved.
     */
    fun refreshAiConfiguration() {
        _uiState.update {
            it.copy(
                assistantChat = it.assistantChat.copy(
                    isConfigured = aiAssistantChatClient.isConfigured && accountClient.getSavedSession() != null,
                ),
                workoutPlanner = it.workoutPlanner.copy(
                    isConfigured = aiWorkoutPlannerClient.isConfigured() && accountClient.getSavedSession() != null,
                ),
                foodPlanner = it.foodPlanner.copy(
                    isConfigured = aiFoodPlanClient.isConfigured() && accountClient.getSavedSession() != null,
                ),
            )
        }
    }

    fun selectDay(day: WorkoutDay) {
        _uiState.update { it.copy(selectedDay = day) }
    }

    fun addExercise(day: WorkoutDay, exercise: ExerciseType) {
        // The exercise is added to the end of the day's routine. The same exercise type can appear
        // more than once.
        val routine = _uiState.value.program.routineFor(day) + RoutineItem(exercise = exercise)
        updateRoutine(day, routine)
    }

    private fun saveAssistantFoodWaterProposal(proposal: AiAssistantProposal, state: GymUiState) {
        // All checks run before any entry is built or saved, so one out-of-range food or water
        // amount rejects the whole proposal with IllegalArgumentException and nothing is stored.
        require(proposal.foods.size <= 12 && proposal.waterMilliliters.size <= 6)
        require(proposal.waterMilliliters.all { it in 50..5_000 })
        require(proposal.foods.all { food ->
            food.name.isNotBlank() && food.name.length <= 100
                && food.serving.isNotBlank() && food.serving.length <= 120
                && food.caloriesKcal in 0..10_000
                && food.proteinGrams in 0.0..1_000.0
                && food.carbohydratesGrams in 0.0..1_000.0
                && food.fatGrams in 0.0..1_000.0
                && food.creatineGrams in 0.0..50.0
        })
        val now = System.currentTimeMillis()
        // A food without its own time gets the shared save time. Water entries always use that
        // time.
        val foodEntries = proposal.foods.map { food ->
                FoodLogEntry(
                    loggedAtEpochMs = food.loggedAtEpochMs ?: now,
                    name = food.name,
                    serving = food.serving,
                    caloriesKcal = food.caloriesKcal,
                    proteinGrams = food.proteinGrams,
                    carbohydratesGrams = food.carbohydratesGrams,
                    fatGrams = food.fatGrams,
                    creatineGrams = food.creatineGrams,
                    fiberGrams = food.fiberGrams,
                    sugarGrams = food.sugarGrams,
                    saturatedFatGrams = food.saturatedFatGrams,
                    cholesterolMilligrams = food.cholesterolMilligrams,
                    sodiumMilligrams = food.sodiumMilligrams,
                    potassiumMilligrams = food.potassiumMilligrams,
                    calciumMilligrams = food.calciumMilligrams,
                    ironMilligrams = food.ironMilligrams,
                    vitaminAMicrograms = food.vitaminAMicrograms,
                    vitaminCMilligrams = food.vitaminCMilligrams,
                    vitaminDMicrograms = food.vitaminDMicrograms,
                    vitaminB12Micrograms = food.vitaminB12Micrograms,
                    source = FoodEntrySource.AI_ESTIMATE,
                    catalogFoodId = food.catalogFoodId,
                    portionGrams = food.portionGrams,
                    mealSlot = MealTimeSlot.fromStableId(food.mealSlot),
                    portionConfidence = FoodPortionConfidence.fromStableId(food.portionConfidence),
                    portionBasis = FoodPortionBasis.fromStableId(food.portionBasis),
                    assumptions = food.assumptions,
                )
            }
        val waterEntries = proposal.waterMilliliters.map {
                WaterLogEntry(loggedAtEpochMs = now, milliliters = it)
            }
        // New entries go in front of the stored ones before the cap, so when the log is full the
        // entries at the end of the old list are dropped. For example, 998 stored foods plus 5 new
        // ones keep 1,000, and the last 3 old entries are lost.
        val updated = state.foodWaterLog.copy(
            foodEntries = (foodEntries + state.foodWaterLog.foodEntries).take(MAX_LOG_ENTRIES),
            waterEntries = (waterEntries + state.foodWaterLog.waterEntries).take(MAX_LOG_ENTRIES),
        )
        // The log is written to the store before the UI state changes. Sync runs last, after both
        // hold the new log.
        foodWaterStore.save(updated)
        _uiState.update {
            it.copy(foodWaterLog = updated, journalNotice = "پیشنهاد تأییدشده ذخیره شد.")
        }
        syncAfterLocalChange()
    }

    private fun saveAssistantMealPlanProposal(proposal: AiAssistantProposal, state: GymUiState) {
        require(proposal.plannedMeals.size <= 12)
        // An unknown meal slot throws before anything is saved. A blank id gets a fresh random
        // UUID.
        val planned = proposal.plannedMeals
            .map { meal ->
                PlannedMeal(
                    id = meal.id.trim().ifBlank { UUID.randomUUID().toString() },
                    slot = MealTimeSlot.fromStableId(meal.slot) ?: error("meal slot"),
                    name = meal.name.trim(),
                    portion = meal.portion.trim(),
                    portionGrams = meal.portionGrams,
                    caloriesKcal = meal.caloriesKcal,
                    proteinGrams = meal.proteinGrams,
                    carbohydratesGrams = meal.carbohydratesGrams,
                    fatGrams = meal.fatGrams,
                    notes = meal.notes.trim(),
                )
            }
            .distinctBy { it.id }
            .sortedBy { it.id }
        // Completions whose plan id no longer appears in the new plan are dropped, so none point
        // at a removed meal.
        val activePlanIds = planned.map { it.id }.toHashSet()
        val updated = state.foodWaterLog.copy(
            plannedMeals = planned,
            mealCompletions = state.foodWaterLog.mealCompletions
                .filter { it.planId in activePlanIds },
        )
        foodWaterStore.save(updated)
        _uiState.update {
            it.copy(
                foodWaterLog = updated,
                journalNotice = "برنامه وعده‌های امروز پس از تأیید شما به‌روزرسانی شد.",
            )
        }
        syncAfterLocalChange()
    }

    private fun saveAssistantNutritionTargets(
        proposal: AiAssistantProposal,
        state: GymUiState,
    ) {
        // A proposal without targets throws IllegalStateException, and the journal is left
        // unchanged.
        val suggestion = proposal.nutritionTargets ?: error("nutrition targets")
        val updated = NutritionTargets(
            caloriesKcal = suggestion.caloriesKcal,
            proteinGrams = suggestion.proteinGrams,
            carbohydratesGrams = suggestion.carbohydratesGrams,
            fatGrams = suggestion.fatGrams,
            waterMilliliters = suggestion.waterMilliliters,
            caloriesMinKcal = suggestion.caloriesMinKcal,
            caloriesMaxKcal = suggestion.caloriesMaxKcal,
            proteinMinGrams = suggestion.proteinMinGrams,
            proteinMaxGrams = suggestion.proteinMaxGrams,
            carbohydratesMinGrams = suggestion.carbohydratesMinGrams,
            carbohydratesMaxGrams = suggestion.carbohydratesMaxGrams,
            fatMinGrams = suggestion.fatMinGrams,
            fatMaxGrams = suggestion.fatMaxGrams,
            waterMinMilliliters = suggestion.waterMinMilliliters,
            waterMaxMilliliters = suggestion.waterMaxMilliliters,
            updatedAtEpochMs = System.currentTimeMillis(),
            sharing = state.journal.nutritionTargets?.sharing ?: SharePolicy(),
        )
        updateJournal(
            transform = { it.copy(nutritionTargets = updated) },
            notice = "هدف و حدود پیشنهادی تغذیه پس از تأیید شما ذخیره شد.",
        )
    }

    /**
     * Only the proposal with the matching id inside the matching message is marked applied. The
     * chat error is cleared in the same update.
     */
    private fun markAssistantProposalApplied(messageId: String, proposalId: String) {
        _uiState.update { state ->
            val assistantChat = state.assistantChat
            state.copy(
                assistantChat = assistantChat.copy(messages = assistantChat.messages.map { message ->
                    if (message.id != messageId) return@map message
                    message.copy(proposals = message.proposals.map { proposal ->
                        if (proposal.id == proposalId) proposal.copy(applied = true) else proposal
                    })
                },
                    errorMessage = null,
                ))
        }
    }

    fun clearAssistantChatError() {
        _uiState.update { it.copy(assistantChat = it.assistantChat.copy(errorMessage = null)) }
    }

    fun setAssistantSpecialistActivityVisible(visible: Boolean) {
        val settings = _uiState.value.settings.copy(
            showAssistantSpecialistActivity = visible,
        )
        // Settings are saved first, then both the settings and the chat's copy of the flag are
        // updated together so they stay in step.
        settingsStore.save(settings)
        _uiState.update {
            it.copy(
                settings = settings,
                assistantChat = it.assistantChat.copy(
                    showSpecialistActivity = visible,
                ),
            )
        }
    }

    fun addCustomExercise(day: WorkoutDay, title: String) {
        // The title is trimmed and capped at 80 characters; a blank title adds nothing.
        val cleanTitle = title.trim().take(80)
        if (cleanTitle.isEmpty()) return
        val currentRoutine = _uiState.value.program.routineFor(day)
        updateRoutine(
            day = day,
            routine = currentRoutine + RoutineItem(
                exercise = ExerciseType.CUSTOM,
                customTitle = cleanTitle,
            ),
        )
    }

    /**
     * Marks [itemIds] (a set of routine-item ids) as one superset / circuit group.
     * The selected exercises must be adjacent (lowest to highest contiguous) - this
     * is a no-op otherwise, as it is for [WorkoutGroupKind.NONE] or fewer than two
     * ids. The group's id, kind, and default timing are stamped onto each member,
     * ready to be tuned by [updateGroupTiming].
     */
    fun groupRoutineItems(day: WorkoutDay, itemIds: Set<String>, kind: WorkoutGroupKind) {
        if (kind == WorkoutGroupKind.NONE || itemIds.size < 2) return
        val routine = _uiState.value.program.routineFor(day)
        val indices = routine.mapIndexedNotNull { index, item -> index.takeIf { item.id in itemIds } }
        // Indices come out ascending, so the selection is contiguous only when its span equals its
        // count: [2,3,4] gives 4-2+1=3 and passes, while [2,4] gives 3 against 2 and is rejected.
        // Ids not found in the routine drop out, so fewer than two matches also stops here.
        if (indices.size < 2 || indices.last() - indices.first() + 1 != indices.size) return
        val groupId = UUID.randomUUID().toString()
        updateRoutine(
            day = day,
            routine = routine.map { item ->
                if (item.id in itemIds) {
                    item.copy(
                        groupId = groupId,
                        groupKind = kind,
                        transitionRestSeconds = kind.defaultTransitionRestSeconds,
                        roundRestSeconds = kind.defaultRoundRestSeconds,
                    )
                } else {
                    item
                }
            },
        )
    }

    /** Dissolves the group [groupId] into plain back-to-back exercises. */
    fun ungroupRoutineItems(day: WorkoutDay, groupId: String) {
        if (groupId.isBlank()) return
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.groupId == groupId) item.copy(groupId = null, groupKind = WorkoutGroupKind.NONE) else item
        }
        updateRoutine(day = day, routine = updated)
    }

    /** Sets the transition rest (0-120 s) and round rest (0-600 s) of every member of [groupId]. */
    fun updateGroupTiming(day: WorkoutDay, groupId: String, transitionSeconds: Int, roundSeconds: Int) {
        if (groupId.isBlank()) return
        // Out-of-range values are clamped rather than rejected, e.g. 200 s of transition rest
        // becomes 120.
        val transition = transitionSeconds.coerceIn(0, 120)
        val round = roundSeconds.coerceIn(0, 600)
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.groupId == groupId) {
                item.copy(transitionRestSeconds = transition, roundRestSeconds = round)
            } else {
                item
            }
        }
        updateRoutine(day = day, routine = updated)
    }

    /**
     * Snapshots the current [day] routine as a named template under [name]
     * (trimmed, capped at 80 chars). Assigns each item a brand-new id so
     * templates and the live routine never share ids.
     * No-ops on a blank name or empty routine. Capped at 50 stored templates,
     * newest first.
     */
    fun saveCurrentRoutineAsTemplate(day: WorkoutDay, name: String) {
        val cleanName = name.trim().take(MAX_TEMPLATE_NAME_LENGTH)
        val routine = _uiState.value.program.routineFor(day)
        if (cleanName.isEmpty() || routine.isEmpty()) return
        // Fresh ids keep template items distinct from the live routine they were copied from.
        val clonedRoutine = routine.map { it.copy(id = UUID.randomUUID().toString()) }
        val updated = (listOf(WorkoutTemplate(name = cleanName, routine = clonedRoutine))
            + _uiState.value.workoutTemplates)
            .take(MAX_TEMPLATES)
        // The store is written before the in-memory state, so the persisted list matches what the
        // UI shows next.
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    /**
     * Copies the saved template [templateId]'s routine onto [day] (regenerating
     * new item ids so several days sharing the template can't collide). No-op if
     * the template is unknown. Persisted via [updateRoutine] like any other
     * routine edit.
     */
    fun applyWorkoutTemplate(templateId: String, day: WorkoutDay) {
        val template = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val routine = template.routine.map { it.copy(id = UUID.randomUUID().toString()) }
        updateRoutine(day, routine)
    }

    fun duplicateWorkoutTemplate(templateId: String) {
        val source = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val copy = source.copy(
            id = UUID.randomUUID().toString(),
            name = "${source.name} (کپی)".take(MAX_TEMPLATE_NAME_LENGTH),
            routine = source.routine.map { it.copy(id = UUID.randomUUID().toString()) },
            scheduledDays = emptySet(),
            createdAtEpochMs = System.currentTimeMillis(),
        )
        val updated = (listOf(copy) + _uiState.value.workoutTemplates).take(MAX_TEMPLATES)
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    fun renameWorkoutTemplate(templateId: String, name: String) {
        val cleanName = name.trim().take(MAX_TEMPLATE_NAME_LENGTH)
        if (cleanName.isEmpty()) return
        val updated = _uiState.value.workoutTemplates.map {
            // An unknown id leaves every template unchanged, but the list is still saved.
            if (it.id == templateId) it.copy(name = cleanName) else it
        }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    fun deleteWorkoutTemplate(templateId: String) {
        val updated = _uiState.value.workoutTemplates.filterNot { it.id == templateId }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    /**
     * Toggles whether [templateId] is scheduled on [day]. Enabling it also
     * applies the template to that day, replacing that day's routine. Turning
     * it off only clears the schedule mark and leaves the day's routine as is.
     */
    fun toggleWorkoutTemplateSchedule(templateId: String, day: WorkoutDay) {
        val template = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val nowScheduled = day !in template.scheduledDays
        val updatedTemplate = template.copy(
            scheduledDays = if (nowScheduled) template.scheduledDays + day else template.scheduledDays - day,
        )
        val updated = _uiState.value.workoutTemplates.map {
            if (it.id == templateId) updatedTemplate else it
        }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
        // This runs after the schedule is stored, and it replaces the day's routine with a copy of
        // the template.
        if (nowScheduled) applyWorkoutTemplate(templateId, day)
    }

    /**
     * Manual rep counter for exercises that are not live-counted: adds one rep
     * to the current set on each tap (capped at 1000), unless the workout is
     * paused, logging or resting.
     */
    fun countManualRep() {
        val current = _uiState.value.workout ?: return
        val currentItem = current.currentItem ?: return
        // Live-counted exercises get their reps elsewhere, and taps during pause, logging or rest
        // are ignored.
        if (currentItem.exercise.isLiveCounting || current.isPaused || current.isLoggingOrResting) return
        val newReps = (current.repsCompleted + 1).coerceAtMost(MAX_LOGGED_REPS)
        _uiState.update { state ->
            val total = activeSetLogs.sumOf { it.completedReps }
            state.copy(
                workout = current.copy(
                    repsCompleted = newReps,
                    totalCompletedReps = total + newReps,
                    feedback = "تکرار دستی $newReps ثبت شد؛ برای پایان ست، ثبت ست را بزنید.",
                ),
            )
        }
    }

    fun removeItem(day: WorkoutDay, id: String) {
        val remaining = _uiState.value.program.routineFor(day).filter { it.id != id }
        // Groups left with fewer than two members are dissolved.
        val groupSizes = remaining.filter { it.isGrouped }
            .groupingBy { it.groupId }
            .eachCount()
        updateRoutine(
            day = day,
            routine = remaining.map { item ->
                if (item.groupId != null && (groupSizes[item.groupId] ?: 0) < 2) {
                    item.copy(
                        groupId = null,
                        groupKind = WorkoutGroupKind.NONE,
                    )
                } else {
                    item
                }
            },
        )
    }

    fun updateReps(day: WorkoutDay, id: String, reps: Int) {
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id) item
            else {
                val clamped = reps.coerceIn(1, 100)
                item.copy(
                    reps = clamped,
                    // A single typed value collapses pyramids back to a flat plan.
                    repTargets = if (item.repTargets.isEmpty()) emptyList() else List(item.sets) { clamped },
                )
            }
        }
        updateRoutine(day = day, routine = updated)
    }

    /**
     * Sets per-set rep targets for [id]. A list whose values are all equal is
     * stored as a flat plan (empty [RoutineItem.repTargets]); genuinely varying
     * values make it a pyramid.
     */
    fun updateRepTargets(day: WorkoutDay, id: String, targets: List<Int>) {
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id || targets.size != item.sets) {
                item
            } else {
                val clamped = targets.map { it.coerceIn(1, 100) }
                // Keep `reps` coherent with the flat plan when applicable.
                val newReps = clamped.firstOrNull() ?: item.reps
                item.copy(
                    reps = newReps,
                    repTargets = if (clamped.distinct().size <= 1) emptyList() else clamped,
                )
            }
        }
        updateRoutine(day = day, routine = updated)
    }

    fun updateWeightTargets(day: WorkoutDay, id: String, targets: List<Double?>) {
        val state = _uiState.value
        val item = state.program.routineFor(day).firstOrNull { it.id == id } ?: return
        // A list whose length differs from the item's set count is ignored silently, so callers
        // must pass one entry per set.
        if (targets.size != item.sets) return
        // Weights outside (0, 1000] or non-finite become null, meaning no target for that set; for
        // example -5.0, NaN and 1200.0 all map to null.
        val cleanWeights = targets.map { weight ->
            weight?.takeIf { it.isFinite() && it > 0.0 && it <= MAX_WEIGHT_KG }
        }
        val routine = state.program.routineFor(day).map {
            if (it.id == id) it.copy(weightTargetsKg = cleanWeights) else it
        }
        val nextProgram = state.program.withRoutine(day, routine)
        store.saveProgram(nextProgram)
        reminderScheduler.reschedule(nextProgram, state.settings)
        val nextWorkout = state.workout?.takeIf { it.workoutDay == day }?.let { workout ->
            workout.copy(
                routine = workout.routine.map {
                    if (it.id == id) it.copy(weightTargetsKg = cleanWeights) else it
                },
            )
        }
        _uiState.update { it.copy(program = nextProgram, workout = nextWorkout) }
        syncAfterLocalChange()
    }

    fun updateCurrentWorkoutWeightTarget(setIndex: Int, weightKg: Double?) {
        val workout = _uiState.value.workout ?: return
        val item = workout.currentItem ?: return
        // The set index must lie within the item's set count.
        if (setIndex !in 0 until item.sets) return
        val weights = item.setWeightTargetsKg.toMutableList()
        weights[setIndex] = weightKg
        // Routing through updateWeightTargets keeps the stored program and the live workout in
        // step.
        updateWeightTargets(workout.workoutDay, item.id, weights)
    }

    fun updateSets(day: WorkoutDay, id: String, sets: Int) {
        val routine = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id) item else {
                val nextSets = sets.coerceIn(1, 20)
                // Rep targets are cut to the new set count or padded by repeating the last target,
                // or item.reps if there are none. For example, [12, 10, 8] becomes [12, 10, 8, 8,
                // 8] at 5 sets and [12, 10] at 2.
                val nextTargets = item.setRepTargets
                    .take(nextSets)
                    .let { existing ->
                        if (existing.size == nextSets) existing
                        else existing + List(nextSets - existing.size) { existing.lastOrNull() ?: item.reps }
                    }
                // Weights are padded the same way, so a trailing null is repeated as null.
                val nextWeights = item.setWeightTargetsKg
                    .take(nextSets)
                    .let { existing ->
                        if (existing.size == nextSets) existing
                        else existing + List(nextSets - existing.size) { existing.lastOrNull() }
                    }
                // The item's base reps always follow the first set's target.
                val nextReps = nextTargets.firstOrNull() ?: item.reps
                // Per-set rep targets are only kept when they actually differ.
                val normalizedReps = nextTargets
                    .takeIf { targets -> targets.distinct().size > 1 }
                    ?: emptyList()
                // Per-set weights are dropped whenever item.weightTargetsKg is empty.
                val normalizedWeights = if (item.weightTargetsKg.isEmpty()) emptyList() else nextWeights
                item.copy(
                    reps = nextReps,
                    sets = nextSets,
                    repTargets = normalizedReps,
                    weightTargetsKg = normalizedWeights,
                )
            }
        }
        updateRoutine(day, routine)
    }

    fun moveItem(day: WorkoutDay, id: String, direction: Int) {
        val routine = _uiState.value.program.routineFor(day).toMutableList()
        val index = routine.indexOfFirst { it.id == id }
        if (index >= 0) {
            // The target is clamped, so moving the first item with -1 stays at index 0 and nothing
            // is saved.
            val target = (index + direction).coerceIn(0, routine.lastIndex)
            if (index != target) {
                val item = routine.removeAt(index)
                routine.add(target, item)
                updateRoutine(day, routine)
            }
        }
    }

    fun startWorkout(day: WorkoutDay) {
        // The empty check runs before the credit check, so an empty day never consumes a credit.
        if (_uiState.value.program.routineFor(day).isEmpty()) return
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(day, practiceMode = false)
    }

    fun resumeWorkout() {
        val resume = _uiState.value.workoutResume ?: return
        // If the draft's day no longer has a routine, the draft is dropped and a notice is shown
        // instead, without consuming a credit.
        if (_uiState.value.program.routineFor(resume.workoutDay).isEmpty()) {
            workoutResumeStore.clear()
            _uiState.update {
                it.copy(
                    workoutResume = null,
                    journalNotice = "\u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u062a\u0645\u0631\u06cc\u0646 \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f\u0647 \u0627\u0633\u062a\u061b \u062a\u0645\u0631\u06cc\u0646 \u0627\u0645\u0631\u0648\u0632 \u0631\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u062f.",
                )
            }
            return
        }
        // A credit is consumed only once the resume can actually start.
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(resume.workoutDay, practiceMode = false, resumeDraft = resume)
    }

    fun startQuickWorkout(exercise: ExerciseType) {
        if (!exercise.isLiveCounting) return
        val state = _uiState.value
        val existing = state.program.routineFor(state.selectedDay)
        if (existing.isNotEmpty()) {
            startWorkout(state.selectedDay)
            return
        }
        openWorkoutPlanner()
    }

    fun startOneTimeExercise(
        exercise: ExerciseType,
        reps: Int = 10,
        weightKg: Double? = null,
    ) {
        // Reps are clamped to 1..100, and the weight is filtered with the same rule as routine
        // targets.
        val targetReps = reps.coerceIn(1, 100)
        val targetWeight = weightKg?.takeIf { it.isFinite() && it > 0.0 && it <= MAX_WEIGHT_KG }
        if (!preparePaidWorkoutStart()) return
        val day = _uiState.value.selectedDay
        startWorkoutInternal(
            day = day,
            practiceMode = false,
            routineOverride = listOf(
                RoutineItem(
                    exercise = exercise,
                    reps = targetReps,
                    sets = 1,
                    weightTargetsKg = listOf(targetWeight),
                )
            ),
        )
    }

    fun startFirstWorkout() {
        val state = _uiState.value
        val existing = state.program.routineFor(state.selectedDay)
        if (existing.isNotEmpty()) {
            startWorkout(state.selectedDay)
            return
        }
        openWorkoutPlanner()
    }

    private fun startWorkoutInternal(
        day: WorkoutDay,
        practiceMode: Boolean,
        routineOverride: List<RoutineItem>? = null,
        resumeDraft: WorkoutResumeDraft? = null,
    ) {
        val routine = routineOverride ?: _uiState.value.program.routineFor(day)
        if (routine.isEmpty()) return
        session = WorkoutSession(routine)
        var resumedData = false
        // A resume draft only applies to the regular program of the same day.
        if (
            resumeDraft != null &&
            !practiceMode &&
            routineOverride == null &&
            resumeDraft.workoutDay == day
        ) {
            // This is only true when restore reports success; a null session counts as not
            // resumed.
            resumedData = session?.restore(
                itemIndex = resumeDraft.itemIndex,
                setIndex = resumeDraft.setIndex,
                repsCompleted = resumeDraft.repsCompleted,
                totalCompletedReps = resumeDraft.totalCompletedReps,
            ) == true
        }
        // A draft that could not be applied is discarded so it is not offered again.
        if (resumeDraft != null && !resumedData) {
            workoutResumeStore.clear()
            _uiState.update { it.copy(workoutResume = null) }
        }
        // All per-workout tracking is reset before the new state is published, so nothing carries
        // over from a previous session.
        counter = null
        lastCompletedRepAtMs = null
        // After a restore, the exercise comes from the restored cursor rather than the first
        // routine item.
        val currentExercise = session?.currentItem?.exercise ?: routine.first().exercise
        val calibration = prepareSet(currentExercise)
        activeSetLogs.clear()
        activeRepRecords.clear()
        activeSetFormRules.clear()
        formWarningGate.reset()
        formCueCount = 0
        trackingInterruptionCount = 0
        // Elapsed realtime measures duration without being affected by wall-clock changes, while
        // epoch time is what gets stored in the draft.
        startedAtElapsedMs = SystemClock.elapsedRealtime()
        startedAtEpochMs = System.currentTimeMillis()
        val screen = if (practiceMode) AppScreen.PRACTICE else AppScreen.WORKOUT
        _uiState.value = _uiState.value.copy(
            screen = screen,
            selectedDay = day,
            workout = WorkoutUiState(
                workoutDay = day,
                routine = routine.map { it.copy() },
                cameraCheck = calibration,
                isPracticeMode = practiceMode,
                itemIndex = session?.cursor?.itemIndex ?: 0,
                setIndex = session?.cursor?.setIndex ?: 0,
                repsCompleted = session?.cursor?.repsCompleted ?: 0,
                totalCompletedReps = session?.cursor?.totalCompletedReps ?: 0,
                enabledFormRules = enabledFormRulesFor(currentExercise),
            ),
            aiWorkoutCoach = AiWorkoutCoachState.Idle,
        )
        // The draft is saved immediately so that a restart right after starting can still resume.
        persistWorkoutResume()
    }

    private fun persistWorkoutResume() {
        val workout = _uiState.value.workout ?: return
        val cursor = session?.cursor ?: return
        // Practice sessions and screens other than WORKOUT never write a draft.
        if (workout.isPracticeMode || session == null || _uiState.value.screen != AppScreen.WORKOUT) return
        val draft = WorkoutResumeDraft(
            workoutDay = workout.workoutDay,
            itemIndex = cursor.itemIndex,
            setIndex = cursor.setIndex,
            repsCompleted = cursor.repsCompleted,
            totalCompletedReps = cursor.totalCompletedReps,
            startedAtEpochMs = startedAtEpochMs.takeIf { it > 0L } ?: System.currentTimeMillis(),
        )
        workoutResumeStore.save(draft)
        _uiState.update { it.copy(workoutResume = draft) }
    }

    /**
     * Consumes an offline "day" credit before a workout starts.
     */
    private fun preparePaidWorkoutStart(): Boolean = consumeOfflineCredit("day")

    /**
     * Returns whether the session may start. Without a saved session nothing is charged and it is
     * allowed. A non-positive balance always blocks, even when the price is zero.
     */
    private fun consumeOfflineCredit(kind: String): Boolean {
        val savedSession = accountClient.getSavedSession() ?: return true
        val pricing = _uiState.value.accountAuth.billing.offlinePricing
        val amount = if (kind == "day") pricing.dayRials else pricing.exerciseRials
        val effectiveAccount = _uiState.value.accountAuth.account ?: savedSession.account
        if (effectiveAccount.creditBalanceRials <= 0L) {
            _uiState.update {
                it.copy(
                    journalNotice = "موجودی اعتبار شما مثبت نیست؛ ابتدا اعتبار تهیه کنید."
                )
            }
            openShop()
            return false
        }
        if (amount <= 0L) return true
        if (effectiveAccount.creditBalanceRials < amount) {
            _uiState.update {
                it.copy(
                    journalNotice = "اعتبار کافی نیست (${formatRials(amount)} ریال لازم است). از حساب، اعتبار تهیه کنید."
                )
            }
            // Only a day start opens the shop on a shortfall; an exercise start is just refused.
            if (kind == "day") openShop()
            return false
        }
        val createdAt = System.currentTimeMillis()
        // The day key follows the device's default time zone, so the once-per-day claim resets at
        // local midnight.
        val utcDay = if (kind == "day") localBillingDayKey(createdAt) else null
        // The day was already charged: only retry settling what is still pending.
        if (utcDay != null && !offlineCreditLedger.claimDayCharge(effectiveAccount.id, utcDay)) {
            settleOfflineCreditCharges()
            return true
        }
        val charge = PendingCreditCharge(kind = kind, createdAt = createdAt, amountRials = amount)
        // The charge is recorded before the cached balance drops, so settlement and rollback can
        // always find it.
        offlineCreditLedger.append(effectiveAccount.id, charge)
        val updatedAccount = effectiveAccount.copy(
            creditBalanceRials = effectiveAccount.creditBalanceRials - amount
        )
        accountClient.updateCachedAccount(updatedAccount)
        val label = if (kind == "day") "روز تمرین" else "حرکت"
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    account = updatedAccount
                ),
                journalNotice = "$label آغاز شد؛ ${formatRials(amount)} ریال از اعتبار کسر می‌شود."
            )
        }
        // The lowered balance is optimistic; the server account from settlement replaces it.
        viewModelScope.launch {
            settleOfflineCreditCharges()
        }
        return true
    }

    /**
     * Refunds only the newest charge of this kind that is still pending. Once settled, nothing is
     * undone.
     */
    private fun rollbackLatestOfflineCredit(kind: String) {
        val savedSession = accountClient.getSavedSession() ?: return
        val charge = offlineCreditLedger.pending(savedSession.account.id)
            .lastOrNull { it.kind == kind }
            ?: return
        offlineCreditLedger.remove(savedSession.account.id, setOf(charge.id))
        val effectiveAccount = _uiState.value.accountAuth.account ?: savedSession.account
        val updatedAccount = effectiveAccount.copy(
            creditBalanceRials = effectiveAccount.creditBalanceRials + charge.amountRials
        )
        accountClient.updateCachedAccount(updatedAccount)
        _uiState.update {
            it.copy(accountAuth = it.accountAuth.copy(account = updatedAccount))
        }
    }

    private fun settleOfflineCreditCharges() {
        val savedSession = accountClient.getSavedSession() ?: return
        // The pending list is captured before the launch. Charges added later wait for the next
        // settlement.
        val pending = offlineCreditLedger.pending(savedSession.account.id)
        if (pending.isEmpty()) return
        viewModelScope.launch {
            // On failure the ledger is left as it is, so every charge is retried later.
            runCatching {
                accountClient.settleCreditCharges(
                    pending.map { TorvaLiaCreditCharge(it.id, it.kind, it.createdAt, it.amountRials) }
                )
            }.onSuccess { result ->
                val handled = result.acceptedIds + result.rejectedIds
                // Ids the server neither accepted nor rejected stay pending.
                offlineCreditLedger.remove(savedSession.account.id, handled)
                // A rejected day charge releases its claim, so that day can be charged again.
                pending.filter { it.id in result.rejectedIds && it.kind == "day" }
                    .forEach { charge ->
                        offlineCreditLedger.clearDayCharge(
                            savedSession.account.id,
                            localBillingDayKey(charge.createdAt)
                        )
                    }
                _uiState.update {
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            account = result.account
                        )
                    )
                }
                if (result.rejectedIds.isNotEmpty()) {
                    _uiState.update {
                        it.copy(
                            journalNotice = "برخی کسرهای آفلاین با موجودی سرور هماهنگ نشد؛ موجودی به‌روز شد."
                        )
                    }
                }
            }
        }
    }

    private fun localBillingDayKey(epochMs: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = epochMs
        // Calendar months start at 0, so index 2 gives "03", and keys look like yyyy-MM-dd.
        return "${calendar.get(Calendar.YEAR)}-${twoDigits(calendar.get(Calendar.MONTH) + 1)}-${twoDigits(calendar.get(Calendar.DAY_OF_MONTH))}"
    }

    private fun twoDigits(value: Int): String = value.toString().padStart(2, '0')

    // Handles a pose frame: feeds the camera check or the rep counter, tracks form alerts
    // and rep completion, and publishes the new workout state.
    fun onPose(frame: PoseFrame) {
        // Frames count only on the workout or practice screen, while not paused, logging or
        // resting.
        val workout = _uiState.value.workout ?: return
        if (
            _uiState.value.screen !in setOf(AppScreen.WORKOUT, AppScreen.PRACTICE) ||
            workout.isPaused || workout.isLoggingOrResting
        ) {
            return
        }
        val activeExercise = workout.currentItem?.exercise ?: return
        // Only live-counting exercises use pose frames.
        if (!activeExercise.isLiveCounting) return

        if (workout.isRunningCameraCheck) {
            val activeCalibration = calibrationTracker ?: return
            val update = activeCalibration.observe(frame) ?: return
            if (update.isReady) {
                // Once the camera check is ready, counting starts from a cleared state that is
                // seeking the start position.
                startCountingAfterCameraCheck(
                    workout = workout.copy(
                        cameraCheck = update,
                        trackingValid = false,
                        movementPhase = "SEEKING_START",
                        feedback = update.feedback,
                        formAlert = null,
                        formAlerts = emptyList(),
                        formAlertAnnouncements = emptyList()
                    ),
                    check = update
                )
            } else {
                // trackingValid is included so a state that still shows tracking as valid gets
                // cleared, even when the check result is unchanged.
                val visualChanged = workout.cameraCheck != update || workout.feedback != update.feedback ||
                    workout.trackingValid
                if (visualChanged) {
                    _uiState.update {
                        it.copy(workout = workout.copy(
                            cameraCheck = update,
                            trackingValid = false,
                            movementPhase = "SEEKING_START",
                            feedback = update.feedback,
                            formAlert = null,
                            formAlerts = emptyList(),
                            formAlertAnnouncements = emptyList()
                        ))
                    }
                }
            }
            return
        }

        val activeCounter = counter ?: return
        val update = activeCounter.process(frame) ?: return

        if (!update.trackingValid) {
            // The grace window is timed from the first untracked frame. If tracking is lost at
            // 10_000 ms, a frame at 12_000 ms reaches POSE_DROP_GRACE_MS and starts a recovery
            // camera check.
            val startedAt = trackingLostSinceMs ?: frame.timestampMs.also { trackingLostSinceMs = it }
            if (frame.timestampMs - startedAt >= POSE_DROP_GRACE_MS) {
                trackingInterruptionCount += 1
                val exercise = workout.currentItem?.exercise ?: return
                val recoveryCheck = beginCameraCheck(exercise)
                // With the counter cleared, the counter path returns at the null check until a new
                // counter exists. No rep can be counted during recovery.
                counter = null
                _uiState.update { it.copy(workout = workout.copy(
                    cameraCheck = recoveryCheck,
                    isCameraCheckConfirmed = false,
                    trackingValid = false,
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = "از کادر خارج شدید؛ جای خود را تنظیم کنید؛ پس از آماده‌شدن دوباره، شمارش خودکار ادامه پیدا می‌کند",
                    formAlert = null,
                    formAlerts = emptyList(),
                    formAlertAnnouncements = emptyList()
                )) }
            } else {
                // The form gate still gets this timestamp, with no alerts. Alerts from before the
                // gap are not carried through it.
                formWarningGate.observe(emptyList(), frame.timestampMs)
                val nextState = workout.copy(
                    trackingValid = false,
                    trackingGracePeriod = true,
                    formAlert = null,
                    formAlerts = emptyList(),
                    formAlertAnnouncements = emptyList()
                )
                // The state is published only when entering the grace window or when alerts are
                // still shown. Later grace frames would produce the same state.
                if (!workout.trackingGracePeriod || workout.formAlert != null || workout.formAlerts.isNotEmpty()) {
                    _uiState.update { it.copy(workout = nextState) }
                }
            }
            return
        }

        // A tracked frame ends any grace window, so the next loss is timed afresh.
        trackingLostSinceMs = null

        val announcedFormGuidance = formWarningGate.observe(
            alerts = update.formAlerts,
            timestampMs = frame.timestampMs
        )
        val stableFormAlert = announcedFormGuidance.alert
        val stableFormAlerts = announcedFormGuidance.alerts
        // As a linked set, this collects each rule once per set, in the order first seen. It feeds
        // the pending set log's form alerts.
        activeSetFormRules.addAll(announcedFormGuidance.alerts.map { alert -> alert.rule })

        if (!update.repCompleted) {
            if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
                formCueCount += announcedFormGuidance.announcedAlerts.size
            }
            // The signal grows only when new alerts are announced. A change in its value, not its
            // size, marks a new cue.
            val nextFormAlertSignal = if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
                workout.formAlertSignal + 1L
            } else workout.formAlertSignal
            // trackingGracePeriod is in the test so the first tracked frame after a gap clears the
            // flag even if nothing else changed.
            if (workout.feedback != update.feedback ||
                workout.trackingValid != update.trackingValid ||
                workout.trackingGracePeriod ||
                workout.movementPhase != update.phase ||
                workout.formAlerts != stableFormAlerts ||
                workout.formAlertSignal != nextFormAlertSignal
            ) {
                _uiState.update {
                    it.copy(workout = workout.copy(
                        trackingValid = update.trackingValid,
                        trackingGracePeriod = false,
                        movementPhase = update.phase,
                        feedback = update.feedback,
                        formAlert = stableFormAlert,
                        formAlerts = stableFormAlerts,
                        formAlertAnnouncements = announcedFormGuidance.announcedAlerts,
                        formAlertSignal = nextFormAlertSignal
                    ))
                }
            }
            return
        }

        val completedWorkoutSession = session ?: return
        val item = completedWorkoutSession.currentItem ?: return
        // The cursor is read before registerRep, so these values describe the rep just finished.
        val cursorBeforeRep = completedWorkoutSession.cursor
        val targetBeforeRep = item.repsForSet(cursorBeforeRep.setIndex)
        // The start time is back-dated from the wall clock at completion, not from frame
        // timestamps. A 2_000 ms rep gives 60_000.0 / 2_000 = 30 reps per minute.
        val repRecord = update.completedRepDurationMs?.let { durationMs ->
            val completedAt = System.currentTimeMillis()
            RepRecord(
                repNumber = workout.repsCompleted + 1,
                startedAtEpochMs = completedAt - durationMs,
                completedAtEpochMs = completedAt,
                durationMs = durationMs,
                cadenceRepsPerMinute = 60_000.0 / durationMs,
                quality = update.quality,
            )
            }
        if (repRecord != null) activeRepRecords += repRecord
        // This is computed once so every completion path below publishes the same speed signal.
        val nextSpeedAlertSignal = nextSpeedAlertSignal(workout, frame.timestampMs)

        if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
            formCueCount += announcedFormGuidance.announcedAlerts.size
        }
        val nextFormAlertSignal = if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
            workout.formAlertSignal + 1L
        } else workout.formAlertSignal

        // This is checked before registerRep, while the cursor still points at the set being
        // finished.
        if (completedWorkoutSession.willCompleteCurrentSetOnNextRep()) {
            // In easy practice flow the set is logged at its target reps without confirmation. The
            // rep is then registered and rest starts.
            if (_uiState.value.settings.easyPracticeFlowEnabled) {
                val loggedSet = LoggedSet(
                    exerciseId = item.trackingExerciseId,
                    exerciseTitle = item.displayTitle,
                    setNumber = cursorBeforeRep.setIndex + 1,
                    plannedReps = targetBeforeRep,
                    completedReps = targetBeforeRep,
                    weightKg = suggestedWeightFor(item, cursorBeforeRep.setIndex),
                    loadEquipment = suggestedLoadEquipmentFor(item, cursorBeforeRep.setIndex),
                    loadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope ?: LoadScope.TOTAL,
                    repRecords = activeRepRecords.toList().withSetWeight(suggestedWeightFor(item, cursorBeforeRep.setIndex)),
                    completedAtEpochMs = System.currentTimeMillis()
                    )
                val advance = completedWorkoutSession.registerRep()
                commitSetAndStartRest(workout.copy(
                    formAlert = stableFormAlert,
                    formAlerts = stableFormAlerts,
                    formAlertAnnouncements = announcedFormGuidance.announcedAlerts,
                    formAlertSignal = nextFormAlertSignal,

                    trackingGracePeriod = false,
                    movementPhase = update.phase,
                    repCompletionSignal = workout.repCompletionSignal + 1L,
                    lastRepRecord = repRecord ?: workout.lastRepRecord
                ), completedWorkoutSession, loggedSet, advance, nextSpeedAlertSignal)
                return
            }

            // On this path registerRep is not called. The finishing rep lives only in the pending
            // log until the set is confirmed. With target 10 and 9 reps done before, completedReps
            // is 10.
            val pendingSetLog = PendingSetLog(
                routineItemId = item.id,
                exerciseId = item.trackingExerciseId,
                exerciseTitle = item.displayTitle,
                setNumber = cursorBeforeRep.setIndex + 1,
                plannedReps = targetBeforeRep,
                cameraRepsCompleted = cursorBeforeRep.repsCompleted + 1,
                isManualLog = false,
                requiresFinalRepCommit = true,
                completedAtEpochMs = System.currentTimeMillis(),
                repRecords = activeRepRecords.toList(),
                formAlerts = activeSetFormRules.map { rule -> FormAlert(rule) },
                suggestedWeightKg = suggestedWeightFor(item, cursorBeforeRep.setIndex),
                suggestedLoadEquipment = suggestedLoadEquipmentFor(item, cursorBeforeRep.setIndex),
                suggestedLoadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope ?: LoadScope.TOTAL,
                completesWorkout = completedWorkoutSession.isCurrentStepLast()
    )
    _uiState.update {
    it.copy(workout = workout.copy(
        repsCompleted = targetBeforeRep,
        totalCompletedReps = cursorBeforeRep.totalCompletedReps + 1,
        totalLoggedReps = activeSetLogs.sumOf { loggedSet -> loggedSet.completedReps } + targetBeforeRep,
        trackingValid = false,
        trackingGracePeriod = false,
        movementPhase = update.phase,
        repCompletionSignal = workout.repCompletionSignal + 1L,
        feedback = "ست کامل شد؛ آن را ثبت کنید",
        formAlert = stableFormAlert,
        formAlerts = stableFormAlerts,
        formAlertAnnouncements = announcedFormGuidance.announcedAlerts,
        formAlertSignal = nextFormAlertSignal,
        speedAlertSignal = nextSpeedAlertSignal,
        pendingSetLog = pendingSetLog,
        lastRepRecord = repRecord ?: workout.lastRepRecord
    ))
}
persistWorkoutResume()
    return
        }

        // registerRep moves the cursor, so position and item are read again afterwards. nextItem
        // may be a different exercise.
        val advance = completedWorkoutSession.registerRep()
        val newCursor = completedWorkoutSession.cursor
        val nextItem = completedWorkoutSession.currentItem ?: return
        val repsDone = newCursor.repsCompleted

        val newStatus = when (advance) {
            WorkoutAdvance.REP -> "تکرار $repsDone از ${nextItem.repsForSet(newCursor.setIndex)}"

            // setIndex is zero-based, so 1 is added for display.
            WorkoutAdvance.NEXT_SET -> "ست ${newCursor.setIndex + 1}؛ وضعیت شروع را پیدا کنید"

            WorkoutAdvance.NEXT_EXERCISE -> "بعدی: ${nextItem.displayTitle}"
            WorkoutAdvance.GROUP_TRANSITION -> "انتقال خودکار: ${nextItem.displayTitle}"
            WorkoutAdvance.GROUP_ROUND -> "دور بعدی: ${nextItem.displayTitle}"
            WorkoutAdvance.COMPLETE -> "تمرین کامل شد"
        }
        val totalCompleted = newCursor.totalCompletedReps
        // This sums reps from logged sets plus reps in the current set after the advance.
        val safeTotal = activeSetLogs.sumOf { it.completedReps } + repsDone

        _uiState.update {
            it.copy(workout = workout.copy(
                itemIndex = newCursor.itemIndex,
                setIndex = newCursor.setIndex,
                repsCompleted = repsDone,
                totalCompletedReps = totalCompleted,
                totalLoggedReps = safeTotal,
                trackingValid = true,
                trackingGracePeriod = false,
                movementPhase = update.phase,
                repCompletionSignal = workout.repCompletionSignal + 1L,
                feedback = newStatus,
                formAlert = stableFormAlert,
                formAlerts = stableFormAlerts,
                formAlertAnnouncements = announcedFormGuidance.announcedAlerts,
                formAlertSignal = nextFormAlertSignal,
                speedAlertSignal = nextSpeedAlertSignal,
                lastRepRecord = repRecord ?: workout.lastRepRecord
            ))
        }
        persistWorkoutResume()
    }

    fun resetCameraCheckForViewChange() {
        val workout = _uiState.value.workout ?: return
        val item = workout.currentItem ?: return
        // No re-check for exercises without live counting, or while paused, staging a log or
        // resting.
        if (!item.exercise.isLiveCounting || workout.isPaused || workout.isLoggingOrResting) return
        // Dropping the counter stops rep counting until a new camera check succeeds.
        counter = null
        formWarningGate.resetCurrentObservation()
        val result = beginCameraCheck(item.exercise)
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    cameraCheck = result,
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = result.feedback,
                    formAlert = null,
                    formAlerts = emptyList()
                )
            )
        }
    }

    private fun startCountingAfterCameraCheck(workout: WorkoutUiState, check: CameraCalibrationResult) {
        val item = workout.currentItem ?: return
        if (!item.exercise.isLiveCounting) return
        // The counter uses the side resolved by the camera check and the rules enabled for this
        // workout.
        counter = ExerciseRepCounter(item.exercise, check.resolvedSide, workout.enabledFormRules)
        // The tracker is no longer needed once the check has passed.
        calibrationTracker = null
        trackingLostSinceMs = null
        formWarningGate.resetCurrentObservation()
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    cameraCheck = check,
                    isCameraCheckConfirmed = true,
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = "دوربین آماده است؛ حرکت را شروع کنید",
                    formAlert = null,
                    formAlerts = emptyList()
                )
            )
        }
    }

    private fun suggestedWeightFor(sessionItem: RoutineItem, setIndex: Int): Double? {
        // The live workout's copy of the item holds the targets changed during the workout.
        val item = _uiState.value.workout?.routine?.firstOrNull { it.id == sessionItem.id } ?: sessionItem
        // Use the per-set target when every set has one; otherwise reuse the last logged weight for this exercise.
        if (item.weightTargetsKg.size == item.sets) return item.weightForSet(setIndex)
        // Null when this exercise has no earlier logged set in the session.
        return activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.weightKg
    }

    private fun suggestedLoadEquipmentFor(item: RoutineItem, setIndex: Int): LoadEquipment {
        // The last logged equipment wins. Otherwise OTHER is used when a weight is suggested, and
        // NONE when none is.
        activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadEquipment?.let { return it }
        return if (suggestedWeightFor(item, setIndex) != null) LoadEquipment.OTHER else LoadEquipment.NONE
    }

    /**
     * This does not save the set; it stages a pending log that saveSetLog or
     * confirmCurrentSetFromGesture later commits.
     */
    fun logCurrentSet() {
        val workout = _uiState.value.workout ?: return
        if (workout.isPaused || workout.isLoggingOrResting) return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val cursor = activeSession.cursor
        val plannedReps = item.repsForSet(cursor.setIndex)
        val liveCounting = item.exercise.isLiveCounting
        val isManualLog = !liveCounting
        // A completed cursor has nothing to log. A camera-counted set needs at least one counted
        // rep, while a manual set may be logged at zero.
        if (cursor.isComplete || (liveCounting && cursor.repsCompleted <= 0)) return
        val pending = PendingSetLog(
            routineItemId = item.id,
            exerciseId = item.trackingExerciseId,
            exerciseTitle = item.displayTitle,
            setNumber = cursor.setIndex + 1,
            plannedReps = plannedReps,
            cameraRepsCompleted = if (liveCounting) cursor.repsCompleted else workout.repsCompleted,
            requiresFinalRepCommit = false,
            isManualLog = isManualLog,
            completedAtEpochMs = System.currentTimeMillis(),
            repRecords = activeRepRecords.toList(),
            formAlerts = activeSetFormRules.map { FormAlert(it) },
            suggestedWeightKg = suggestedWeightFor(item, cursor.setIndex),
            suggestedLoadEquipment = suggestedLoadEquipmentFor(item, cursor.setIndex),
            suggestedLoadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope
                ?: LoadScope.TOTAL,
            completesWorkout = activeSession.isCurrentStepLast()
        )
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = "پیش از ادامه، این ست را ثبت کنید",
                    formAlert = null,
                    formAlerts = emptyList(),
                    pendingSetLog = pending
                )
            )
        }
        persistWorkoutResume()
    }

    fun confirmCurrentSetFromGesture() {
        val pending = _uiState.value.workout?.pendingSetLog ?: return
        // A manual log with a positive entered count keeps that count. Every other gesture
        // confirmation saves the planned reps.
        val completedReps = if (pending.isManualLog && pending.cameraRepsCompleted > 0) {
            pending.cameraRepsCompleted
        } else {
            pending.plannedReps
        }
        saveSetLog(
            weightKg = pending.suggestedWeightKg,
            completedReps = completedReps,
            rir = null,
            loadEquipment = pending.suggestedLoadEquipment,
            loadScope = pending.suggestedLoadScope
        )
    }

    fun saveSetLog(
        weightKg: Double?,
        completedReps: Int,
        rir: Int?,
        loadEquipment: LoadEquipment,
        loadScope: LoadScope
    ) {
        // Out-of-range input is rejected silently, with no state change. Non-finite weights (NaN,
        // infinity) are refused, and null means no weight.
        if (weightKg != null && (!weightKg.isFinite() || weightKg !in 0.0..MAX_WEIGHT_KG)) return
        if (completedReps !in 1..MAX_LOGGED_REPS) return
        if (rir != null && rir !in 0..MAX_RIR) return
        val workout = _uiState.value.workout ?: return
        val pending = workout.pendingSetLog ?: return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val cursor = activeSession.cursor
        // Drop the save if the session has moved to another item or set since the pending log was
        // built, so a stale form cannot record against the wrong set.
        if (item.id != pending.routineItemId || cursor.setIndex + 1 != pending.setNumber) return
        // A pending log that needs its final rep committed is valid only while the next registered
        // rep would still complete the set.
        val finalRepStateIsCurrent = !pending.requiresFinalRepCommit || activeSession.willCompleteCurrentSetOnNextRep()
        if (!finalRepStateIsCurrent) return
        // For camera-counted sets, the rep count must not have changed since the pending log was
        // captured; manual logs and final-rep commits skip this check.
        val cameraStateIsCurrent = pending.requiresFinalRepCommit || pending.isManualLog || cursor.repsCompleted == pending.cameraRepsCompleted
        if (!cameraStateIsCurrent) return
        // Without a weight, equipment is forced to NONE and the scope to TOTAL.
        val normalizedEquipment = if (weightKg == null) LoadEquipment.NONE else loadEquipment
        // With a final-rep commit, registering the rep itself closes the set; otherwise the set is
        // closed directly, whatever reps remain.
        val advance = if (pending.requiresFinalRepCommit) activeSession.registerRep() else activeSession.finishCurrentSet()
        commitSetAndStartRest(
            currentWorkout = workout,
            workoutSession = activeSession,
            loggedSet = LoggedSet(
                exerciseId = pending.exerciseId,
                exerciseTitle = pending.exerciseTitle,
                setNumber = pending.setNumber,
                plannedReps = pending.plannedReps,
                completedReps = completedReps,
                weightKg = weightKg,
                loadEquipment = normalizedEquipment,
                loadScope = if (weightKg == null) LoadScope.TOTAL else loadScope,
                rir = rir,
                repRecords = pending.repRecords.withSetWeight(weightKg),
                completedAtEpochMs = pending.completedAtEpochMs
            ),
            advance = advance,
            speedAlertSignal = workout.speedAlertSignal
        )
    }

    private fun commitSetAndStartRest(
        currentWorkout: WorkoutUiState,
        workoutSession: WorkoutSession,
        loggedSet: LoggedSet,
        advance: WorkoutAdvance,
        speedAlertSignal: Long
    ) {
        // Append before the completion check so the final set is already in activeSetLogs when
        // completeWorkout runs.
        activeSetLogs += loggedSet
        formWarningGate.finishSet()
        val current = workoutSession.cursor
        if (advance == WorkoutAdvance.COMPLETE) {
            completeWorkout(currentWorkout, workoutSession)
            return
        }
        val currentItem = workoutSession.currentItem ?: return
        // The UI state's itemIndex still points at the item just finished, because it is updated
        // only below, so rest durations come from that item. currentItem is already the next one.
        val pausedItem = currentWorkout.routine.getOrNull(currentWorkout.itemIndex)
        val transitionSeconds = when (advance) {
            WorkoutAdvance.GROUP_TRANSITION -> pausedItem?.transitionRestSeconds
            WorkoutAdvance.GROUP_ROUND -> pausedItem?.roundRestSeconds
            else -> null
        }
        val nextText = when (advance) {
            WorkoutAdvance.REP,
            WorkoutAdvance.COMPLETE -> "شروع ست بعدی"
            // The cursor has already advanced, so setIndex + 1 is the 1-based number of the
            // upcoming set.
            WorkoutAdvance.NEXT_SET -> "شروع ست ${current.setIndex + 1}"
            WorkoutAdvance.NEXT_EXERCISE -> "شروع ${currentItem.displayTitle}"
            WorkoutAdvance.GROUP_TRANSITION -> "انتقال خودکار"
            WorkoutAdvance.GROUP_ROUND -> "دور بعدی"
        }
        // elapsedRealtime is monotonic, so the rest timer ignores wall-clock changes.
        val restState = RestState(
            loggedSetId = loggedSet.id,
            startedAtElapsedMs = SystemClock.elapsedRealtime(),
            nextLabel = nextText,
            targetSeconds = transitionSeconds?.coerceIn(0, 600),
            autoAdvance = transitionSeconds != null,
            timerLabel = when (advance) {
                WorkoutAdvance.GROUP_TRANSITION -> "زمان انتقال"
                WorkoutAdvance.GROUP_ROUND -> "استراحت بین دورها"
                else -> null
            },
            formAlerts = currentWorkout.pendingSetLog?.formAlerts?.takeIf { it.isNotEmpty() }
                ?: activeSetFormRules.map { FormAlert(it) }
        )
        _uiState.update {
            it.copy(
                workout = currentWorkout.copy(
                    pendingSetLog = null,
                    restState = restState,
                    itemIndex = current.itemIndex,
                    setIndex = current.setIndex,
                    repsCompleted = current.repsCompleted,
                    totalCompletedReps = current.totalCompletedReps,
                    totalLoggedReps = activeSetLogs.sumOf { logged -> logged.completedReps },
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = "زمان\u200cسنج استراحت شروع شد",
                    formAlert = null,
                    formAlerts = emptyList(),
                    speedAlertSignal = speedAlertSignal
                )
            )
        }
        persistWorkoutResume()
    }

    fun startNextSet() {
        val workout = _uiState.value.workout ?: return
        val rest = workout.restState ?: return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val previousItem = workout.routine.getOrNull(workout.itemIndex)
        // Without the matching logged set, the next set does not start.
        val loggedIndex = activeSetLogs.indexOfLast { it.id == rest.loggedSetId }
        if (loggedIndex < 0) return
        // Whole seconds, truncated and clamped to the Int range; for example, 90,999 ms of rest
        // gives 90.
        val actualSeconds = ((SystemClock.elapsedRealtime() - rest.startedAtElapsedMs) / 1000L)
            .coerceIn(0, Int.MAX_VALUE.toLong())
            .toInt()
        activeSetLogs[loggedIndex] = activeSetLogs[loggedIndex].copy(
            restAfterSeconds = actualSeconds
        )
        counter = null
        lastCompletedRepAtMs = null
        activeRepRecords.clear()
        activeSetFormRules.clear()
        // Gate history carries across sets of the same exercise and is cleared only when the
        // exercise changes.
        if (previousItem?.exercise != item.exercise) formWarningGate.reset()
        val check = prepareSet(item.exercise)
        val current = activeSession.cursor
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    restState = null,
                    itemIndex = current.itemIndex,
                    setIndex = current.setIndex,
                    repsCompleted = current.repsCompleted,
                    totalCompletedReps = current.totalCompletedReps,
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = check.feedback,
                    formAlert = null,
                    cameraCheck = check,
                    formAlerts = emptyList(),
                    enabledFormRules = enabledFormRulesFor(item.exercise)
                )
            )
        }
        persistWorkoutResume()
    }

    /**
     * Resuming drops the old counter, rep timing and form state and starts a fresh camera check,
     * so no rep carries over from before the pause. Pausing keeps the current camera check.
     */
    fun togglePause() {
        val current = _uiState.value.workout ?: return
        // Pause cannot be toggled while a set is being logged or during rest.
        if (current.isLoggingOrResting) return
        val nextPaused = !current.isPaused
        val item = current.currentItem
        if (item != null) {
            val nextCameraCheck = if (!nextPaused) {
                counter = null
                lastCompletedRepAtMs = null
                activeSetFormRules.clear()
                formWarningGate.resetCurrentObservation()
                prepareSet(item.exercise)
            } else {
                counter?.reset()
                current.cameraCheck
            }

            // On resume the camera check counts as confirmed only for exercises without live
            // counting. Live-counted ones must pass the check again first.
            _uiState.update {
                it.copy(
                    workout = current.copy(
                        isPaused = nextPaused,
                        cameraCheck = nextCameraCheck,
                        isCameraCheckConfirmed = if (nextPaused) current.isCameraCheckConfirmed else !item.exercise.isLiveCounting,
                        trackingValid = false,
                        trackingGracePeriod = false,
                        movementPhase = if (nextPaused) current.movementPhase else "SEEKING_START",
                        repCompletionSignal = if (nextPaused) current.repCompletionSignal else 0L,
                        feedback = if (nextPaused) {
                            "تمرین در حالت مکث است"
                        } else {
                            // On resume the event line shows the new camera check's feedback
                            // instead of the pause message.
                            nextCameraCheck.feedback
                        },
                        formAlert = null,
                        formAlerts = emptyList(),
                    ),
                )
            }
        }
    }

    fun onCameraError(message: String) {
        val current = _uiState.value.workout ?: return
        // The same error message arriving again is ignored, so a repeating error does not restart
        // the camera check or raise the interruption count again.
        if (current.cameraError == message) return
        val item = current.currentItem
        // Only live-counted exercises depend on the camera. Other exercises keep their state when
        // the camera fails.
        if (item != null && item.exercise.isLiveCounting) {
            counter = null
            val nextCameraCheck = beginCameraCheck(item.exercise)
            // An interruption is counted only when tracking had already been confirmed. A failure
            // during the initial check is not counted.
            if (current.isCameraCheckConfirmed) trackingInterruptionCount += 1
            _uiState.update {
                it.copy(
                    workout = current.copy(
                        cameraError = message,
                        cameraCheck = nextCameraCheck,
                        isCameraCheckConfirmed = false,
                        trackingValid = false,
                        formAlert = null,
                        formAlerts = emptyList(),
                    ),
                )
            }
        }
    }

    fun cancelWorkout() {
        // The return screen is read before the state update below clears the workout.
        val returnScreen = if (_uiState.value.screen == AppScreen.PRACTICE) AppScreen.CHAT else AppScreen.TODAY
        // The partial workout is saved and the resume state persisted before the logs, records and
        // session are cleared, because both run while that data is still present.
        val completed = savePartialWorkoutIfNeeded()
        persistWorkoutResume()
        counter = null
        calibrationTracker = null
        trackingLostSinceMs = null
        session = null
        activeSetLogs.clear()
        activeRepRecords.clear()
        activeSetFormRules.clear()
        formCueCount = 0
        trackingInterruptionCount = 0
        startedAtElapsedMs = 0L
        startedAtEpochMs = 0L
        _uiState.update {
            it.copy(
                screen = returnScreen,
                workout = null,
                summary = null,
                history = completed ?: it.history,
            )
        }
    }

    fun finishSummary() {
        _uiState.update {
            it.copy(
                screen = AppScreen.TODAY,
                summary = null,
                aiWorkoutCoach = AiWorkoutCoachState.Idle,
            )
        }
    }

    fun requestAiWorkoutCoach() {
        val state = _uiState.value
        val summary = state.summary ?: return
        // Only one coach request runs at a time.
        if (state.aiWorkoutCoach is AiWorkoutCoachState.Loading) return
        // The credit check runs first, so the settings and entitlement checks are reached only
        // with positive credit.
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }
        if (!state.settings.aiFeaturesEnabled) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }
        if (!hasAiEntitlement() || !aiWorkoutCoachClient.isConfigured) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }

        // A failure while building the context is caught here and shown as a failure instead of
        // escaping. Health data is included only when Health Connect is enabled and today's step
        // count exists.
        val contextResult = runCatching {
            AiWorkoutCoachContextBuilder.build(
                summary = summary,
                history = state.history,
                program = state.program,
                profile = state.fitnessProfile,
                preferences = AiWorkoutCoachPreferences(
                    voiceGuidanceEnabled = state.settings.voiceGuidanceEnabled,
                    easyPracticeFlowEnabled = state.settings.easyPracticeFlowEnabled,
                    speechSpeed = state.settings.speechSpeed.name.lowercase(Locale.ROOT),
                ),
                healthConnect = state.healthConnectSnapshot
                    ?.takeIf { state.settings.healthConnectEnabled && it.todaySteps != null }
                    ?.let { snapshot ->
                        AiHealthConnectContext(
                            snapshot.todaySteps,
                            snapshot.lastSyncAtEpochMs,
                        )
                    },
                nowEpochMs = System.currentTimeMillis(),
            )
        }
        if (contextResult.isFailure) {
            _uiState.update {
                it.copy(aiWorkoutCoach = AiWorkoutCoachState.Failed("مربی هوشمند نتوانست خلاصه تمرین را آماده کند."))
            }
            return
        }
        val coachContext = contextResult.getOrThrow()

        // Loading is set only after the context is built, so a build failure never leaves the
        // state stuck on Loading.
        _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Loading) }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { aiWorkoutCoachClient.requestAdvice(coachContext) } }
            _uiState.update { current ->
                // Advice for a summary that is no longer shown is dropped.
                if (current.summary != summary) return@update current
                current.copy(
                    aiWorkoutCoach = result.fold(
                        onSuccess = { AiWorkoutCoachState.Ready(it) },
                        onFailure = {
                            AiWorkoutCoachState.Failed(
                                it.userVisibleAiMessage("مربی هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."),
                            )
                        },
                    ),
                )
            }
            // Credit is refreshed after success or failure, including when the advice itself was
            // dropped.
            refreshAccountCreditAfterAi()
        }
    }

    fun clearAiWorkoutCoach() {
        _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Idle) }
    }

    fun requestAiWeeklyReview() {
        val state = _uiState.value
        // Ready blocks a new request just as Loading does, so a review is fetched at most once
        // until the state moves away from Ready. Failed and Unavailable allow a retry.
        if (state.screen != AppScreen.PROGRESS ||
            state.aiWeeklyReview is AiWeeklyReviewState.Loading ||
            state.aiWeeklyReview is AiWeeklyReviewState.Ready
        ) {
            return
        }
        // The credit check runs before the settings, entitlement and configuration checks. Both
        // paths end in the same Unavailable state.
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Unavailable) }
            return
        }
        if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiWeeklyReviewClient.isConfigured()) {
            _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Unavailable) }
            return
        }
        // The request is built from the state read before launching. If building throws, the
        // review becomes Failed, Loading is never set and no coroutine starts.
        val request = runCatching {
            val snapshot = state.healthConnectSnapshot
            // Steps are only shared when Health Connect is enabled and has a reading for today.
            val healthConnectContext =
                if (snapshot != null && state.settings.healthConnectEnabled && snapshot.todaySteps != null) {
                    AiHealthConnectContext(snapshot.todaySteps, snapshot.lastSyncAtEpochMs)
                } else {
                    null
                }
            AiWeeklyReviewContextBuilder.build(
                state.program,
                state.history,
                state.fitnessProfile,
                System.currentTimeMillis(),
                healthConnect = healthConnectContext,
            )
        }.getOrElse {
            _uiState.update {
                it.copy(
                    aiWeeklyReview = AiWeeklyReviewState.Failed(
                        "\u0645\u0631\u0648\u0631 \u0647\u0641\u062a\u06af\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f."
                    )
                )
            }
            return
        }
        // Loading is set before the launch, so a second call made while the fetch runs returns
        // early.
        _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Loading) }
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { generateWeeklyReview(request) }
            }
            // The result is only applied while the progress screen is still waiting for it.
            _uiState.update { current ->
                if (current.screen == AppScreen.PROGRESS && current.aiWeeklyReview is AiWeeklyReviewState.Loading) {
                    val error = result.exceptionOrNull()
                    if (error == null) {
                        current.copy(aiWeeklyReview = AiWeeklyReviewState.Ready(result.getOrThrow()))
                    } else {
                        current.copy(
                            aiWeeklyReview = AiWeeklyReviewState.Failed(
                                userVisibleAiMessage(
                                    error,
                                    "\u0645\u0631\u0648\u0631 \u0647\u0641\u062a\u06af\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                )
                            )
                        )
                    }
                } else {
                    // A stale result is dropped without touching state, but the credit refresh
                    // below still runs.
                    current
                }
            }
            // This runs after success, failure, or a dropped result.
            refreshAccountCreditAfterAi()
        }
    }

    fun requestAiNutritionEstimate(mealDescription: String) {
        // This overload estimates from the description alone, with no images.
        requestAiNutritionEstimate(mealDescription, emptyList())
    }

    fun requestAiNutritionEstimate(mealDescription: String, images: List<String>) {
        val state = _uiState.value
        // Unlike the weekly review, only Loading blocks here, so a Ready or Failed estimate can be
        // replaced by a new request.
        if (state.screen !in setOf(AppScreen.JOURNAL, AppScreen.FOOD_WATER) ||
            state.aiNutritionEstimate is AiNutritionEstimateState.Loading
        ) {
            return
        }
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Unavailable) }
            return
        }
        // Blank input trims to length 0 and is rejected. "  soup  " trims to 4 characters and is
        // accepted. The limit counts UTF-16 code units.
        val normalizedDescription = mealDescription.trim()
        // This check runs before the settings checks, so text that is too long reports Failed even
        // when AI is off.
        if (normalizedDescription.length !in 1..2000) {
            _uiState.update {
                it.copy(
                    aiNutritionEstimate = AiNutritionEstimateState.Failed(
                        "\u062a\u0648\u0636\u06cc\u062d \u0648\u0639\u062f\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0631\u0627 \u062d\u062f\u0627\u06a9\u062b\u0631 \u062a\u0627 2000 \u0646\u0648\u06cc\u0633\u0647 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f."
                    )
                )
            }
            return
        }
        if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiNutritionClient.isConfigured()) {
            _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Unavailable) }
            return
        }
        _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Loading) }
        viewModelScope.launch {
            val result = runCatching {
                // The trimmed description is sent, not the raw input.
                withContext(Dispatchers.IO) { estimateNutrition(normalizedDescription, images) }
            }
            // The result is only applied while a food screen is still waiting for it.
            _uiState.update { current ->
                if (current.screen in setOf(AppScreen.JOURNAL, AppScreen.FOOD_WATER) &&
                    current.aiNutritionEstimate is AiNutritionEstimateState.Loading
                ) {
                    val error = result.exceptionOrNull()
                    // The declared type lets the Ready and Failed branches unify to the sealed
                    // state type.
                    val estimateState: AiNutritionEstimateState = if (error == null) {
                        AiNutritionEstimateState.Ready(result.getOrThrow())
                    } else {
                        AiNutritionEstimateState.Failed(
                            userVisibleAiMessage(
                                error,
                                "\u0628\u0631\u0622\u0648\u0631\u062f \u0647\u0648\u0634\u0645\u0646\u062f \u062a\u063a\u0630\u06cc\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                            )
                        )
                    }
                    current.copy(aiNutritionEstimate = estimateState)
                } else {
                    current
                }
            }
            refreshAccountCreditAfterAi()
        }
    }

  fun clearAiNutritionEstimate() {
    _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Idle) }
  }

  fun requestAiFoodWaterAdvice() {
    val state = _uiState.value
    // Returns while a request is Loading so a second tap starts no parallel call; advice is only
    // requested from the food and water screen.
    if (state.screen != AppScreen.FOOD_WATER || state.aiFoodWaterAdvice is AiFoodWaterAdviceState.Loading) {
      return
    }
    // The credit check runs before the settings, entitlement and client checks, and both paths
    // show Unavailable without a network call.
    if (!requirePositiveCreditForAi()) {
      _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Unavailable) }
      return
    }
    if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiFoodWaterClient.isConfigured) {
      _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Unavailable) }
      return
    }
    // If building the context throws, Failed is shown directly and Loading is never set, so no
    // request starts.
    val request = runCatching {
      AiFoodWaterContextBuilder.build(
        log = state.foodWaterLog,
        profile = state.fitnessProfile,
        nowEpochMs = System.currentTimeMillis(),
      )
    }.getOrElse {
      _uiState.update {
        it.copy(
          aiFoodWaterAdvice = AiFoodWaterAdviceState.Failed(
            "خلاصه غذا و آب آماده نشد. دوباره تلاش کنید.",
          ),
        )
      }
      return
    }
    // Loading must be set before launching, because the result below is applied only while Loading
    // is still current; clearing the advice to Idle makes a late result get dropped.
    _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Loading) }
    viewModelScope.launch {
      val result = runCatching {
        withContext(Dispatchers.IO) { adviseFoodWater(request) }
      }
      // Only apply the result if the user is still waiting for it on the food and water screen.
      _uiState.update { current ->
        if (current.screen != AppScreen.FOOD_WATER ||
          current.aiFoodWaterAdvice !is AiFoodWaterAdviceState.Loading
        ) {
          return@update current
        }
        result.fold(
          onSuccess = { advice ->
            current.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Ready(advice))
          },
          onFailure = { error ->
            current.copy(
              aiFoodWaterAdvice = AiFoodWaterAdviceState.Failed(
                error.userVisibleAiMessage("راهنمای غذا و آب هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."),
              ),
            )
          },
        )
      }
      // Credit is refreshed even when the result was discarded, since the request was still sent.
      refreshAccountCreditAfterAi()
    }
  }

  fun clearAiFoodWaterAdvice() {
    _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle) }
  }

  /**
   * The state changes only after the store saves the cart, so if the transform or the save throws,
   * the shown cart stays as it was.
   */
  private fun updateShoppingCart(transform: (FoodShoppingCart) -> FoodShoppingCart) {
    val current = _uiState.value.shoppingCart
    runCatching { transform(current) }.onSuccess { cart ->
      if (runCatching { foodShoppingCartStore.save(cart) }.isSuccess) {
        _uiState.update { it.copy(shoppingCart = cart) }
      }
    }
  }

  /**
   * Re-adding a foodId moves it to the end and keeps its purchased flag. With 100 items, a new
   * foodId becomes the 101st and take(100) drops it.
   */
  fun addShoppingItemToCart(item: FoodShoppingListItem) = updateShoppingCart { cart ->
    val existing = cart.items.firstOrNull { it.item.foodId == item.foodId }
    val cartItem = FoodShoppingCartItem(item, isPurchased = existing?.isPurchased ?: false)
    val remaining = cart.items.filterNot { it.item.foodId == item.foodId }
    FoodShoppingCart((remaining + cartItem).take(100))
  }

  /**
   * Each item follows the single-add rule in order, so for a repeated foodId the last copy wins.
   */
  fun addShoppingListToCart(items: List<FoodShoppingListItem>) = updateShoppingCart { cart ->
    items.fold(cart) { current, item ->
      val existing = current.items.firstOrNull { it.item.foodId == item.foodId }
      val cartItem = FoodShoppingCartItem(item, isPurchased = existing?.isPurchased ?: false)
      val remaining = current.items.filterNot { it.item.foodId == item.foodId }
      FoodShoppingCart((remaining + cartItem).take(100))
    }
  }

  fun toggleShoppingCartItem(foodId: String, isPurchased: Boolean) =
    updateShoppingCart { cart ->
      FoodShoppingCart(
        cart.items.map { item ->
          if (item.item.foodId == foodId) item.copy(isPurchased = isPurchased) else item
        },
      )
    }

  fun removeShoppingCartItem(foodId: String) = updateShoppingCart { cart ->
    FoodShoppingCart(cart.items.filterNot { it.item.foodId == foodId })
  }

  fun clearShoppingCart() = updateShoppingCart { FoodShoppingCart() }

  fun saveFoodEntry(input: FoodLogEntryInput) {
    val entry = runCatching {
      FoodLogEntry(
        loggedAtEpochMs = System.currentTimeMillis(),
        name = input.name.trim(),
        serving = input.serving.trim(),
        caloriesKcal = input.caloriesKcal,
        proteinGrams = input.proteinGrams,
        carbohydratesGrams = input.carbohydratesGrams,
        fatGrams = input.fatGrams,
        creatineGrams = input.creatineGrams,
        fiberGrams = input.fiberGrams,
        sugarGrams = input.sugarGrams,
        saturatedFatGrams = input.saturatedFatGrams,
        cholesterolMilligrams = input.cholesterolMilligrams,
        sodiumMilligrams = input.sodiumMilligrams,
        potassiumMilligrams = input.potassiumMilligrams,
        calciumMilligrams = input.calciumMilligrams,
        ironMilligrams = input.ironMilligrams,
        vitaminAMicrograms = input.vitaminAMicrograms,
        vitaminCMilligrams = input.vitaminCMilligrams,
        vitaminDMicrograms = input.vitaminDMicrograms,
        vitaminB12Micrograms = input.vitaminB12Micrograms,
        source = input.source,
        catalogFoodId = input.catalogFoodId,
        portionGrams = input.portionGrams,
        mealSlot = input.mealSlot,
        portionConfidence = input.portionConfidence,
        portionBasis = input.portionBasis,
        assumptions = input.assumptions,
      )
    }.getOrNull() ?: return
    // Newest entries come first; past 1,000 the oldest are dropped.
    updateFoodWater(
      transform = { log -> log.copy(foodEntries = (listOf(entry) + log.foodEntries).take(MAX_FOOD_WATER_ENTRIES)) },
      notice = "غذا به جدول امروز افزوده شد.",
    )
  }

    fun saveCustomFood(food: CustomFood) {
        // If building the cleaned copy throws, the save is abandoned without any message.
        val clean = runCatching {
            food.copy(
                id = food.id.trim().ifBlank { java.util.UUID.randomUUID().toString() },
                name = food.name.trim(),
                serving = food.serving.trim(),
                ingredients = food.ingredients.trim(),
                recipeSteps = food.recipeSteps.trim(),
                allergens = food.allergens.trim(),
                tags = food.tags.map { it.trim() }.filter { it.isNotBlank() }.take(8),
            )
        }.getOrElse { return }
        // The saved food goes first and replaces any entry with the same id; a blank id becomes a
        // fresh UUID and so never replaces one. Only the first 200 are kept, so the oldest-listed
        // foods fall off.
        updateFoodWater({ log -> log.copy(customFoods = (listOf(clean) + log.customFoods.filterNot { it.id == clean.id }).take(MAX_CUSTOM_FOODS)) }, "غذای سفارشی در کتابخانه ذخیره شد.")
    }

    fun deleteCustomFood(id: String) {
        updateFoodWater({ log -> log.copy(customFoods = log.customFoods.filterNot { it.id == id }) }, "غذای سفارشی حذف شد.")
    }

    fun logCustomFood(id: String) {
        // An unknown id does nothing.
        val food = _uiState.value.foodWaterLog.customFoods.firstOrNull { it.id == id } ?: return
        saveFoodEntry(food.toInput())
    }

    fun saveAiNutritionFoods(estimate: AiNutritionEstimate) {
        val stamp = System.currentTimeMillis()
        val entries = estimate.items.map { item ->
            FoodLogEntry(
                loggedAtEpochMs = stamp,
                name = item.name,
                serving = item.serving,
                caloriesKcal = item.caloriesKcal,
                proteinGrams = item.proteinGrams,
                carbohydratesGrams = item.carbohydratesGrams,
                fatGrams = item.fatGrams,
                creatineGrams = item.creatineGrams,
                source = FoodEntrySource.AI_ESTIMATE,
            )
        }
        // All items share one timestamp. New entries go first, and the 1,000 cap drops the oldest.
        updateFoodWater({ log -> log.copy(foodEntries = (entries + log.foodEntries).take(MAX_FOOD_WATER_ENTRIES)) }, "غذاهای بررسی‌شده به جدول امروز افزوده شدند.")
        clearAiNutritionEstimate()
    }

    fun deleteFoodEntry(id: String) {
        updateFoodWater({ log -> log.copy(foodEntries = log.foodEntries.filterNot { it.id == id }) }, "غذا از جدول حذف شد.")
    }

    fun saveHealthMeasurement(measurement: HealthMeasurement) {
        saveHealthMeasurements(listOf(measurement))
    }

    fun saveHealthMeasurements(measurements: List<HealthMeasurement>) {
        // Each measurement whose copy throws is dropped on its own, and the rest are still saved.
        // Every kept one is marked CONFIRMED.
        val cleanMeasurements = measurements.mapNotNull { measurement ->
            runCatching {
                measurement.copy(
                    customName = measurement.customName.trim(),
                    customUnit = measurement.customUnit.trim(),
                    note = measurement.note.trim(),
                    reviewStatus = HealthMeasurementReviewStatus.CONFIRMED,
                )
            }.getOrNull()
        }
        // The error shows only when every measurement was dropped.
        if (cleanMeasurements.isEmpty()) {
            _uiState.update { it.copy(journalNotice = "داده\u0654 سلامت معتبر نیست؛ مقدارها را بررسی کنید.") }
            return
        }
        updateFoodWater({ log ->
            val incomingIds = cleanMeasurements.map { it.id }.toHashSet()
            val retainedExisting = log.healthMeasurements.filterNot { existing -> existing.id in incomingIds }
            // Incoming ids replace existing ones. Sorting by measuredAtEpochMs before the 1,000 cap
            // drops the oldest readings, even ones just saved.
            log.copy(healthMeasurements = (cleanMeasurements + retainedExisting).sortedByDescending { it.measuredAtEpochMs }.take(1_000))
        }, "داده\u0654 سلامت با تأیید شما ذخیره شد و در روزنگار نمایش داده می‌شود.")
    }

    fun requestLabReportExtraction(images: List<String>) {
        val current = _uiState.value
        // Repeat calls while a request is Loading, or from another screen, are ignored.
        if (current.screen != AppScreen.FOOD_WATER || current.labReportExtraction is LabReportExtractionState.Loading) return
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Unavailable) }
        } else if (!current.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiLabReportClient.isConfigured) {
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Unavailable) }
        } else {
            // Images past the sixth are ignored. The empty check is made after the cap.
            val clean = images.take(6)
            if (clean.isEmpty()) {
                _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Failed("یک عکس یا صفحه\u0654 PDF برای بررسی انتخاب کنید.")) }
                return
            }
            // Setting Loading before launching makes the guard above block duplicate requests.
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Loading) }
            viewModelScope.launch {
                val result = runCatching { withContext(Dispatchers.IO) { extractLabReport(clean) } }
                // The result is dropped if the user left the screen or the request is no longer pending.
                _uiState.update { state ->
                    if (state.screen != AppScreen.FOOD_WATER || state.labReportExtraction !is LabReportExtractionState.Loading) state else result.fold(
                        onSuccess = { state.copy(labReportExtraction = LabReportExtractionState.Ready(it)) },
                        onFailure = { state.copy(labReportExtraction = LabReportExtractionState.Failed(userVisibleAiMessage(it, "استخراج گزارش آزمایش موقتاً در دسترس نیست."))) },
                    )
                }
                // Credit is refreshed even when the result failed or was discarded.
                refreshAccountCreditAfterAi()
            }
        }
    }

    // Encodes the local calendar day as year * 1000 + day of year.
    private fun mealDayKey(timestamp: Long): Long {
        val day = Calendar.getInstance().apply { timeInMillis = timestamp }
        // For 1 February 2024 this gives 2024 * 1000 + 32 = 2024032. Day of year never exceeds
        // 366, so keys from different years never collide.
        return day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR)
    }

    fun clearLabReportExtraction() {
        _uiState.update {
            it.copy(labReportExtraction = LabReportExtractionState.Idle)
        }
    }

    fun saveLabResults(results: List<HealthLabResult>) {
        val cleaned = results.mapNotNull { result ->
            runCatching {
                result.copy(
                    testName = result.testName.trim(),
                    unit = result.unit.trim(),
                    referenceRange = result.referenceRange.trim(),
                    reviewStatus = HealthMeasurementReviewStatus.CONFIRMED,
                )
            }.getOrNull()
        }
        // An empty input list also ends here, and the extraction state is left as it was.
        if (cleaned.isEmpty()) {
            _uiState.update {
                it.copy(journalNotice = "هیچ نتیجهٔ آزمایش معتبر و تأییدشده‌ای برای ذخیره وجود ندارد.")
            }
            return
        }

        // Incoming results replace stored ones with the same id. The list is then ordered newest
        // first by recordedAtMillis, so the 1000 cap drops the oldest.
        updateFoodWater(
            transform = { log ->
                val cleanedIds = cleaned.map { it.id }.toSet()
                log.copy(
                    labResults = (cleaned + log.labResults.filterNot { it.id in cleanedIds })
                        .sortedByDescending { it.testedAtEpochMs }
                        .take(1000),
                )
            },
            notice = "نتایج آزمایش با تأیید شما ذخیره شد و در روزنگار نمایش داده می‌شود.",
        )
        clearLabReportExtraction()
    }

    fun deleteLabResult(id: String) {
        updateFoodWater(
            transform = { log ->
                log.copy(labResults = log.labResults.filterNot { it.id == id })
            },
            notice = "نتیجهٔ آزمایش حذف شد.",
        )
    }

    fun deleteHealthMeasurement(id: String) {
        updateFoodWater(
            transform = { log ->
                log.copy(healthMeasurements = log.healthMeasurements.filterNot { it.id == id })
            },
            notice = "دادهٔ سلامت حذف شد.",
        )
    }

    fun toggleMealCompletion(planId: String, completed: Boolean) {
        val now = System.currentTimeMillis()
        // Read once, outside the transform, so the stored day key and timestamp describe the same
        // moment.
        val key = mealDayKey(now)
        updateFoodWater(
            transform = { log ->
                val withoutToday = log.mealCompletions.filterNot {
                    // Today's entry for this plan is dropped first, so a plan has at most one
                    // completion per day, and unchecking just leaves it out.
                    it.planId == planId && it.completedOnEpochDay == key
                }
                val next = if (completed)
                    withoutToday + MealCompletion(planId, key, now)
                else withoutToday
                log.copy(mealCompletions = next.takeLast(1000))
            },
            notice = if (completed)
                "وعده به‌عنوان انجام‌شده ثبت شد." else "وضعیت وعده بازگردانده شد.",
        )
    }

    fun savePlannedMeal(meal: PlannedMeal) {
        val cleaned = runCatching {
            meal.copy(
                id = meal.id.trim().ifBlank { UUID.randomUUID().toString() },
                name = meal.name.trim(),
                portion = meal.portion.trim(),
                notes = meal.notes.trim(),
            )
        }.getOrElse {
            _uiState.update {
                it.copy(journalNotice = "اطلاعات وعده معتبر نیست؛ نام و مقدار را بررسی کنید.")
            }
            return
        }
        // Read before the update so the notice can tell an edit from an addition.
        val isExisting = _uiState.value.foodWaterLog.plannedMeals.any { it.id == cleaned.id }
        updateFoodWater(
            transform = { log ->
                val withoutExisting = log.plannedMeals.filterNot { it.id == cleaned.id }
                log.copy(
                    plannedMeals = (listOf(cleaned) + withoutExisting)
                        .take(1000),
                )
            },
            notice = if (isExisting) "برنامه وعده ویرایش شد." else "وعده به برنامه امروز اضافه شد.",
        )
    }

    fun deletePlannedMeal(planId: String) {
        // The plan's completions are removed with it, so none point at a missing meal.
        updateFoodWater(
            transform = { log ->
                log.copy(
                    plannedMeals = log.plannedMeals.filterNot { it.id == planId },
                    mealCompletions = log.mealCompletions.filterNot { it.planId == planId },
                )
            },
            notice = "وعده از برنامه حذف شد.",
        )
    }

    fun toggleSupplementCompletion(planId: String, completed: Boolean) {
        val now = System.currentTimeMillis()
        val key = mealDayKey(now)
        updateFoodWater(
            transform = { log ->
                val withoutToday = log.supplementCompletions.filterNot {
                    // Same one-per-day rule as meal completions.
                    it.planId == planId && it.completedOnEpochDay == key
                }
                val next = if (completed)
                    withoutToday + SupplementCompletion(planId, key, now)
                else withoutToday
                log.copy(supplementCompletions = next.takeLast(1000))
            },
            notice = if (completed)
                "مکمل به‌عنوان مصرف‌شده ثبت شد." else "وضعیت مکمل بازگردانده شد.",
        )
    }

    fun savePlannedSupplement(supplement: PlannedSupplement) {
        val cleaned = runCatching {
            supplement.copy(
                id = supplement.id.trim().ifBlank { UUID.randomUUID().toString() },
                name = supplement.name.trim(),
                unit = supplement.unit.trim(),
                timeOfDay = supplement.timeOfDay.trim(),
                notes = supplement.notes.trim(),
            )
        }.getOrElse {
            _uiState.update {
                it.copy(journalNotice = "اطلاعات مکمل معتبر نیست؛ مقدار، واحد و زمان را بررسی کنید.")
            }
            return
        }
        val isExisting = _uiState.value.foodWaterLog.plannedSupplements.any { it.id == cleaned.id }
        updateFoodWater(
            transform = { log ->
                val withoutExisting = log.plannedSupplements.filterNot { it.id == cleaned.id }
                log.copy(
                    plannedSupplements = (listOf(cleaned) + withoutExisting)
                        .take(1000),
                )
            },
            notice = if (isExisting) "برنامه مکمل ویرایش شد." else "مکمل به برنامه اضافه شد.",
        )
    }

    fun deletePlannedSupplement(planId: String) {
        // The plan's completions are removed with it, as with meals.
        updateFoodWater(
            transform = { log ->
                log.copy(
                    plannedSupplements = log.plannedSupplements.filterNot { it.id == planId },
                    supplementCompletions = log.supplementCompletions.filterNot { it.planId == planId },
                )
            },
            notice = "مکمل از برنامه حذف شد.",
        )
    }

    fun addWater(milliliters: Int) {
        // If constructing the entry throws for this amount, the call returns with no state change
        // and no notice.
        val entry = runCatching {
            WaterLogEntry(loggedAtEpochMs = System.currentTimeMillis(), milliliters = milliliters)
        }.getOrNull() ?: return
        updateFoodWater(
            // Newest entry first, keeping at most 1000 entries.
            transform = { log -> log.copy(waterEntries = (listOf(entry) + log.waterEntries).take(MAX_FOOD_WATER_ENTRIES)) },
            notice = "آب به ثبت امروز افزوده شد."
        )
    }

    fun deleteWaterEntry(id: String) {
        // An unknown id leaves the list unchanged, but the notice is still shown.
        updateFoodWater(
            transform = { log -> log.copy(waterEntries = log.waterEntries.filterNot { entry -> entry.id == id }) },
            notice = "ثبت آب حذف شد."
        )
    }

    fun openHistory() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.HISTORY).copy(
                journalNotice = null,
            )
        }
    }

    fun openSettings() {
        openSettings(false)
    }

    /**
     * Every navigation clears the notice and any pending start-guide requirement.
     */
    fun openSettings(requestHealthConnect: Boolean) {
        _uiState.update { current ->
            navigateTo(current, AppScreen.SETTINGS).copy(
                journalNotice = null,
                requestHealthConnectOnOpen = requestHealthConnect
            )
        }
    }

    fun openStartGuide() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.START_GUIDE).copy(
                journalNotice = null,
            )
        }
    }

    fun openFitnessProfile() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.FITNESS_PROFILE).copy(
                journalNotice = null,
            )
        }
    }

    fun closeFitnessProfile() {
        goBack()
    }

    fun saveFitnessProfile(profile: FitnessProfile) {
        fitnessProfileStore.save(profile)
        // The settings are saved again together with the profile.
        val updatedSettings = _uiState.value.settings
        settingsStore.save(updatedSettings)
        _uiState.update { current ->
            current.copy(
                settings = updatedSettings,
                fitnessProfile = profile
            )
        }
        // Runs last, so the sync sees the saved profile and consent.
        syncAfterLocalChange()
    }

    fun closeStartGuide() {
        goBack()
    }

    fun closeSettings() {
        // The focus request is cleared before leaving, so a later plain openSettings starts
        // without it.
        _uiState.update { current ->
            current.copy(
                requestHealthConnectOnOpen = false
            )
        }
        goBack()
    }

    fun updateSettings(settings: AppSettings) {
        // The locale is applied first, before the settings are saved and published.
        applyToProcessLocale(settings.language)
        settingsStore.save(settings)
        // The state still holds the old settings here, so the new ones are passed explicitly.
        reminderScheduler.reschedule(_uiState.value.program, settings)
        medicationReminderScheduler.reschedule(
            _uiState.value.personalHealth.medicines,
            settings.medicationRemindersEnabled
        )
        _uiState.update { current ->
            current.copy(
                settings = settings,
                assistantChat = current.assistantChat.copy(
                    showSpecialistActivity = settings.showAssistantSpecialistActivity
                ),
                healthConnectSnapshot = if (settings.healthConnectEnabled) {
                    // While enabled, an existing snapshot is kept; a fresh one holding only
                    // availability is created when none exists yet.
                    current.healthConnectSnapshot
                        ?: HealthConnectSnapshot(availability = healthConnectManager.availability())
                } else {
                    // Disabling replaces any previous snapshot with one holding only availability,
                    // so earlier readings are dropped.
                    HealthConnectSnapshot(availability = healthConnectManager.availability())
                },
                requestHealthConnectOnOpen = false,
                aiWorkoutCoach = if (settings.aiFeaturesEnabled) current.aiWorkoutCoach else AiWorkoutCoachState.Idle,
                aiNutritionEstimate = if (settings.aiFeaturesEnabled) current.aiNutritionEstimate else AiNutritionEstimateState.Idle,
                labReportExtraction = if (settings.aiFeaturesEnabled) current.labReportExtraction else LabReportExtractionState.Idle,
                aiWeeklyReview = if (settings.aiFeaturesEnabled) current.aiWeeklyReview else AiWeeklyReviewState.Idle,
                aiFoodWaterAdvice = if (settings.aiFeaturesEnabled) current.aiFoodWaterAdvice else AiFoodWaterAdviceState.Idle,
                photoTrainingCheck = if (settings.aiFeaturesEnabled) current.photoTrainingCheck else PhotoTrainingCheckState.Idle
            )
        }
        // Runs after the state update because refreshHealthConnect reads the enabled flag from the
        // current state and would return early on the old value.
        if (settings.healthConnectEnabled) {
            refreshHealthConnect()
        }
        if (settings.cloudSyncEnabled) {
            requestAutomaticSync(force = true)
        }
        if (settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled() else localAiModelManager.cancelDownload()
    }

    fun requestOfflineAiModelDownload() {
        val settings = _uiState.value.settings
        if (!settings.offlineAiEnabled) {
            // Enabling goes through updateSettings, which saves and schedules the download;
            // returning avoids scheduling it twice.
            updateSettings(settings.copy(offlineAiEnabled = true))
            return
        }
        localAiModelManager.ensureDownloadScheduled()
    }

    fun cancelOfflineAiModelDownload() {
        localAiModelManager.cancelDownload()
    }

    fun advanceFoodLearning() {
        val settings = _uiState.value.settings
        // The position only grows here, with no upper bound; restartFoodLearning resets it to 0.
        val updatedSettings = settings.copy(
            foodLearningPosition = settings.foodLearningPosition + 1
        )
        settingsStore.save(updatedSettings)
        _uiState.update { current -> current.copy(settings = updatedSettings) }
    }

    fun restartFoodLearning() {
        val updatedSettings = _uiState.value.settings.copy(
            foodLearningPosition = 0
        )
        settingsStore.save(updatedSettings)
        _uiState.update { current -> current.copy(settings = updatedSettings) }
    }

    fun refreshHealthConnect() {
        // Does nothing while Health Connect is disabled, and no coroutine is launched.
        if (!_uiState.value.settings.healthConnectEnabled) return
        viewModelScope.launch {
            // Loading runs on the IO dispatcher; the result replaces the whole snapshot.
            val snapshot = withContext(Dispatchers.IO) { snapshotHealthConnect() }
            _uiState.update { current -> current.copy(healthConnectSnapshot = snapshot) }
        }
    }

    fun clearAllLocalData() {
        // Health data and the Health Connect snapshot go at once; the background clear then
        // resets the whole state.
        _uiState.update {
            it.copy(
                personalHealth = PersonalHealthLog(),
                healthConnectSnapshot = null,
            )
        }
        // Cancelling the account sync and the delayed automatic sync first stops either from
        // running while the local data is being wiped. The sync bookkeeping below goes back to its
        // initial values.
        accountSyncJob?.cancel()
        accountSyncJob = null
        automaticSyncDelayJob?.cancel()
        automaticSyncDelayJob = null
        automaticSyncQueued = false
        lastAutomaticSyncStartedAtMs = 0L
        demoSyncPending = false
        // viewModelScope runs on the main dispatcher, so only the clear itself moves to IO. The
        // session fields are reset back on main once it has finished.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                clearLocalData()
            }
            session = null
            counter = null
            calibrationTracker = null
            trackingLostSinceMs = null
            lastCompletedRepAtMs = null
            activeSetLogs.clear()
            activeRepRecords.clear()
            formCueCount = 0
            trackingInterruptionCount = 0
            startedAtElapsedMs = 0L
            startedAtEpochMs = 0L
            // The whole state is replaced rather than copied, so nothing from before the wipe
            // survives.
            _uiState.value = GymUiState(
                screen = AppScreen.WELCOME,
                selectedDay = preferredStartupDay(WeeklyProgram()),
            )
        }
    }

    /**
     * Closed in reverse order of construction, before super.onCleared().
     */
    override fun onCleared() {
        localParsBertClassifier.close()
        localAnswerPackManager.close()
        localAiModelManager.close()
        super.onCleared()
    }

    fun closeHistory() = goBack()

    fun closeCalendar() = goBack()

    fun openProgress() {
        // Computed once, outside update, so a retried update lambda compares against the same week
        // start.
        val currentWeekStart = TrainingWeekWindow.current(System.currentTimeMillis()).startEpochMs
        _uiState.update { state ->
            navigateTo(state, AppScreen.PROGRESS).copy(
                // A ready review is kept only while it still belongs to the current training week.
                aiWeeklyReview = when (val review = state.aiWeeklyReview) {
                    is AiWeeklyReviewState.Ready ->
                        review.takeIf { it.review.weekStartEpochMs == currentWeekStart } ?: AiWeeklyReviewState.Idle
                    else -> review
                },
            )
        }
        // Runs after the state has moved to PROGRESS.
        refreshHealthConnect()
    }

    fun closeProgress() = goBack()

    fun openJournal() {
        _uiState.update {
            navigateTo(it, AppScreen.JOURNAL).copy(
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                journalNotice = null,
            )
        }
    }

    /**
     * Unlike the other close functions, this also drops any nutrition estimate and journal notice,
     * so reopening the journal starts clean.
     */
    fun closeJournal() {
        _uiState.update {
            popNavigationState(it).copy(
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                journalNotice = null,
            )
        }
    }

    fun clearJournalNotice() {
        _uiState.update { it.copy(journalNotice = null) }
    }

    /**
     * Only the entry whose id matches ref.id changes. An unknown id leaves the list as it was. For
     * NutritionTargets, a journal with no targets is returned unchanged.
     */
    fun updateSharing(ref: ShareableDataRef, policy: SharePolicy) {
        when (ref) {
            is ShareableDataRef.BodyWeight -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        bodyWeightEntries = journal.bodyWeightEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharing = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Measurement -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        measurementEntries = journal.measurementEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharing = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Nutrition -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        nutritionEntries = journal.nutritionEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharing = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Cardio -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        cardioEntries = journal.cardioEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharing = policy) else entry
                        },
                    )
                },
                notice = "Cardio sharing updated. Private is the default.",
            )
            is ShareableDataRef.NutritionTargets -> updateJournal(
                transform = { journal ->
                    journal.nutritionTargets?.let { targets ->
                        journal.copy(nutritionTargets = targets.copy(sharing = policy))
                    } ?: journal
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Photo -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        progressPhotos = journal.progressPhotos.map { photo ->
                            if (photo.id == ref.id) photo.copy(sharing = policy) else photo
                        },
                    )
                },
                notice = "Photo sharing updated. Private is the default.",
            )
            is ShareableDataRef.FoodWater -> updateFoodWater(
                { it.copy(sharing = policy) },
                "Food and water sharing updated. Private is the default.",
            )
            is ShareableDataRef.Workout -> {
                // Snapshot of the current state, taken once so the comparison and the write use
                // the same history.
                val state = _uiState.value
                val updatedHistory = state.history.map { entry ->
                    if (entry.id == ref.id) entry.copy(sharing = policy) else entry
                }
                // No entry matched, so nothing is written, no notice is shown and no sync starts.
                if (updatedHistory == state.history) return
                // The history is persisted first. The UI state and the sync only follow a
                // successful write, so the screen never shows a policy that was not stored.
                runCatching { historyStore.replace(updatedHistory) }
                    .onSuccess {
                        _uiState.update {
                            it.copy(
                                history = updatedHistory,
                                journalNotice = "Workout sharing updated. Private is the default.",
                            )
                        }
                        syncAfterLocalChange()
                    }
                    .onFailure {
                        // On failure the in-memory history keeps its previous policy and only the
                        // notice changes.
                        _uiState.update { it.copy(journalNotice = "Workout sharing could not be saved.") }
                    }
            }
        }
    }

    fun saveBodyWeight(
        weightKg: Double,
        note: String?,
    ) {
        // If building the entry throws, the journal is left untouched and no notice is shown.
        runCatching {
            BodyWeightEntry(
                measuredAtEpochMs = System.currentTimeMillis(),
                weightKg = weightKg,
                note = normalizedNote(note),
            )
        }.onSuccess { entry ->
            updateJournal(
                transform = { journal ->
                    journal.copy(
                        bodyWeightEntries = (listOf(entry) + journal.bodyWeightEntries)
                            .sortedByDescending { it.measuredAtEpochMs }
                            .take(MAX_JOURNAL_ENTRIES),
                    )
                },
                notice = "وزن بدن به‌صورت خصوصی روی این دستگاه ذخیره شد.",
            )
        }
    }

    /**
     * An unknown id leaves the list unchanged, but the update and its message still go through.
     */
    fun deleteBodyWeight(id: String) {
        updateJournal({ journal -> journal.copy(bodyWeightEntries = journal.bodyWeightEntries.filterNot { it.id == id }) }, "ثبت وزن بدن حذف شد.")
    }

    fun saveMeasurements(values: Map<BodyMeasurementType, Double>, note: String?) {
        // A value whose constructor throws is dropped silently; the rest are still saved.
        val measurementValues = values.mapNotNull { (type, value) -> runCatching { BodyMeasurementValue(type, value) }.getOrNull() }
        // If the entry cannot be built, nothing is saved and updateJournal is never called, so no
        // message appears.
        val entry = runCatching {
            BodyMeasurementEntry(
                measuredAtEpochMs = System.currentTimeMillis(),
                values = measurementValues,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // Kept newest first and capped at 365 entries; the oldest beyond that are discarded.
        updateJournal(
            { journal ->
                journal.copy(
                    measurementEntries = (listOf(entry) + journal.measurementEntries)
                        .sortedByDescending { it.measuredAtEpochMs }
                        .take(MAX_JOURNAL_ENTRIES),
                )
            },
            "اندازه‌گیری‌ها به‌صورت خصوصی روی این دستگاه ذخیره شدند.",
        )
    }

    fun deleteMeasurements(id: String) {
        updateJournal({ journal -> journal.copy(measurementEntries = journal.measurementEntries.filterNot { it.id == id }) }, "ثبت اندازه‌گیری حذف شد.")
    }

    fun saveNutritionTargets(
        caloriesKcal: Int?,
        proteinGrams: Double?,
        carbohydratesGrams: Double?,
        fatGrams: Double?,
    ) {
        // Only the four headline values come from the caller; sharing, water and every min/max
        // range carry over from the current targets. The first save uses a default SharePolicy and
        // null ranges.
        val current = _uiState.value.journal.nutritionTargets
        val targets = runCatching {
            NutritionTargets(
                caloriesKcal = caloriesKcal,
                proteinGrams = proteinGrams,
                carbohydratesGrams = carbohydratesGrams,
                fatGrams = fatGrams,
                updatedAtEpochMs = System.currentTimeMillis(),
                sharing = current?.sharing ?: SharePolicy(),
                waterMilliliters = current?.waterMilliliters,
                caloriesMinKcal = current?.caloriesMinKcal,
                caloriesMaxKcal = current?.caloriesMaxKcal,
                proteinMinGrams = current?.proteinMinGrams,
                proteinMaxGrams = current?.proteinMaxGrams,
                carbohydratesMinGrams = current?.carbohydratesMinGrams,
                carbohydratesMaxGrams = current?.carbohydratesMaxGrams,
                fatMinGrams = current?.fatMinGrams,
                fatMaxGrams = current?.fatMaxGrams,
                waterMinMilliliters = current?.waterMinMilliliters,
                waterMaxMilliliters = current?.waterMaxMilliliters,
            )
        }.getOrNull() ?: return
        updateJournal({ it.copy(nutritionTargets = targets) }, "هدف‌های تغذیه به‌صورت خصوصی روی این دستگاه ذخیره شدند.")
    }

    fun saveNutritionToday(
        caloriesKcal: Int?,
        proteinGrams: Double?,
        carbohydratesGrams: Double?,
        fatGrams: Double?,
        note: String?,
    ) {
        // One timestamp serves both the window and the entry, so the new entry always falls inside
        // the window it replaces.
        val loggedAt = System.currentTimeMillis()
        val day = NutritionDayWindow.containing(loggedAt)
        // Today's entry keeps its id and replaces every entry logged in the same day window.
        val existing = _uiState.value.journal.nutritionEntries.firstOrNull { day.contains(it.loggedAtEpochMs) }
        val entry = runCatching {
            NutritionEntry(
                id = existing?.id ?: UUID.randomUUID().toString(),
                loggedAtEpochMs = loggedAt,
                caloriesKcal = caloriesKcal,
                proteinGrams = proteinGrams,
                carbohydratesGrams = carbohydratesGrams,
                fatGrams = fatGrams,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // The window filter runs on the journal handed to updateJournal, not the snapshot read
        // above, so a same-day entry added in between is also replaced.
        updateJournal(
            { journal ->
                journal.copy(
                    nutritionEntries = (listOf(entry) + journal.nutritionEntries.filterNot { existing -> day.contains(existing.loggedAtEpochMs) })
                        .sortedByDescending { it.loggedAtEpochMs }
                        .take(MAX_JOURNAL_ENTRIES),
                )
            },
            "مجموع تغذیه امروز به‌صورت خصوصی روی این دستگاه ذخیره شد.",
        )
    }

    fun deleteNutritionEntry(id: String) {
        updateJournal({ journal -> journal.copy(nutritionEntries = journal.nutritionEntries.filterNot { it.id == id }) }, "ثبت تغذیه حذف شد.")
    }

    fun saveCardioEntry(
        activity: CardioActivity,
        durationMinutes: Int,
        distanceKm: Double?,
        speedKmh: Double?,
        inclinePercent: Double?,
        resistanceLevel: Int?,
        caloriesKcal: Int?,
        note: String?,
    ) {
        val entry = runCatching {
            CardioEntry(
                loggedAtEpochMs = System.currentTimeMillis(),
                activity = activity,
                durationMinutes = durationMinutes,
                distanceKm = distanceKm,
                speedKmh = speedKmh,
                inclinePercent = inclinePercent,
                resistanceLevel = resistanceLevel,
                caloriesKcal = caloriesKcal,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // The new entry is put in front without sorting, so the 365 cap keeps the first 365 in
        // list order.
        updateJournal(
            { it.copy(cardioEntries = (listOf(entry) + it.cardioEntries).take(MAX_JOURNAL_ENTRIES)) },
            "فعالیت کاردیو به سابقه تمرین اضافه شد.",
        )
    }

    fun deleteCardioEntry(id: String) {
        updateJournal({ journal -> journal.copy(cardioEntries = journal.cardioEntries.filterNot { it.id == id }) }, "فعالیت کاردیو حذف شد.")
    }

    fun importProgressPhoto(uri: Uri, angle: ProgressPhotoAngle, note: String?) {
        val state = _uiState.value
        // The flag is set before the coroutine starts, so a second tap during an import is
        // ignored.
        if (state.isImportingProgressPhoto) return
        // The cap is checked before any file is copied, so a full journal never leaves a stray
        // file.
        if (state.journal.progressPhotos.size >= 40) {
            _uiState.update {
                it.copy(
                    journalNotice = "\u062d\u062f\u0627\u06a9\u062b\u0631 40 \u0639\u06a9\u0633 \u067e\u06cc\u0634\u0631\u0641\u062a \u062e\u0635\u0648\u0635\u06cc \u0646\u06af\u0647 \u062f\u0627\u0631\u06cc\u062f. \u067e\u06cc\u0634 \u0627\u0632 \u0648\u0627\u0631\u062f\u06a9\u0631\u062f\u0646 \u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f\u060c \u06cc\u06a9\u06cc \u0631\u0627 \u062d\u0630\u0641 \u06a9\u0646\u06cc\u062f.",
                )
            }
            return
        }
        // Clears any earlier notice so only this import's outcome is shown.
        _uiState.update { it.copy(isImportingProgressPhoto = true, journalNotice = null) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Copying runs off the main thread; runCatching routes any failure to the
                // onFailure branch below instead of crashing the coroutine.
                runCatching { progressPhotoStore.importPhoto(uri, angle, note) }
            }.onSuccess { photo ->
                val journal = _uiState.value.journal
                // Newest photos first, capped at 40.
                val updatedJournal = journal.copy(
                    progressPhotos = (listOf(photo) + journal.progressPhotos)
                        .sortedByDescending { it.takenAtEpochMs }
                        .take(40),
                )
                withContext(Dispatchers.IO) {
                    runCatching { wellnessStore.save(updatedJournal) }
                }.onSuccess {
                    _uiState.update {
                        it.copy(
                            journal = updatedJournal,
                            isImportingProgressPhoto = false,
                            journalNotice = "\u0639\u06a9\u0633 \u062e\u0635\u0648\u0635\u06cc \u0648\u0627\u0631\u062f \u0634\u062f. \u0641\u0627\u06cc\u0644 \u0627\u0635\u0644\u06cc \u06af\u0627\u0644\u0631\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u06a9\u0631\u062f.",
                        )
                    }
                    // Sync runs only after the journal has been saved.
                    syncAfterLocalChange()
                }.onFailure {
                    // The journal was not saved, so drop the copied file again.
                    withContext(Dispatchers.IO) { progressPhotoStore.delete(photo) }
                    _uiState.update {
                        it.copy(
                            isImportingProgressPhoto = false,
                            journalNotice = "\u0639\u06a9\u0633 \u062e\u0635\u0648\u0635\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f. \u062a\u0635\u0648\u06cc\u0631 \u062f\u06cc\u06af\u0631\u06cc \u0631\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.",
                        )
                    }
                }
            }.onFailure {
                _uiState.update {
                    it.copy(
                        isImportingProgressPhoto = false,
                        journalNotice = "\u0639\u06a9\u0633 \u0648\u0627\u0631\u062f \u0646\u0634\u062f. \u06cc\u06a9 \u062a\u0635\u0648\u06cc\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc\u200c\u0634\u062f\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                    )
                }
            }
        }
    }

    fun deleteProgressPhoto(id: String) {
        // Looked up before the journal is changed so the file can still be deleted once its entry
        // is filtered out; an unknown id does nothing.
        val photo = _uiState.value.journal.progressPhotos.firstOrNull { it.id == id } ?: return
        updateJournal(
            { journal -> journal.copy(progressPhotos = journal.progressPhotos.filter { it.id != id }) },
            "\u0646\u0633\u062e\u0647 \u062e\u0635\u0648\u0635\u06cc \u0639\u06a9\u0633 \u062f\u0631 WellO \u062d\u0630\u0641 \u0634\u062f. \u0641\u0627\u06cc\u0644 \u0627\u0635\u0644\u06cc \u06af\u0627\u0644\u0631\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u06a9\u0631\u062f.",
        ) {
            progressPhotoStore.delete(photo)
        }
    }

    // Bumps the signal when two reps complete less than 900 ms apart.
    private fun nextSpeedAlertSignal(currentWorkout: WorkoutUiState, timestampMs: Long): Long {
        val previousRepAtMs = lastCompletedRepAtMs
        // Stored before the check, so each rep is compared only with the one just before it, and
        // the first rep has nothing to compare against.
        lastCompletedRepAtMs = timestampMs
        if (previousRepAtMs != null) {
            val gapMs = timestampMs - previousRepAtMs
            // Gaps of zero or less never count, so repeated or out-of-order timestamps do not
            // raise an alert. Reps at 1000 and 1850 ms (gap 850) bump the signal; reps at 1000 and
            // 1900 ms (gap 900) do not.
            if (gapMs in 1L until FAST_REP_INTERVAL_MS) {
                return currentWorkout.speedAlertSignal + 1L
            }
        }
        return currentWorkout.speedAlertSignal
    }

    /**
     * Records the finished workout, shows its summary and resets all per-workout fields.
     */
    private fun completeWorkout(currentWorkout: WorkoutUiState, workoutSession: WorkoutSession) {
        val completedAtEpochMs = System.currentTimeMillis()
        // Duration uses the monotonic clock so wall-clock changes mid-workout cannot distort it;
        // any negative difference is clamped to zero.
        val durationMs = (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)
        // Latest completed workout of the same day, else the first completed one of any day.
        val previousEntry = _uiState.value.history.asSequence()
            .filter { it.isCompleted && it.workoutDay == currentWorkout.workoutDay }
            .maxByOrNull { it.completedAtEpochMs }
            ?: _uiState.value.history.firstOrNull { it.isCompleted }
        val entry = WorkoutHistoryEntry(
            workoutDay = currentWorkout.workoutDay,
            startedAtEpochMs = startedAtEpochMs,
            completedAtEpochMs = completedAtEpochMs,
            durationMs = durationMs,
            totalCameraCountedReps = workoutSession.cursor.totalCompletedReps,
            sets = activeSetLogs.toList(),
            trackingInterruptionCount = trackingInterruptionCount,
            formCueCount = formCueCount,
        )
        // History is appended before the resume state is cleared, so if the append throws, the
        // workout stays resumable.
        historyStore.append(entry)
        workoutResumeStore.clear()
        val summary = WorkoutSummary(
            workoutSession.routine,
            activeSetLogs.sumOf { it.completedReps },
            durationMs,
            currentWorkout.workoutDay,
            activeSetLogs.toList(),
            formCueCount,
            trackingInterruptionCount,
            assistantFoodContext(_uiState.value.foodWaterLog).waterMilliliters,
            assistantFoodContext(_uiState.value.foodWaterLog).foods.sumOf { it.proteinGrams },
            previousEntry,
        )
        _uiState.update {
            it.copy(
                screen = AppScreen.SUMMARY,
                workout = null,
                summary = summary,
                aiWorkoutCoach = AiWorkoutCoachState.Idle,
                history = historyStore.load(),
                workoutResume = null,
            )
        }
        syncAfterLocalChange(true)
        // Per-workout state is reset only after the summary and history entry have taken their
        // copies.
        counter = null
        calibrationTracker = null
        trackingLostSinceMs = null
        session = null
        activeSetLogs.clear()
        activeRepRecords.clear()
        activeSetFormRules.clear()
        formCueCount = 0
        trackingInterruptionCount = 0
        startedAtElapsedMs = 0L
        startedAtEpochMs = 0L
    }

    private var calibrationTracker: CameraCalibrationTracker? = null
    private var counter: ExerciseRepCounter? = null

    private var session: WorkoutSession? = null

    private fun savePartialWorkoutIfNeeded(): List<WorkoutHistoryEntry>? {
        val current = _uiState.value.workout ?: return null
        // A partial entry is written only when at least one set was logged and a start time was
        // recorded; otherwise nothing is appended and null is returned.
        if (activeSetLogs.isEmpty() || startedAtEpochMs <= 0) return null
        // Attribute any in-progress rest to the set it followed, so the
        // partially elapsed break still counts even though no set finished.
        val resting = current.restState
        resting?.let { rest ->
            val lastIndex = activeSetLogs.indexOfLast { it.id == rest.loggedSetId }
            if (lastIndex >= 0) {
                // Rest is measured on the monotonic clock and truncated to whole seconds, so
                // 95,400 ms becomes 95. A negative gap is clamped to 0 and a huge one to
                // Int.MAX_VALUE.
                val elapsedSeconds = ((SystemClock.elapsedRealtime() - rest.startedAtElapsedMs) / 1_000L)
                    .coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
                activeSetLogs[lastIndex] = activeSetLogs[lastIndex].copy(restAfterSeconds = elapsedSeconds)
            }
        }
        val now = System.currentTimeMillis()
        // Active time uses elapsedRealtime so wall-clock changes cannot distort it. The completion
        // timestamp above uses epoch time to match startedAtEpochMs.
        val active = (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)
        historyStore.append(
            WorkoutHistoryEntry(
                workoutDay = current.workoutDay,
                startedAtEpochMs = startedAtEpochMs,
                completedAtEpochMs = now,
                durationMs = active,
                totalCameraCountedReps = session?.cursor?.totalCompletedReps ?: 0,
                isCompleted = false,
                trackingInterruptionCount = trackingInterruptionCount,
                formCueCount = formCueCount,
                sets = activeSetLogs.toList(),
            ),
        )
        syncAfterLocalChange()
        // The history is reloaded from the store, so the result includes the entry just appended.
        return historyStore.load()
    }

    private fun beginCameraCheck(exerciseType: ExerciseType): CameraCalibrationResult {
        calibrationTracker = CameraCalibrationTracker(exerciseType)
        // Clearing the loss timestamp keeps a tracking loss from an earlier set from carrying into
        // this one.
        trackingLostSinceMs = null
        return calibrationTracker!!.initialResult()
    }

    private fun prepareSet(exerciseType: ExerciseType): CameraCalibrationResult =
        if (exerciseType.isLiveCounting) {
            beginCameraCheck(exerciseType)
        } else {
            // Non-live exercises skip the camera check. Any previous tracker is dropped and the
            // set starts READY.
            calibrationTracker = null
            trackingLostSinceMs = null
            CameraCalibrationResult(
                exerciseType,
                CameraCheckStage.READY,
                "Manual set: complete your reps, then tap Finish & log this set.",
                0L,
                0L,
            )
        }

    private fun enabledFormRulesFor(exerciseType: ExerciseType): Set<FormRule> {
        // An exercise with no entry has no rules disabled.
        val disabled = _uiState.value.disabledFormRules[exerciseType] ?: emptySet()
        return FormRuleCatalog.rulesFor(exerciseType)
            .filterNot { rule -> rule in disabled }
            .toSet()
    }

    private fun updateRoutine(day: WorkoutDay, routine: List<RoutineItem>) {
        val current = _uiState.value
        val newProgram = current.program.withRoutine(day, routine)
        // The program is saved and reminders are rescheduled before the new program is published
        // to UI state.
        store.saveProgram(newProgram)
        reminderScheduler.reschedule(newProgram, current.settings)
        _uiState.update { it.copy(program = newProgram) }
        syncAfterLocalChange()
    }

    /**
     * Applies a journal transformation and saves it. An unchanged journal is ignored,
     * and a storage failure leaves the in-memory journal untouched.
     */
    private fun updateJournal(
        transform: (WellnessJournal) -> WellnessJournal,
        notice: String,
        afterSave: () -> Unit = {},
    ) {
        val current = _uiState.value
        val next = transform(current.journal)
        // An unchanged journal is ignored, so it causes no write, no notice and no sync.
        if (next == current.journal) return
        runCatching { wellnessStore.save(next) }
            .onSuccess {
                // afterSave runs only after a successful write and before the journal is
                // published.
                afterSave()
                _uiState.update { it.copy(journal = next, journalNotice = notice) }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(journalNotice = "دفترچه خصوصی ذخیره نشد. دوباره تلاش کنید.")
                }
            }
    }

    private fun updateFoodWater(
        transform: (FoodWaterLog) -> FoodWaterLog,
        notice: String,
    ) {
        val snapshot = _uiState.value
        val next = transform(snapshot.foodWaterLog)
        if (next == snapshot.foodWaterLog) return
        runCatching { foodWaterStore.save(next) }
            .onSuccess {
                // A successful food or water change also resets the AI advice state to Idle.
                _uiState.update {
                    it.copy(
                        foodWaterLog = next,
                        aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle,
                        journalNotice = notice,
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(journalNotice = "ثبت غذا و آب ذخیره نشد. دوباره تلاش کنید.")
                }
            }
    }

    /**
     * Builds the planning payload from records with CONFIRMED status only, plus journal data
     * tagged CONFIRMED. Each list is capped at its newest 12 rows (50 for today's food times).
     */
    private fun buildConfirmedPlanningContext(state: GymUiState): JSONObject {
        val journal = state.journal
        val foodWaterLog = state.foodWaterLog
        val allHealth = foodWaterLog.healthMeasurements
        val confirmedHealth = allHealth.filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .sortedByDescending { it.measuredAtEpochMs }
            .take(12)
        // This counts every health row left out of the payload: unconfirmed rows plus confirmed
        // rows beyond the newest 12. For example, 20 rows with 15 confirmed gives 20 - 12 = 8.
        val unconfirmedHealth = allHealth.size - confirmedHealth.size
        val allLabResults = foodWaterLog.labResults
        val confirmedLabResults = allLabResults.filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .sortedByDescending { it.testedAtEpochMs }
            .take(12)
        val unconfirmedLabResults = allLabResults.size - confirmedLabResults.size
        val nowMs = System.currentTimeMillis()
        // The name says UTC, but dayKey and the localHour/localMinute fields use the device's
        // default time zone.
        val utcToday = NutritionDayWindow.containing(nowMs)
        // Day key encoded as year * 1000 + day of year
        val currentEpochDay = Calendar.getInstance().apply { timeInMillis = nowMs }
            .let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        // Day keys are zero-padded ("%04d-%03d"), so sorting the strings descending is newest
        // first. take(7) keeps the seven most recent days that have any food or water entry, so
        // days with nothing logged are skipped rather than counted.
        val recentDays = (foodWaterLog.foodEntries.map { it.loggedAtEpochMs.dayKey() } +
            foodWaterLog.waterEntries.map { it.loggedAtEpochMs.dayKey() })
            .distinct().sortedDescending().take(7)
        return JSONObject()
            .put("dataStatus", "CONFIRMED_ONLY")
            .put("excludedUnconfirmedHealthRows", unconfirmedHealth)
            .put("excludedUnconfirmedLabRows", unconfirmedLabResults)
            .put("confirmedHealthMeasurements", JSONArray().apply {
                // Each measurement carries every field regardless of type. putNullablePlanning
                // handles the values that may be absent.
                confirmedHealth.forEach { m ->
                    put(JSONObject()
                        .put("id", m.id)
                        .put("type", m.type.stableId)
                        .put("measuredAtEpochMs", m.measuredAtEpochMs)
                        .put("reviewStatus", m.reviewStatus.stableId)
                        .put("source", m.source.stableId)
                        .putNullablePlanning("systolicMmhg", m.systolicMmhg)
                        .putNullablePlanning("diastolicMmhg", m.diastolicMmhg)
                        .putNullablePlanning("pulseBpm", m.pulseBpm)
                        .put("bodyPosition", m.bodyPosition.stableId)
                        .putNullablePlanning("glucoseValue", m.glucoseValue)
                        .put("glucoseUnit", m.glucoseUnit.stableId)
                        .put("glucoseContext", m.glucoseContext.stableId)
                        .putNullablePlanning("weightKg", m.weightKg))
                }
            })
            .put("confirmedLabResults", JSONArray().apply {
                confirmedLabResults.forEach { result ->
                    put(JSONObject()
                        .put("id", result.id)
                        .put("testName", result.testName)
                        .put("value", result.value)
                        .put("unit", result.unit)
                        .put("referenceRange", result.referenceRange)
                        .put("testedAtEpochMs", result.testedAtEpochMs)
                        .put("confidencePercent", result.confidencePercent)
                        .put("reviewStatus", result.reviewStatus.stableId))
                }
            })
            .put("weightTrend", JSONArray().apply {
                journal.bodyWeightEntries
                    .sortedByDescending { it.measuredAtEpochMs }
                    .take(12)
                    .forEach {
                        put(JSONObject().put("measuredAtEpochMs", it.measuredAtEpochMs)
                            .put("weightKg", it.weightKg)
                            .put("source", "body_journal")
                            .put("recordStatus", "CONFIRMED"))
                    }
                // Health-sourced weights are appended after the journal block instead of being
                // merged by time. The array is journal entries newest first, then confirmed health
                // weights newest first, up to 24 rows. Measurements without weightKg are dropped.
                confirmedHealth.filter { it.type == HealthMeasurementType.WEIGHT }
                    .mapNotNull { measurement ->
                        measurement.weightKg?.let { weightKg -> measurement to weightKg }
                    }
                    .forEach { (measurement, weightKg) ->
                        put(JSONObject().put("measuredAtEpochMs", measurement.measuredAtEpochMs)
                            .put("weightKg", weightKg).put("source", measurement.source.stableId)
                            .put("recordStatus", "CONFIRMED"))
                    }
            })
            .put("nutritionTrend", JSONArray().apply {
                journal.nutritionEntries
                    .sortedByDescending { it.loggedAtEpochMs }.take(12).forEach {
                        put(JSONObject().put("loggedAtEpochMs", it.loggedAtEpochMs)
                            .putNullablePlanning("caloriesKcal", it.caloriesKcal)
                            .putNullablePlanning("proteinGrams", it.proteinGrams)
                            .putNullablePlanning("carbohydratesGrams", it.carbohydratesGrams)
                            .putNullablePlanning("fatGrams", it.fatGrams).put("recordStatus", "CONFIRMED"))
                    }
            })
            .put("foodTrend", JSONArray().apply {
                // A day that has only water entries still gets a row, with zero food totals.
                recentDays.forEach { day ->
                    val entries = foodWaterLog.foodEntries.filter { it.loggedAtEpochMs.dayKey() == day }
                    val water = foodWaterLog.waterEntries
                        .filter { it.loggedAtEpochMs.dayKey() == day }
                        .sumOf { it.milliliters }
                    put(JSONObject().put("day", day).put("caloriesKcal", entries.sumOf { it.caloriesKcal })
                        .put("proteinGrams", entries.sumOf { it.proteinGrams })
                        .put("carbohydratesGrams", entries.sumOf { it.carbohydratesGrams })
                        .put("fatGrams", entries.sumOf { it.fatGrams }).put("waterMilliliters", water)
                        .put("recordStatus", "CONFIRMED"))
                }
            })
            .put("mealTiming", JSONObject()
                .put("plannedMeals", JSONArray().apply {
                    // Meals are ordered by slot before the cap, so a slot that sorts late is
                    // dropped first when there are more than 12 meals.
                    foodWaterLog.plannedMeals.sortedBy { it.slot }.take(12)
                        .forEach {
                            put(JSONObject().put("slot", it.slot.stableId).put("name", it.name)
                                .put("portion", it.portion))
                        }
                })
                .put("completedMealIdsToday", JSONArray().apply {
                    // Completions count as today only when completedOnEpochDay equals the year *
                    // 1000 + day-of-year value exactly. take(12) keeps the first 12 in stored
                    // order, with no sorting.
                    foodWaterLog.mealCompletions
                        .filter { it.completedOnEpochDay == currentEpochDay }
                        .take(12)
                        .forEach { completion -> put(completion.planId) }
                })
                .put("loggedFoodTimesToday", JSONArray().apply {
                    foodWaterLog.foodEntries.filter { it.loggedAtEpochMs in utcToday }
                        .sortedBy { it.loggedAtEpochMs }
                        .take(50)
                        .forEach { entry ->
                            val calendar = Calendar.getInstance().apply { timeInMillis = entry.loggedAtEpochMs }
                            // The hour and minute come from the default time zone, while the
                            // filter uses the utcToday window.
                            put(JSONObject()
                                .put("measuredAtEpochMs", entry.loggedAtEpochMs)
                                .put("localHour", calendar.get(Calendar.HOUR_OF_DAY))
                                .put("localMinute", calendar.get(Calendar.MINUTE)))
                        }
                }))
            .put("exerciseRecoveryEvidence", JSONObject()
                // Workouts completed within the last 14 days
                .put("recentWorkoutCount", state.history.count {
                    // 1_209_600_000 ms = 14 * 24 * 60 * 60 * 1000.
                    it.completedAtEpochMs >= nowMs - 1_209_600_000L
                })
                .put("lastWorkoutAtEpochMs", state.history.maxOfOrNull { workout ->
                    workout.completedAtEpochMs } ?: JSONObject.NULL)
                .put("scheduleChangeRequiresConfirmation", true))
    }

    // Local calendar day formatted as year and day of year, e.g. 2024-005
    private fun Long.dayKey(): String {
        // Uses the default time zone, so the same timestamp can map to a different key on another
        // device.
        val calendar = Calendar.getInstance().apply { timeInMillis = this@dayKey }
        return "%04d-%03d".format(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR))
    }

    // Snapshots the assistant's read tools answer from; each day's plan is keyed by its day id.
    private fun buildAssistantToolContext(state: GymUiState): AiAssistantToolContext {
        val routineHistory = state.toAssistantRoutineHistoryContext().toToolJson()
        val routineDays = routineHistory.getJSONArray("routineDays")
        return AiAssistantToolContext(
            profileJson = state.fitnessProfile?.toAssistantProfileContext()?.toToolJson()?.toString(),
            todayPlansJson = (0 until routineDays.length()).associate { index ->
                routineDays.getJSONObject(index).let { it.getString("dayId") to it.toString() }
            },
            recentWorkoutsJson = routineHistory.getJSONArray("recentWorkouts").toString(),
            foodTodayJson = assistantFoodContext(state.foodWaterLog).toToolJson().toString(),
        )
    }

    private fun assistantFoodContext(log: FoodWaterLog): AiAssistantFoodContext {
        // Only entries inside this window feed recentEntries, waterMilliliters and
        // todayCreatineGrams.
        val utcToday = NutritionDayWindow.containing(System.currentTimeMillis())
        // Day key encoded as year * 1000 + day of year
        val currentEpochDay = Calendar.getInstance().let {
            // This is the year * 1000 + day-of-year encoding. For example, day 5 of 2024 gives
            // 2024005.
            it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        return AiAssistantFoodContext(
            dayStartEpochMs = utcToday.startEpochMs,
            foods = log.foodEntries.filter { it.loggedAtEpochMs in utcToday }.take(MAX_ASSISTANT_FOOD_CONTEXT_ENTRIES).map {
                AiAssistantFoodSuggestion(it.name, it.serving, it.caloriesKcal,
                    it.proteinGrams, it.carbohydratesGrams, it.fatGrams,
                    it.creatineGrams,
                    it.loggedAtEpochMs, it.catalogFoodId, it.portionGrams,
                    it.mealSlot?.stableId, it.portionConfidence.stableId,
                    it.portionBasis.stableId, it.assumptions,
                    it.source.name,
                    it.fiberGrams,
                    it.sugarGrams,
                    it.saturatedFatGrams,
                    it.cholesterolMilligrams,
                    it.sodiumMilligrams,
                    it.potassiumMilligrams,
                    it.calciumMilligrams,
                    it.ironMilligrams,
                    it.vitaminAMicrograms,
                    it.vitaminCMilligrams,
                    it.vitaminDMicrograms,
                    it.vitaminB12Micrograms)
            },
            waterMilliliters = log.waterEntries
                .filter { it.loggedAtEpochMs in utcToday }
                .sumOf { it.milliliters },
            creatineGrams = log.foodEntries.filter { it.loggedAtEpochMs in utcToday }
                .take(MAX_ASSISTANT_FOOD_CONTEXT_ENTRIES)
                .sumOf { it.creatineGrams },
            plannedMeals = log.plannedMeals.sortedBy { it.slot }.take(MAX_ASSISTANT_MEAL_PLAN_ENTRIES).map {
                AiAssistantPlannedMeal(it.id, it.slot.stableId, it.name,
                    it.portion, it.portionGrams, it.caloriesKcal, it.proteinGrams,
                    it.carbohydratesGrams, it.fatGrams, it.notes)
            },
            completedMealIds = log.mealCompletions
                .filter { it.completedOnEpochDay == currentEpochDay }
                .map { it.planId }
                .take(12),
        )
    }

    // Expired share copies go first, then files no longer referenced by the loaded journal.
    private fun loadPrivateJournal(): WellnessJournal {
        progressPhotoStore.pruneExpiredCoachShareCopies()
        return wellnessStore.load().also { journal ->
            progressPhotoStore.pruneOrphanedFiles(journal.progressPhotos)
        }
    }

    /**
     * Null, empty or whitespace-only input becomes null; otherwise the trimmed text is returned,
     * e.g. "  sore knee " becomes "sore knee".
     */
    internal fun normalizedNote(value: String?) = value?.trim()?.takeIf(String::isNotEmpty)

    // Deletes the plain files in the directory, then the directory itself once it is empty.
    internal fun clearFiles(directory: File) {
        if (!directory.isDirectory) return
        directory.listFiles()?.forEach { file -> if (file.isFile) file.delete() }
        // Subdirectories are never deleted, so a directory holding one stays. A null listing also
        // counts as empty here.
        if (directory.listFiles().isNullOrEmpty()) directory.delete()
    }

    /**
     * Private to this class; const val limits these to primitives and strings.
     */
    private companion object {
        /**
         * 900L ms is just under one second.
         */
        const val FAST_REP_INTERVAL_MS = 900L
        /**
         * 5 * 60_000L is 300,000 ms, five minutes.
         */
        const val LOCAL_PERFORMANCE_FRESHNESS_MS = 5 * 60_000L
        /**
         * 2_000L ms is two seconds.
         */
        const val RECALIBRATE_AFTER_TRACKING_LOSS_MS = 2_000L
        const val MAX_LOGGED_REPS = 1_000
        const val MAX_CUSTOM_FOODS = 200
        const val MAX_FOOD_WATER_ENTRIES = 1_000
        const val MAX_JOURNAL_ENTRIES = 365
        const val MAX_TEMPLATES = 50
        const val MAX_TEMPLATE_NAME_LENGTH = 80
        const val MAX_WEIGHT_KG = 1000.0
        const val MAX_RIR = 10
        const val MAX_AI_CORRECTION_ROUNDS = 5
        const val MAX_ASSISTANT_MESSAGE_LENGTH = 800
        const val MAX_ASSISTANT_IMAGES = 3
        const val MAX_ASSISTANT_HISTORY_MESSAGES = 10
        const val MAX_ASSISTANT_HISTORY_TEXT_LENGTH = 2_000
        const val MAX_ASSISTANT_FOOD_CONTEXT_ENTRIES = 50
        const val MAX_ASSISTANT_JOURNAL_ENTRIES = 12
        const val MAX_ASSISTANT_MEAL_PLAN_ENTRIES = 12
        const val MAX_ASSISTANT_PROGRESS_EVENTS = 24
        const val MAX_ASSISTANT_RECENT_REPS = 40
        const val MAX_ASSISTANT_RECENT_SETS = 24
        const val MAX_ASSISTANT_RECENT_WORKOUTS = 5
        const val MAX_ASSISTANT_ROUTINE_ITEMS = 8
        const val COACH_SPEECH_DIRECTORY = "coach_speech"
        /**
         * 30_000L ms is 30 seconds, half the retry delay below.
         */
        const val AUTOMATIC_SYNC_DEBOUNCE_MS = 30_000L
        /**
         * 60_000L ms is one minute.
         */
        const val AUTOMATIC_SYNC_RETRY_MS = 60_000L
        const val APP_EXPORT_DIRECTORY = "app_export"
        const val FOOD_PLANNER_CHAT_HISTORY_LIMIT = 12
        const val FOOD_PLANNER_CHAT_MESSAGE_MAX_CHARS = 1_200
        /**
         * This cap applies to food and water entries separately.
         */
        const val MAX_LOG_ENTRIES = 1_000
        // This is how long tracking may stay lost before counting gives way to a new camera check.
        const val POSE_DROP_GRACE_MS = 2_000L
    }
}

/**
 * Each id must match a branch in parseProfileOnboardingAnswer and onboardingAnswerError, or every
 * answer to that question is rejected. The ranges given in the prompts must stay in line with the
 * checks in the parser.
 */
internal val PROFILE_ONBOARDING_QUESTIONS = listOf(
    ProfileOnboardingQuestion("displayName", "اول دوست دارید شما را با چه نامی صدا بزنیم؟"),
    ProfileOnboardingQuestion("gender", "جنسیت خود را انتخاب کنید: زن، مرد، غیر دودویی، یا ترجیح می‌دهم نگویم."),
    ProfileOnboardingQuestion("ageYears", "سن شما چند سال است؟ عددی بین ۱۳ تا ۱۰۰ وارد کنید؛ مثال: ۲۸"),
    ProfileOnboardingQuestion("heightCm", "قد شما چند سانتی‌متر است؟ مثال: ۱۷۵"),
    ProfileOnboardingQuestion("weightKg", "وزن فعلی شما چند کیلوگرم است؟ مثال: ۷۲"),
    ProfileOnboardingQuestion("bodyFatPercentage", "درصد چربی بدن خود را می‌دانید؟ عدد تقریبی بین ۲ تا ۷۰ وارد کنید؛ اگر نمی‌دانید «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("goal", "هدف اصلی تمرین شما چیست؟ مثال: عضله‌سازی، کاهش وزن، قدرت، آمادگی عمومی یا تحرک."),
    ProfileOnboardingQuestion("secondaryGoal", "هدف ورزشی دوم شما چیست؟ مثلاً قدرت، عضله‌سازی، کاهش وزن یا آمادگی قلبی؛ اگر ندارید «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("experience", "سطح تجربهٔ تمرینی شما چیست؟ تازه‌کار، متوسط، پیشرفته یا حرفه‌ای؟"),
    ProfileOnboardingQuestion("currentTrainingStatus", "سابقهٔ فعلی تمرین شما کدام است؟ تازه شروع کرده‌ام، مدتی تمرین کرده‌ام، یا بعد از وقفه برگشته‌ام."),
    ProfileOnboardingQuestion("sessionDurationMinutes", "مدت معمول هر جلسه تمرین چند دقیقه است؟ مثال: ۳۰، ۴۵ یا ۶۰"),
    ProfileOnboardingQuestion("trainingDays", "در کدام روزهای هفته تمرین می‌کنید؟ می‌توانید چند روز را با هم بنویسید."),
    ProfileOnboardingQuestion("equipment", "چه تجهیزاتی در اختیار دارید؟ مثال: باشگاه، دمبل، کش، یا بدون وسیله."),
    ProfileOnboardingQuestion("targetWeightKg", "اگر وزن هدف دارید، چند کیلوگرم است؟ در غیر این صورت «رد» را بزنید.", optional = true),
    ProfileOnboardingQuestion("structuredLimitations", "محدودیت ساختاریافته دارید؟ «درد»، «آسیب»، «محدودیت حرکتی» یا چند مورد را بنویسید؛ اگر ندارید «بدون محدودیت» را بزنید.", optional = true),
    ProfileOnboardingQuestion("optionalLimitations", "اگر توضیح آزاد دیگری درباره حرکت یا تمرین دارید بنویسید؛ اگر ندارید «ندارم» را بزنید.", optional = true),
)

// Today if it has a routine, otherwise the next day of the week that has one.
internal fun preferredStartupDay(program: WeeklyProgram): WorkoutDay {
    // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 2 with wrap puts Monday
    // at index 0 and Sunday at the last index. For example, Sunday gives (1 - 2 + 7) % 7 = 6. This
    // only holds while WorkoutDay.entries has seven entries starting from Monday.
    val today = WorkoutDay.entries.let { days ->
        days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2 + days.size) % days.size]
    }
    if (program.routineFor(today).isNotEmpty()) {
        return today
    }
    val totalDays = WorkoutDay.entries.size
    // The distance counts forward from today and wraps past the end of the week. With today at
    // index 5, a day at index 1 is (1 - 5 + 7) % 7 = 3 days away. A program with no routines falls
    // back to today.
    return program.routines.keys.minByOrNull { day ->
        (day.ordinal - today.ordinal + totalDays) % totalDays
    } ?: today
}

/**
 * The else branch covers Friday.
 */
internal fun currentFoodPlanDayId(): String = when (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK)) {
    java.util.Calendar.SATURDAY -> "saturday"
    java.util.Calendar.SUNDAY -> "sunday"
    java.util.Calendar.MONDAY -> "monday"
    java.util.Calendar.TUESDAY -> "tuesday"
    java.util.Calendar.WEDNESDAY -> "wednesday"
    java.util.Calendar.THURSDAY -> "thursday"
    else -> "friday"
}

internal fun currentWeekMoods(checkIns: List<DailyHealthCheckIn>): Map<WorkoutDay, DailyMood> {
    // Example: on a Wednesday, dayOfWeek.value is 3, so the offset is (3 + 1) % 7 = 4 and the week
    // starts on the previous Saturday. A Saturday gives offset 0.
    val today = LocalDate.now()
    // The Persian week starts on Saturday.
    val weekStart = today.minusDays(((today.dayOfWeek.value + 1) % 7).toLong())
    // Index i is mapped to weekStart plus i days, so persianWeekOrder must list days starting from
    // Saturday. When a date has several check-ins, the first in the list wins. Days with no
    // check-in or an unknown mood id are left out of the map.
    return WorkoutDayClassifier.persianWeekOrder.mapIndexedNotNull { index, day ->
        val epochDay = weekStart.plusDays(index.toLong()).toEpochDay()
        val mood = checkIns.firstOrNull { it.dateEpochDay == epochDay }
            ?.let { DailyMood.fromStableId(it.mood) }
        mood?.let { day to it }
    }.toMap()
}

internal fun FitnessProfile.toAssistantProfileContext(): AiAssistantProfileContext {
    // Enum names are lowercased and the id lists are sorted, so the same profile always produces
    // the same context.
    return AiAssistantProfileContext(
        goal = goal.name.lowercase(),
        experience = experience.name.lowercase(),
        currentTrainingStatus = currentTrainingStatus?.stableId,
        trainingDays = trainingDays.map { it.stableId }.sorted(),
        equipment = assistantEquipmentNames(),
        targetWeightKg = targetWeightKg,
        ageYears = ageYears,
        bodyFatPercentage = bodyFatPercentage,
        sessionDurationMinutes = sessionDurationMinutes,
        secondaryGoal = secondaryGoal?.name?.lowercase(),
        structuredLimitations = structuredLimitations.map { it.stableId }.sorted(),
    )
}

private fun AiAssistantRoutineDraft.toWeeklyProgramOrNull(): WeeklyProgram? {
    // Any rule violation rejects the whole draft rather than dropping the bad part. The returns
    // inside the forEach and map lambdas are non-local, so they exit this function. The rules are
    // 1 to 7 days, no repeated day, 1 to 8 exercises per day, known ids, sets 1..10 and reps
    // 1..100.
    if (days.isEmpty() || days.size > WorkoutDay.entries.size) return null
    val routines = linkedMapOf<WorkoutDay, List<RoutineItem>>()
    days.forEach { day ->
        val workoutDay = WorkoutDay.fromId(day.dayId) ?: return null
        if (workoutDay in routines || day.exercises.isEmpty() || day.exercises.size > 8) return null
        routines[workoutDay] = day.exercises.map { exercise ->
            val exerciseType = ExerciseType.fromId(exercise.exerciseId) ?: return null
            if (exercise.sets !in 1..10 || exercise.reps !in 1..100) return null
            // Per-set rep targets are kept only when there is exactly one per set and each is in
            // 1..100. Otherwise they are dropped to an empty list without rejecting the exercise.
            val targets = exercise.repTargets
                .takeIf { it.size == exercise.sets && it.all { target -> target in 1..100 } }
                .orEmpty()
            RoutineItem(
                exercise = exerciseType,
                reps = exercise.reps,
                sets = exercise.sets,
                repTargets = targets,
            )
        }
    }
    return WeeklyProgram(routines)
}

private fun AiWorkoutPlannerResponse.toWeeklyProgramOrNull(): WeeklyProgram? {
    // These are the same validation rules as the draft conversion, applied to a planner response.
    if (days.isEmpty() || days.size > WorkoutDay.entries.size) return null
    val routines = linkedMapOf<WorkoutDay, List<RoutineItem>>()
    days.forEach { day ->
        val workoutDay = WorkoutDay.fromId(day.dayId) ?: return null
        if (workoutDay in routines || day.exercises.isEmpty() || day.exercises.size > 8) return null
        routines[workoutDay] = day.exercises.map { exercise ->
            val exerciseType = ExerciseType.fromId(exercise.exerciseId) ?: return null
            if (exercise.sets !in 1..10 || exercise.reps !in 1..100) return null
            val targets = exercise.repTargets
                .takeIf { it.size == exercise.sets && it.all { target -> target in 1..100 } }
                .orEmpty()
            RoutineItem(
                exercise = exerciseType,
                reps = exercise.reps,
                sets = exercise.sets,
                repTargets = targets,
            )
        }
    }
    return WeeklyProgram(routines)
}

internal fun GymUiState.toAssistantRoutineHistoryContext(): AiAssistantRoutineHistoryContext {
    // Days are sent in ordinal order and each routine is capped at 8 exercises, matching the limit
    // the converters accept back. Only the 5 most recent workouts are included.
    return AiAssistantRoutineHistoryContext(
        selectedDayId = selectedDay.stableId,
        routineDays = program.routines.entries
            .sortedBy { (day, _) -> day.ordinal }
            .map { (day, routine) ->
                AiAssistantRoutineDay(
                    dayId = day.stableId,
                    exercises = routine.take(8).map { item ->
                        AiAssistantRoutineExercise(
                            exerciseId = item.exercise.stableId,
                            sets = item.sets,
                            reps = item.reps,
                            repTargets = item.setRepTargets,
                        )
                    },
                )
            },
        recentWorkouts = history
            .sortedByDescending { it.completedAtEpochMs }
            .take(5)
            .map { entry ->
                AiAssistantRecentWorkout(
                    dayId = entry.workoutDay.stableId,
                    completedAtEpochMs = entry.completedAtEpochMs,
                    loggedSets = entry.sets.maxOfOrNull { it.setNumber } ?: 0,
                    plannedSets = entry.sets.size,
                    completedReps = entry.sets.sumOf { it.completedReps },
                    isCompleted = entry.isCompleted,
                )
            },
    )
}

// Unifies Arabic letter forms and digits with their Persian/ASCII equivalents.
private fun normalizeProfileOnboardingText(value: String): String =
    value.trim()
        .map { char ->
            when (char) {
                'ي' -> 'ی'
                'ك' -> 'ک'
                '\u200c' -> ' '
                in '۰'..'۹' -> '0' + (char - '۰')
                in '٠'..'٩' -> '0' + (char - '٠')
                else -> char
            }
        }
        .joinToString("")
        .replace(Regex("\\s+"), " ")
        .trim()

/**
 * Only the first number in the answer is used, and a comma is accepted as the decimal point. For
 * example, "حدود 72,5 کیلو" gives 72.5. Persian and Arabic digits work because of the earlier
 * normalisation.
 */
private fun parseProfileOnboardingNumber(value: String): Double? =
    Regex("""\d+(?:[.,]\d+)?""")
        .find(normalizeProfileOnboardingText(value))
        ?.value
        ?.replace(',', '.')
        ?.toDoubleOrNull()

/**
 * The answer is compared as a whole after normalisation and lowercasing, so a skip word inside a
 * longer sentence does not count as a skip.
 */
private fun isProfileOnboardingSkip(value: String): Boolean =
    normalizeProfileOnboardingText(value).lowercase() in setOf("", "رد", "رد شد", "skip", "ندارم", "ندارد", "خیر", "نه", "none", "no")

/**
 * Order matters because "female" contains "male", so the female check must run first. "prefer" and
 * "non" are also checked before either of them. The Persian words for woman and man must match the
 * whole answer.
 */
private fun parseProfileOnboardingGender(value: String): ProfileGender? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    return when {
        text.contains("ترجیح") || text.contains("نمی گویم") || text.contains("prefer") -> ProfileGender.PREFER_NOT_TO_SAY
        text.contains("غیر") || text.contains("non") -> ProfileGender.NON_BINARY
        text == "زن" || text.contains("female") -> ProfileGender.FEMALE
        text == "مرد" || text.contains("male") -> ProfileGender.MALE
        else -> null
    }
}

/**
 * The first matching keyword wins, so an answer that names several goals takes the earliest
 * branch. Unmatched text falls back to an exact match on the enum name or label.
 */
private fun parseProfileOnboardingGoal(value: String): FitnessGoal? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    return when {
        text.contains("عضل") || text.contains("حجم") || text.contains("muscle") -> FitnessGoal.MUSCLE_GAIN
        text.contains("افزایش وزن") || text.contains("چاق") || text.contains("weight gain") -> FitnessGoal.WEIGHT_GAIN
        text.contains("قدرت") || text.contains("strength") -> FitnessGoal.STRENGTH
        text.contains("کاهش وزن") || text.contains("لاغر") || text.contains("weight loss") -> FitnessGoal.WEIGHT_LOSS
        text.contains("تحرک") || text.contains("انعطاف") || text.contains("mobility") -> FitnessGoal.MOBILITY
        text.contains("آمادگی") || text.contains("تناسب") || text.contains("قلبی") ||
            text.contains("کاردیو") || text.contains("cardio") || text.contains("fitness") -> FitnessGoal.FITNESS
        else -> FitnessGoal.entries.firstOrNull { text == it.name.lowercase() || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingExperience(value: String): TrainingExperience? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // The first match wins. Answers about returning after a break are mapped to INTERMEDIATE.
    // "pro" is a substring test, so it catches any answer containing it that earlier branches
    // missed.
    return when {
        text.contains("تازه") || text.contains("مبتدی") || text.contains("beginner") -> TrainingExperience.BEGINNER
        text.contains("مدتی") || text.contains("متوسط") || text.contains("intermediate") -> TrainingExperience.INTERMEDIATE
        text.contains("پیشرفته") || text.contains("advanced") -> TrainingExperience.ADVANCED
        text.contains("وقفه") || text.contains("برگشته") -> TrainingExperience.INTERMEDIATE
        text.contains("حرفه") || text.contains("pro") -> TrainingExperience.PRO
        else -> TrainingExperience.entries.firstOrNull { text == it.name.lowercase() || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingTrainingStatus(value: String): CurrentTrainingStatus? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // The returning-after-a-break keywords are checked first, so an answer mentioning both a break
    // and starting is treated as returning.
    return when {
        text.contains("وقفه") || text.contains("برگشته") || text.contains("break") || text.contains("return") -> CurrentTrainingStatus.RETURNING_AFTER_BREAK
        text.contains("تازه") || text.contains("شروع") || text.contains("begin") -> CurrentTrainingStatus.STARTING
        text.contains("مدتی") || text.contains("regular") || text.contains("currently") -> CurrentTrainingStatus.TRAINING_REGULARLY
        else -> CurrentTrainingStatus.entries.firstOrNull { text == it.stableId || text == it.label.lowercase() }
    }
}

private fun parseProfileOnboardingStructuredLimitations(value: String): Set<ProfileLimitation>? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // An empty set means the user has no limitations. Null means nothing was recognised, and the
    // answer is rejected. Several limitations can be combined in one answer.
    if (isProfileOnboardingSkip(text) || text.contains("بدون محدودیت") || text.contains("no limitation")) return emptySet()
    val parsed = buildSet {
        if (text.contains("درد") || text.contains("pain")) add(ProfileLimitation.PAIN)
        if (text.contains("آسیب") || text.contains("مصدوم") || text.contains("injur")) add(ProfileLimitation.INJURY)
        if (text.contains("محدودیت حرکتی") || text.contains("حرکتی") || text.contains("mobility")) add(ProfileLimitation.MOBILITY_RESTRICTION)
    }
    return parsed.takeIf { it.isNotEmpty() }
}

private fun parseProfileOnboardingDays(value: String): Set<WorkoutDay> {
    val text = normalizeProfileOnboardingText(value).lowercase()
    // Removing spaces lets a day name match whether or not it is written with a space inside.
    // Zero-width non-joiners were already turned into spaces during normalisation.
    val compact = text.replace(" ", "")
    val tokens = text.split(Regex("[،,؛;\\s]+")).filter(String::isNotBlank)
    val parsed = WorkoutDay.entries.filter { day ->
        val title = day.title.replace(" ", "")
        day.stableId in tokens || title in tokens || compact.contains(day.stableId) || compact.contains(title)
    }.toMutableSet()
    // "شنبه" is part of the other Persian day names, so Saturday is kept only when named on its own.
    if ("شنبه" in tokens || "saturday" in tokens) return parsed
    if (parsed.any { it != WorkoutDay.SATURDAY }) parsed.remove(WorkoutDay.SATURDAY)
    return parsed
}

private fun parseProfileOnboardingEquipment(value: String): Pair<Set<AvailableEquipment>, List<String>>? {
    val text = normalizeProfileOnboardingText(value).lowercase()
    if (text.isBlank()) return null
    // Gym access overrides any other items named in the same answer.
    if (text.contains("باشگاه") || text.contains("gym") || text.contains("همه تجهیزات")) {
        return setOf(AvailableEquipment.GYM) to emptyList()
    }
    if (text.contains("بدون وسیله") || text.contains("هیچ وسیله") || text == "بدون" || text == "none") {
        return emptySet<AvailableEquipment>() to emptyList()
    }
    val keywordEquipment = mapOf(
        AvailableEquipment.DUMBBELLS to listOf("دمبل", "dumbbell"),
        AvailableEquipment.BARBELL to listOf("هالتر", "barbell"),
        AvailableEquipment.EZ_BAR to listOf("میله ez", "ez bar"),
        AvailableEquipment.KETTLEBELL to listOf("کتل", "kettlebell"),
        AvailableEquipment.CABLE_MACHINE to listOf("سیم کش", "سیمکش", "cable"),
        AvailableEquipment.SMITH_MACHINE to listOf("اسمیت", "smith"),
        AvailableEquipment.POWER_RACK to listOf("پاور رک", "power rack"),
        AvailableEquipment.LANDMINE to listOf("لندماین", "landmine"),
        AvailableEquipment.RESISTANCE_BAND to listOf("کش", "band"),
        AvailableEquipment.SUSPENSION_TRAINER to listOf("تعلیقی", "trx"),
        AvailableEquipment.DIP_STATION to listOf("دیپ", "dip station"),
        AvailableEquipment.BENCH_OR_MACHINE to listOf("نیمکت", "دستگاه", "bench"),
        AvailableEquipment.PULL_UP_BAR to listOf("بارفیکس", "pull up"),
        AvailableEquipment.ANKLE_WEIGHTS to listOf("وزنه مچ", "ankle weight"),
        AvailableEquipment.LEG_PRESS to listOf("پرس پا", "leg press"),
        AvailableEquipment.HACK_SQUAT to listOf("هاک", "hack squat"),
        AvailableEquipment.PEC_DECK to listOf("پک دک", "pec deck"),
        AvailableEquipment.LAT_PULLDOWN to listOf("لت", "lat pulldown"),
        AvailableEquipment.ROW_MACHINE to listOf("روئینگ", "rowing"),
    )
    // All matching keywords are combined into one set. If none match, the whole normalised answer
    // becomes a single user-defined equipment label. A blank result is rejected.
    keywordEquipment.mapNotNull { (equipment, keywords) ->
        equipment.takeIf { keywords.any(text::contains) }
    }.takeIf { it.isNotEmpty() }?.let { return it.toSet() to emptyList() }
    val labels = normalizeCustomEquipmentNames(listOf(text)).takeIf { it.isNotEmpty() } ?: return null
    return setOf(AvailableEquipment.USER_DEFINED) to labels
}

private fun parseProfileOnboardingAnswer(
    questionId: String,
    rawAnswer: String,
    current: ProfileOnboardingDraft,
): ProfileOnboardingDraft? {
    // A null result means the answer was rejected, and onboardingAnswerError supplies the message.
    // An unknown question id is also rejected. Age and session length must be whole numbers, so
    // 28.5 fails, while height and weights accept fractions.
    val answer = normalizeProfileOnboardingText(rawAnswer)
    return when (questionId) {
        "displayName" -> answer.takeIf { it.length in 2..80 }?.let { current.copy(displayName = it) }
        "gender" -> parseProfileOnboardingGender(answer)?.let { current.copy(gender = it) }
        "ageYears" -> parseProfileOnboardingNumber(answer)
            ?.takeIf { it % 1 == 0.0 && it in 13.0..100.0 }
            ?.let { current.copy(ageYears = it.toInt()) }
        "heightCm" -> parseProfileOnboardingNumber(answer)?.takeIf { it in 80.0..250.0 }?.let { current.copy(heightCm = it) }
        "weightKg" -> parseProfileOnboardingNumber(answer)?.takeIf { it in 20.0..400.0 }?.let { current.copy(weightKg = it) }
        "bodyFatPercentage" -> if (isProfileOnboardingSkip(answer)) {
            // For optional questions, a skip word clears any earlier value instead of keeping it.
            current.copy(bodyFatPercentage = null)
        } else {
            parseProfileOnboardingNumber(answer)?.takeIf { it in 2.0..70.0 }?.let { current.copy(bodyFatPercentage = it) }
        }
        "goal" -> parseProfileOnboardingGoal(answer)?.let { current.copy(goal = it) }
        "secondaryGoal" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(secondaryGoal = null)
            else -> parseProfileOnboardingGoal(answer)?.let { current.copy(secondaryGoal = it) }
        }
        "experience" -> parseProfileOnboardingExperience(answer)?.let { current.copy(experience = it) }
        "currentTrainingStatus" -> parseProfileOnboardingTrainingStatus(answer)?.let { current.copy(currentTrainingStatus = it) }
        "sessionDurationMinutes" -> parseProfileOnboardingNumber(answer)
            ?.takeIf { it % 1 == 0.0 && it in 10.0..240.0 }
            ?.let { current.copy(sessionDurationMinutes = it.toInt()) }
        "trainingDays" -> parseProfileOnboardingDays(answer).takeIf { it.isNotEmpty() }?.let { current.copy(trainingDays = it) }
        "equipment" -> parseProfileOnboardingEquipment(answer)?.let { (equipment, custom) ->
            current.copy(equipment = equipment, customEquipment = custom)
        }
        "targetWeightKg" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(targetWeightKg = null)
            else -> parseProfileOnboardingNumber(answer)?.takeIf { it in 20.0..400.0 }?.let { current.copy(targetWeightKg = it) }
        }
        "structuredLimitations" -> parseProfileOnboardingStructuredLimitations(answer)?.let { current.copy(structuredLimitations = it) }
        "optionalLimitations" -> when {
            isProfileOnboardingSkip(answer) -> current.copy(optionalLimitations = null)
            // The 240-character limit is measured after normalisation, so collapsed whitespace
            // does not count.
            answer.length > 240 -> null
            else -> current.copy(optionalLimitations = answer)
        }
        else -> null
    }
}

private fun onboardingAnswerError(questionId: String): String = when (questionId) {
    "displayName" -> "نام باید حداقل دو نویسه داشته باشد."
    "gender" -> "لطفاً یکی از گزینه‌های زن، مرد، غیر دودویی یا ترجیح می‌دهم نگویم را بنویسید."
    "ageYears" -> "سن را به‌صورت عدد صحیح بین ۱۳ تا ۱۰۰ وارد کنید."
    "heightCm" -> "قد را به سانتی‌متر و بین ۸۰ تا ۲۵۰ وارد کنید."
    "weightKg" -> "وزن را به کیلوگرم و بین ۲۰ تا ۴۰۰ وارد کنید."
    "bodyFatPercentage" -> "درصد چربی را بین ۲ تا ۷۰ وارد کنید یا «رد» را بزنید."
    "goal" -> "لطفاً هدفی مثل عضله‌سازی، کاهش وزن، قدرت، آمادگی عمومی یا تحرک وارد کنید."
    "secondaryGoal" -> "هدف دوم را وارد کنید یا «رد» را بزنید."
    "experience" -> "لطفاً سطح تازه‌کار، متوسط، پیشرفته یا حرفه‌ای را وارد کنید."
    "currentTrainingStatus" -> "لطفاً بنویسید تازه شروع کرده‌ام، مدتی تمرین کرده‌ام، یا بعد از وقفه برگشته‌ام."
    "sessionDurationMinutes" -> "مدت جلسه را به‌صورت عدد صحیح بین ۱۰ تا ۲۴۰ دقیقه وارد کنید."
    "trainingDays" -> "حداقل یک روز معتبر هفته را وارد کنید؛ مثال: شنبه و دوشنبه."
    "equipment" -> "تجهیزات را وارد کنید یا «بدون وسیله» بنویسید."
    "targetWeightKg" -> "وزن هدف را بین ۲۰ تا ۴۰۰ کیلوگرم وارد کنید یا «رد» را بزنید."
    "structuredLimitations" -> "«بدون محدودیت»، «درد»، «آسیب» یا «محدودیت حرکتی» را وارد کنید."
    "optionalLimitations" -> "این توضیح اختیاری است؛ «ندارم» را بزنید یا حداکثر ۲۴۰ نویسه بنویسید."
    else -> "پاسخ قابل قبول نیست."
}

/**
 * Example: ("monday", 2, "  Bench   Press ") gives "monday:2:bench press". The index keeps the
 * same exercise listed twice on one day under separate keys.
 */
fun workoutPlannerExerciseKey(dayId: String, exerciseIndex: Int, exerciseName: String): String =
    "$dayId:$exerciseIndex:${exerciseName.trim().lowercase().replace(Regex("\\s+"), " ")}"

internal fun workoutPlannerWelcomeMessage(): WorkoutPlannerChatMessage = WorkoutPlannerChatMessage(
    role = WorkoutPlannerChatRole.ASSISTANT,
    phase = "questions",
    text = "من برنامه‌ریز مستقل تمرین هستم. شرایط، هدف، روزهای تمرین، وسایل و سابقهٔ اخیر شما را از پروفایل و برنامهٔ فعلی می‌خوانم و اگر چیزی کم باشد چند سؤال کوتاه می‌پرسم. بعد برنامه را اینجا نشان می‌دهم؛ تا وقتی خودتان تأیید نکنید چیزی در برنامه ذخیره نمی‌شود. از هدف یا تغییر موردنظرتان شروع کنید.",
)

internal fun foodPlannerWelcomeMessage(): FoodPlannerChatMessage = FoodPlannerChatMessage(
    role = FoodPlannerChatRole.ASSISTANT,
    phase = "questions",
    text = "من برنامه‌ریز مستقل غذا هستم. می‌توانم برنامه فعلی را با سلیقه و شرایط شما تغییر بدهم یا برای هفت روز آینده برنامه تازه بسازم. اطلاعات پروفایل، برنامه فعلی، ثبت‌های غذایی و هدف‌های ثبت‌شده را در نظر می‌گیرم و اگر چیزی کم باشد چند سؤال کوتاه می‌پرسم. تا وقتی خودتان تأیید نکنید چیزی ذخیره نمی‌شود. از تغییر یا هدف جدیدتان شروع کنید.",
)

/**
 * Every record gets the same weight, and passing null clears it.
 */
internal fun List<RepRecord>.withSetWeight(weightKg: Double?): List<RepRecord> =
    map { it.copy(weightKg = weightKg) }

/**
 * Every target field is always written, so a missing value shows up as null instead of the key
 * being absent.
 */
internal fun NutritionTargets.toFoodPlannerJson(): JSONObject =
    JSONObject()
        .putNullablePlanning("caloriesKcal", caloriesKcal)
        .putNullablePlanning("caloriesMinKcal", caloriesMinKcal)
        .putNullablePlanning("caloriesMaxKcal", caloriesMaxKcal)
        .putNullablePlanning("proteinGrams", proteinGrams)
        .putNullablePlanning("proteinMinGrams", proteinMinGrams)
        .putNullablePlanning("proteinMaxGrams", proteinMaxGrams)
        .putNullablePlanning("carbohydratesGrams", carbohydratesGrams)
        .putNullablePlanning("carbohydratesMinGrams", carbohydratesMinGrams)
        .putNullablePlanning("carbohydratesMaxGrams", carbohydratesMaxGrams)
        .putNullablePlanning("fatGrams", fatGrams)
        .putNullablePlanning("fatMinGrams", fatMinGrams)
        .putNullablePlanning("fatMaxGrams", fatMaxGrams)
        .putNullablePlanning("waterMilliliters", waterMilliliters)
        .putNullablePlanning("waterMinMilliliters", waterMinMilliliters)
        .putNullablePlanning("waterMaxMilliliters", waterMaxMilliliters)

/**
 * org.json removes a key when it is put with a null value. JSONObject.NULL keeps the key present
 * as an explicit JSON null.
 */
internal fun JSONObject.putNullablePlanning(name: String, value: Any?): JSONObject =
    put(name, value ?: JSONObject.NULL)

/**
 * Navigating to the current screen is a no-op, so the back stack never gains a duplicate of the
 * screen already shown.
 */
internal fun GymUiState.navigateTo(destination: AppScreen): GymUiState =
    if (screen == destination) this else copy(
        screen = destination,
        navigationStack = navigationStack + screen,
    )

fun GymUiState.visiblePersonalHealth(): PersonalHealthLog =
    if (personalHealthReadFailed || personalHealthOwnerId == null || personalHealthOwnerId != accountAuth.account?.id) {
        PersonalHealthLog()
    } else {
        personalHealth
    }

/**
 * A blank or whitespace-only exception message is replaced by the fallback.
 */
internal fun Throwable.userVisibleAiMessage(fallback: String): String =
    message?.trim()?.takeIf { it.isNotEmpty() } ?: fallback

@JvmName("userVisibleAiMessageOf")
internal fun userVisibleAiMessage(error: Throwable, fallback: String): String = error.userVisibleAiMessage(fallback)

@JvmName("navigateToScreen")
internal fun navigateTo(state: GymUiState, destination: AppScreen): GymUiState = state.navigateTo(destination)

@JvmName("popNavigationStateOf")
internal fun popNavigationState(state: GymUiState): GymUiState = state.popNavigationState()

internal fun GymUiState.popNavigationState(): GymUiState {
    // With an empty back stack this falls back to TODAY, and dropLast on an empty list stays
    // empty. The selections are cleared so the previous screen does not reopen a detail view.
    val previous = navigationStack.lastOrNull() ?: AppScreen.TODAY
    return copy(
        screen = previous,
        navigationStack = navigationStack.dropLast(1),
    )
}
