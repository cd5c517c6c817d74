package com.torvalia.app.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiFoodWaterCoachClient
import com.torvalia.app.data.AiLabReportClient
import com.torvalia.app.data.AiNutritionClient
import com.torvalia.app.data.AiWeeklyReviewClient
import com.torvalia.app.data.AiWeeklyReviewStore
import com.torvalia.app.data.AiWorkoutCoachClient
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.DefaultLocalAiRuleEngine
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.FoodCatalogStore
import com.torvalia.app.data.FoodShoppingCartStore
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.HealthAssistantDialogueStore
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.app.data.HealthEventStore
import com.torvalia.app.data.HttpAiFoodWaterCoachClient
import com.torvalia.app.data.HttpAiLabReportClient
import com.torvalia.app.data.HttpAiNutritionClient
import com.torvalia.app.data.HttpAiWeeklyReviewClient
import com.torvalia.app.data.HttpAiWorkoutCoachClient
import com.torvalia.app.data.HttpPhotoTrainingCheckClient
import com.torvalia.app.data.LocalAiCalibrationPolicy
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
import com.torvalia.app.data.TorvaLiaBilling
import com.torvalia.app.data.ProfileOnboardingClient
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.data.QuickProfileStore
import com.torvalia.app.data.RemoteAssetPackManager
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.ShopCatalogStore
import com.torvalia.app.data.SyncOutboxStore
import com.torvalia.app.data.UnifiedHealthEventRepository
import com.torvalia.app.data.WeeklyFoodPlanStore
import com.torvalia.app.data.WellnessJournalStore
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.data.WorkoutResumeStore
import com.torvalia.app.data.WorkoutTemplateStore
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.HealthActionExecutor
import com.torvalia.app.domain.HealthAssistantDialogueCoordinator
import com.torvalia.app.domain.HealthDomainAnalysis
import com.torvalia.app.domain.PlanOfferCoordinator
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.domain.TrainingWeekWindow
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.RepRecord

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds every store and client for the app and builds the first GymUiState synchronously from
 * saved data. Property initializers and the init block run in declaration order, so each value
 * used below must be declared above its first use.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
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
        answerPacks = localAnswerPackManager,
        classifier = localParsBertClassifier,
        calibration = LocalAiCalibrationPolicy.load(application),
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
        hasWorkoutPlan = initialProgram.scheduledDayCount > 0,
        hasFoodPlan = initialWeeklyFoodPlan != null,
        hasFitnessProfile = initialFitnessProfile != null,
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
            templates = templateStore.load(),
            selectedDay = initialProgram.preferredStartupDay(),
            history = historyStore.load(),
            wellness = initialJournal,
            foodWater = foodWaterStore.load(),
            personalHealth = initialPersonalHealth.getOrDefault(PersonalHealthLog()),
            activeProfileAccountId = initialSavedSession?.account?.id,
            personalHealthStorageError = "خواندن پروندهٔ سلامت انجام نشد. برای حفظ داده‌ها، ذخیره‌سازی متوقف است."
                .takeIf { initialPersonalHealth.isFailure },
            personalHealthLoadFailed = initialPersonalHealth.isFailure,
            weeklyFoodPlan = initialWeeklyFoodPlan,
            localFoodCatalog = localFoodCatalog?.foods.orEmpty(),
            localFoodCatalogVersion = localFoodCatalog?.version,
            foodShoppingCart = initialShoppingCart,
            startupPlanOffers = initialStartupPlanOffers,
            aiLocalModelState = localAiModelManager.state.value,
            settings = initialSettings,
            disabledFormRules = initialDisabledFormRules,
            fitnessProfile = initialFitnessProfile,
            quickProfile = quickProfileStore.load(),
            openAiTotalTokens = openAiUsageStore.getTotalTokens(),
            account = AccountAuthUiState(
                account = initialSavedSession?.account,
                billing = initialShopCatalog.billing ?: TorvaLiaBilling(),
                billingSyncedAt = initialShopCatalog.billingSyncedAt,
            ),
            coachMarketplace = CoachMarketplaceUiState(
                coaches = initialShopCatalog.coaches,
                coachesUpdatedAt = initialShopCatalog.coachesSyncedAt,
            ),
            assistantChat = AssistantChatUiState(
                serviceConfigured = aiAssistantChatClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
                showSpecialistActivity = initialSettings.showAssistantSpecialistActivity,
            ),
            profileOnboarding = ProfileOnboardingUiState(
                serviceConfigured = profileOnboardingClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
            ),
            workoutPlanner = WorkoutPlannerUiState(
                serviceConfigured = aiWorkoutPlannerClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
                offerForced = initialStartupPlanOffers.any { it.kind == PlanOfferKind.WORKOUT },
                visibleMessages = if (initialStartupPlanOffers.any { it.kind == PlanOfferKind.WORKOUT }) {
                    listOf(workoutPlannerWelcomeMessage())
                } else {
                    emptyList()
                },
            ),
            foodPlanner = FoodPlannerUiState(
                serviceConfigured = aiFoodPlanClient.isConfigured() &&
                    accountClient.getSavedSession() != null,
                offerForced = initialStartupPlanOffers.any { it.kind == PlanOfferKind.FOOD },
                visibleMessages = if (initialStartupPlanOffers.any { it.kind == PlanOfferKind.FOOD }) {
                    listOf(foodPlannerWelcomeMessage())
                } else {
                    emptyList()
                },
            ),
            aiWeeklyReview = initialWeeklyReview,
            healthConnect = HealthConnectSnapshot(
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
            localAiModelManager.state.collect { downloadState ->
                _uiState.update { it.copy(aiLocalModelState = downloadState) }
            }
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
}
