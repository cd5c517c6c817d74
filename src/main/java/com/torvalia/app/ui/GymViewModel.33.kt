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
 * The default for assistantRepository is used by the draft controller's default, so it must stay
 * declared before it. A blank gateway URL selects the mock repository. A repository that does not
 * implement RemoteAssistantDraftSync gets the unsupported sync.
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

        private val _uiState = MutableStateFlow(
            MockGymData.uiState().copy(
                account = torvaLiaRepository.initialAccount(),
                accountAuth = AccountAuthUiState(
                account = torvaLiaRepository.initialAccount(),
                status = when {
                    // Local mock mode is checked first, so it wins even when the repository has an
                    // account.
                    BuildConfig.TORVALIA_LOCAL_MOCK -> AccountAuthStatus.LOCAL_PREVIEW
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
                            // Only revision 0 gets an empty answer set. Any other revision without
                            // stored answers stays null.
                            MockIntakeAnswers()
                        } else {
                            null
                        },
                committedWorkoutPlanSnapshot =
                    torvaLiaRepository.initialCommittedWorkoutPlanSnapshot(),
                passwordReset = when {
                    // Same precedence as the auth status: mock mode first, then the
                    // missing-account case.
                    BuildConfig.TORVALIA_LOCAL_MOCK -> PasswordResetUiState(
                    stage = PasswordResetStage.LOCAL_PREVIEW,
                    emailAddress = "preview@demo.example"
                )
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

        // This is declared after _uiState, so _uiState's initializer cannot use it and calls the
        // repository itself.
        private val initialAccount = torvaLiaRepository.initialAccount()

    // persistGuestDraft runs only while uiState has a collector. WhileSubscribed(5_000) stops the
    // upstream 5 s after the last subscriber leaves, so states set on _uiState after that are not
    // persisted until collection resumes.
    val uiState: StateFlow<GymUiState> = _uiState
        .onEach { state -> persistGuestDraft(state) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = _uiState.value
        )

    private var activeExerciseSession: ExerciseSession? = null
    private var lastSamplePose: ExerciseFrameResult? = null
    private var lastSampleScoredAt = 0L

    private val localRecommendationDraftWriteTimestamps = mutableMapOf<String, Long>()
    private val guestRecommendationMutex = Mutex()
    private var latestGuestRecommendationRequest: LatestContracts.RecommendationRequestEnvelope? = null
    private var activeRecommendationSubmissionIdentity: RecommendationSubmissionIdentity? = null
    private var activeRecommendationJobRevision: Int? = null
    private var pendingRecommendationRemoteSyncUser: TorvaLiaAccount? = null
    private val welcomeAuth = WelcomeAuth(torvaLiaRepository)
    private var lastRecoveredBodyAnalysisUserId: String? = initialAccount?.id
    private var lastRecoveredCoachRequestUserId: String? = initialAccount?.id
    private var lastRecoveredCoachLinkUserId: String? = initialAccount?.id
    private var latestProfileEditRequest: ProfileEditRequest? = null
    private var activeProfileEditSubmission: ProfileEditSubmission? = null
    private var activeAccountId = torvaLiaRepository.initialAccount()?.id

    private fun emitPendingRecommendationRemoteSync(
        ownerUserId: String?,
        account: TorvaLiaAccount?
    ) {
        // See AccountDraftSyncTask: remote mode must fail closed before the repository can
        // validate or forward a user-owned document. The drift contract requires both fields
        // to stay in one object so an owner or revision cannot be copied individually.
        pendingRecommendationRemoteSyncUser = account
        _uiState.value = _uiState.value.withPendingRecommendationRemoteSync(
            ownerUserId = ownerUserId,
            account = account,
        )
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
            rationale = "\u0627\u0633\u062a\u062e\u0631\u0627\u062c \u0648 \u0628\u0631\u0631\u0633\u06cc \u0627\u0648\u0644\u06cc\u0647 \u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u061b \u062a\u0627 \u062a\u0623\u06cc\u06cc\u062f \u0634\u0645\u0627 \u0631\u06a9\u0648\u0631\u062f\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f.",
            safetyNotes = safetyNotes,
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

    private companion object
}
