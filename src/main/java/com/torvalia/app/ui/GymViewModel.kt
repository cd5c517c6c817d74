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

/**
 * AndroidViewModel keeps the Application, so these fields can outlive a single screen without
 * holding an Activity; state leaves the class only through uiState.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Keeping the Job references lets a later call cancel or replace a running job; null means
     * none is held.
     */
    private var automaticSyncDelayJob: Job? = null
    private var accountSyncJob: Job? = null
    private var lastAutomaticSyncStartedAtMs = 0L
    private var automaticSyncQueued = false
    private var demoSyncPending = false

    /**
     * Every lateinit field below must be assigned before its first read, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var store: RoutineStore
    private lateinit var templateStore: WorkoutTemplateStore
    private lateinit var historyStore: WorkoutHistoryStore
    private lateinit var workoutResumeStore: WorkoutResumeStore
    private lateinit var reminderScheduler: WorkoutReminderScheduler
    private lateinit var medicationReminderScheduler: MedicationReminderScheduler
    private lateinit var syncOutboxStore: SyncOutboxStore
    private lateinit var wellnessStore: WellnessJournalStore
    private lateinit var foodWaterStore: FoodWaterStore
    private lateinit var personalHealthStore: PersonalHealthStore
    private lateinit var healthEventStore: HealthEventStore
    private lateinit var unifiedHealthEventRepository: UnifiedHealthEventRepository
    /**
     * Built at construction time, unlike the lateinit collaborators around it, so these two are
     * usable from the first call.
     */
    private val healthDomainAnalysis = HealthDomainAnalysis()
    private val healthDialogueCoordinator = HealthAssistantDialogueCoordinator()
    private lateinit var healthActionExecutor: HealthActionExecutor
    private lateinit var weeklyFoodPlanStore: WeeklyFoodPlanStore
    private lateinit var foodShoppingCartStore: FoodShoppingCartStore
    private lateinit var localFoodCatalog: FoodCatalogSnapshot
    private lateinit var progressPhotoStore: ProgressPhotoFileStore
    private lateinit var settingsStore: AppSettingsStore
    private lateinit var localAiModelManager: LocalAiModelManager
    private lateinit var remoteAssetPackManager: RemoteAssetPackManager
    private lateinit var localAnswerPackManager: LocalAnswerPackManager
    private lateinit var localParsBertClassifier: ParsBertIntentClassifier
    private lateinit var localAiRoutingPipeline: LocalAiRoutingPipeline
    private lateinit var healthConnectManager: HealthConnectManager
    private lateinit var fitnessProfileStore: FitnessProfileStore
    private lateinit var quickProfileStore: QuickProfileStore
    private lateinit var openAiUsageStore: OpenAiUsageStore
    private lateinit var accountClient: TorvaLiaAccountClient
    private lateinit var shopCatalogStore: ShopCatalogStore
    private lateinit var offlineCreditLedger: OfflineCreditLedgerStore
    private lateinit var aiWorkoutCoachClient: AiWorkoutCoachClient
    private lateinit var aiNutritionClient: AiNutritionClient
    private lateinit var aiLabReportClient: AiLabReportClient
    private lateinit var aiWeeklyReviewStore: AiWeeklyReviewStore
    private lateinit var aiWeeklyReviewClient: AiWeeklyReviewClient
    private lateinit var aiFoodWaterClient: AiFoodWaterCoachClient
    private lateinit var photoTrainingCheckClient: PhotoTrainingCheckClient
    private lateinit var aiAssistantChatClient: AiAssistantChatClient
    private lateinit var profileOnboardingClient: ProfileOnboardingClient
    private lateinit var aiWorkoutPlannerClient: AiWorkoutPlannerClient
    private lateinit var aiFoodPlanClient: AiFoodPlanClient
    private lateinit var initialSettings: AppSettings
    private lateinit var initialSavedSession: TorvaLiaUserSession
    /**
     * Typed as Any, so every reader has to cast it before using its contents.
     */
    private lateinit var initialPersonalHealth: Any
    private lateinit var initialFitnessProfile: FitnessProfile
    private lateinit var initialDisabledFormRules: Map<ExerciseType, Set<FormRule>>
    private lateinit var initialProgram: WeeklyProgram
    private lateinit var initialWeeklyReview: AiWeeklyReviewState
    private lateinit var initialShopCatalog: ShopCatalogSnapshot
    /**
     * Nullable instead of lateinit, so reading it before assignment yields null rather than
     * throwing.
     */
    private var initialWorkoutResume: WorkoutResumeDraft? = null
    private lateinit var initialJournal: WellnessJournal
    private lateinit var initialWeeklyFoodPlan: WeeklyFoodPlan
    private lateinit var initialShoppingCart: FoodShoppingCart
    private lateinit var initialStartupPlanOffers: List<StartupPlanOffer>
    /**
     * Starts from a default GymUiState; only this class writes to it.
     */
    private val _uiState = MutableStateFlow(GymUiState())
    /**
     * asStateFlow returns a read-only view, so callers cannot cast it back to MutableStateFlow and
     * push state.
     */
    val uiState: StateFlow<GymUiState> = _uiState.asStateFlow()

    private lateinit var session: WorkoutSession
    private lateinit var calibrationTracker: CameraCalibrationTracker
    private lateinit var counter: ExerciseRepCounter
    private lateinit var formWarningGate: FormWarningGate
    private var lastCompletedRepAtMs: Long? = null
    /**
     * Declared val, so the list reference never changes; its contents are mutated in place.
     */
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private var startedAtEpochMs: Long = 0L
    private var startedAtElapsedMs: Long = 0L
    private val activeRepRecords = mutableListOf<RepRecord>()
    /**
     * linkedSetOf drops duplicate rules and keeps the order in which they were first added.
     */
    private val activeSetFormRules = linkedSetOf<FormRule>()
    private var trackingLostSinceMs: Long? = null
    private var trackingInterruptionCount = 0
    private var formCueCount = 0
    private lateinit var startupPlanOffersSuppressed: Set<PlanOfferKind>
    private lateinit var planOfferCoordinator: PlanOfferCoordinator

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
    }
}
