/*
 * Builds and owns the screen state for a gym app, seeding one GymUiState from the account
 * repository and mock data, then exposing it as a StateFlow. Each emission of that flow is passed
 * to guest-draft persistence before subscribers see it. The constructor wires default
 * collaborators for assistant chat, draft syncing, health dialogue and health actions, using the
 * application context for local stores. Private fields then track exercise sampling,
 * recommendation submissions, profile edits and the active account. Pending recommendation sync is
 * kept both in a field and in the state.
 */
package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.domain.HealthActionCommitResult
import com.torvalia.app.domain.HealthActionExecutor
import com.torvalia.app.domain.HealthActionProposal
import com.torvalia.app.domain.HealthActionProposalResult
import com.torvalia.app.domain.HealthActionReview
import com.torvalia.app.domain.HealthAssistantDialogueCoordinator
import com.torvalia.app.domain.HealthAssistantDialogueState
import com.torvalia.app.domain.HealthDialoguePhase
import com.torvalia.app.domain.HealthDialogueTransition
import com.torvalia.app.model.HealthEventType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

/**
 * Every collaborator has a default, so callers may pass only the Application; a non-blank gateway
 * URL selects ApiAssistantRepository, otherwise MockAssistantRepository. The draft controller gets
 * remote sync only if that repository implements RemoteAssistantDraftSync, and the Unsupported
 * fallback otherwise.
 */
class GymViewModel(
    application: Application,
    private val torvaLiaRepository: TorvaLiaRepository = MockTorvaLiaRepository,
    private val assistantRepository: AssistantRepository = BuildConfig.TORVALIA_AI_GATEWAY_URL
        .takeIf { it.isNotBlank() }
        ?.let { ApiAssistantRepository(baseUrl = it) }
        ?: MockAssistantRepository(),
    private val assistantDraftLifecycleController: com.torvalia.app.domain.AssistantDraftLifecycleController =
        com.torvalia.app.domain.AssistantDraftLifecycleController(
            store = com.torvalia.app.data.LocalAssistantDraftStore(application.applicationContext),
            remoteSync = assistantRepository as? com.torvalia.app.domain.RemoteAssistantDraftSync
                ?: com.torvalia.app.domain.UnsupportedRemoteAssistantDraftSync
        ),
    private val healthDialogueCoordinator: HealthAssistantDialogueCoordinator =
        HealthAssistantDialogueCoordinator(
            store = com.torvalia.app.data.LocalHealthAssistantDialogueStore(application.applicationContext)
        ),
    private val healthActionExecutor: HealthActionExecutor =
        HealthActionExecutor(
            eventRepository = com.torvalia.app.data.LocalHealthEventRepository(
                application.applicationContext
            ),
            receiptStore = com.torvalia.app.data.LocalHealthActionReceiptStore(
                application.applicationContext
            )
        )
) : AndroidViewModel(application) {

        // The initialAccount property is declared below, so it is still unset while this
        // initializer runs; the repository's initialAccount() is therefore called directly each
        // time it is needed here.
        private val _uiState = MutableStateFlow(
            MockGymData.uiState().copy(
                account = torvaLiaRepository.initialAccount(),
                accountAuth = AccountAuthUiState(
                account = torvaLiaRepository.initialAccount(),
                status = when {
                    // Local mock mode is checked first, so it shows LOCAL_PREVIEW even when the
                    // repository supplies an account.
                    BuildConfig.TORVALIA_LOCAL_MOCK -> AccountAuthStatus.LOCAL_PREVIEW
                    // A null starting account means UNAUTHENTICATED; any non-null account falls
                    // through to AUTHENTICATED.
                    torvaLiaRepository.initialAccount() == null -> AccountAuthStatus.UNAUTHENTICATED
                    else -> AccountAuthStatus.AUTHENTICATED
                },
                mockQuestionnaire = torvaLiaRepository.initialMockQuestionnaire(),
                mockIntakeAnswers = torvaLiaRepository.initialMockIntakeAnswers(),
                mockDraftRevision = torvaLiaRepository.initialMockDraftRevision(),
                mockCommittedRevision = torvaLiaRepository.initialMockCommittedRevision(),
                // If an older repository still exposes a commit revision without an answer
                // payload, never manufacture history by replaying the mock draft.
                mockCommittedAnswers =
                    torvaLiaRepository.initialMockCommittedAnswers()
                        ?: if (torvaLiaRepository.initialMockCommittedRevision() == 0) {
                            // With no stored answers and committed revision 0, committed answers
                            // start as an empty MockIntakeAnswers.
                            MockIntakeAnswers()
                        } else {
                            // For example, revision 3 with no stored answers leaves committed
                            // answers null instead of an empty set.
                            null
                        },
                committedWorkoutPlanSnapshot =
                    torvaLiaRepository.initialCommittedWorkoutPlanSnapshot(),
                passwordReset = when {
                    // Local mock mode again wins over account presence, giving the preview stage a
                    // fixed placeholder email.
                    BuildConfig.TORVALIA_LOCAL_MOCK -> PasswordResetUiState(
                    stage = PasswordResetStage.LOCAL_PREVIEW,
                    emailAddress = "preview@demo.example"
                )
                    // Without an account the reset flow starts from its default state; a signed-in
                    // account starts at ACCOUNT_CONFIRMED.
                    torvaLiaRepository.initialAccount() == null -> PasswordResetUiState()
                    else -> PasswordResetUiState(stage = PasswordResetStage.ACCOUNT_CONFIRMED)
                }
            ),
            workoutView = torvaLiaRepository.initialAccount()?.let { account ->
                MockGymData.initialWorkoutViewForUser(
                    userName = account.fullName,
                    membershipTitle = account.membershipLabel,
                    sessionCountLabel = account.memberSinceLabel
                )
            } ?: MockGymData.initialWorkoutView(),
            trainerReport = torvaLiaRepository.initialAccount()?.let { account ->
                MockGymData.initialTrainerReportForUser(
                    userName = account.fullName,
                    coachName = account.assignedCoachName ?: account.invitingCoachName
                )
            } ?: MockGymData.initialTrainerReport(),
            assistantChat = MockGymData.initialAssistantChatForUser(
                userName = torvaLiaRepository.initialAccount()?.fullName
            ),
            nutrition = MockGymData.initialNutritionForUser(
                userName = torvaLiaRepository.initialAccount()?.fullName
            ),
            membershipGate = MockGymData.initialMembershipGateForUser(
                userName = torvaLiaRepository.initialAccount()?.fullName
            )
        )
    )

        // Holds the same starting account so the fields below can seed user ids from one value.
        private val initialAccount = torvaLiaRepository.initialAccount()

    // persistGuestDraft runs only while the upstream is active, meaning while a collector exists
    // and for 5 seconds after the last one leaves; a restart collects the latest _uiState value,
    // so that value is persisted then.
    val uiState: StateFlow<GymUiState> = _uiState
        .onEach { state -> persistGuestDraft(state) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = _uiState.value
        )

    private var activeExerciseSession: ExerciseSession? = null
    private var lastSamplePose: ExerciseFrameResult? = null
    // Zero marks that no sample has been scored yet.
    private var lastSampleScoredAt = 0L

    private val localRecommendationDraftWriteTimestamps = mutableMapOf<String, Long>()
    // This is a coroutine Mutex, so waiting callers suspend rather than block a thread, and a
    // holder cannot lock it again.
    private val guestRecommendationMutex = Mutex()
    private var latestGuestRecommendationRequest: LatestContracts.RecommendationRequestEnvelope? = null
    private var activeRecommendationSubmissionIdentity: RecommendationSubmissionIdentity? = null
    private var activeRecommendationJobRevision: Int? = null
    private var pendingRecommendationRemoteSyncUser: TorvaLiaAccount? = null
    // Shares the same repository instance as this view model.
    private val welcomeAuth = WelcomeAuth(torvaLiaRepository)
    // These three ids start at the launch account's id, or null when nobody is signed in.
    private var lastRecoveredBodyAnalysisUserId: String? = initialAccount?.id
    private var lastRecoveredCoachRequestUserId: String? = initialAccount?.id
    private var lastRecoveredCoachLinkUserId: String? = initialAccount?.id
    private var latestProfileEditRequest: ProfileEditRequest? = null
    private var activeProfileEditSubmission: ProfileEditSubmission? = null
    // Taken from a separate initialAccount() call, so it matches the other ids only if the
    // repository returns the same account each time.
    private var activeAccountId = torvaLiaRepository.initialAccount()?.id

    // Sets the field first and then the screen state, so anything reacting to the state emission
    // already sees the stored account.
    private fun emitPendingRecommendationRemoteSync(
        ownerUserId: String?,
        account: TorvaLiaAccount?
    ) {
        // See AccountDraftSyncTask: remote mode must fail closed before the repository can
        // validate or forward a user-owned document. The drift contract requires both fields
        // to stay in one object so an owner or revision cannot be copied individually.
        pendingRecommendationRemoteSyncUser = account
        // Replaces the whole state value, and that new value reaches persistGuestDraft through
        // uiState while it is collected.
        _uiState.value = _uiState.value.withPendingRecommendationRemoteSync(
            ownerUserId = ownerUserId,
            account = account,
        )
    }
}
