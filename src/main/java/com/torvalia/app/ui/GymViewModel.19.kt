package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.TorvaLiaUserSession
import com.torvalia.app.data.StaleAccountSessionException
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.PersonalHealthLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(
    application: Application,
    private val settingsStore: AppSettingsStore,
    private val fitnessProfileStore: FitnessProfileStore,
    private val accountClient: TorvaLiaAccountClient,
    private val aiAssistantChatClient: AiAssistantChatClient,
    private val aiWorkoutPlannerClient: AiWorkoutPlannerClient,
    private val aiFoodPlanClient: AiFoodPlanClient,
) : AndroidViewModel(application) {
    private var session: WorkoutSession? = null
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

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
                .onSuccess { userSession ->
                    _uiState.update { state ->
                        state.copy(
                            accountAuth = state.accountAuth.copy(
                                account = userSession.account,
                                isWorking = false,
                            ),
                        )
                    }
                    // This runs only after the account is written to state. Failures skip it and
                    // only surface the message, which can be null and then shows no error.
                    completeAuthenticatedEntry(userSession.account, isRegistration)
                }
                .onFailure { error ->
                    _uiState.update { state ->
                        state.copy(
                            accountAuth = state.accountAuth.copy(
                                isWorking = false,
                                errorMessage = error.message,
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
            introCompleted = true,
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
            firstRunCompleted = isCoach || planStepDone,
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
                    error = null,
                    showStartupOffer = hasWorkoutOffer,
                    chatMessages = if (hasWorkoutOffer) {
                        listOf(workoutPlannerWelcomeMessage())
                    } else {
                        state.workoutPlanner.chatMessages
                    },
                ),
                foodPlanner = state.foodPlanner.copy(
                    isConfigured = aiFoodPlanClient.isConfigured() && accountClient.savedSession != null,
                    error = null,
                    showStartupOffer = hasFoodOffer,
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
        val originatingSession = accountClient.savedSession ?: return
        viewModelScope.launch {
            var applied = false
            val result = runCatching { accountClient.refresh() }
            // All three checks compare against the session captured before launch. A sign-out or
            // account switch during the request leaves the result unapplied.
            result.onSuccess { status ->
                // Only apply the refreshed status if the same account is still signed in.
                if (accountClient.savedSession?.token == originatingSession.token &&
                    _uiState.value.accountAuth.account?.id == originatingSession.account.id &&
                    status.account.id == originatingSession.account.id
                ) {
                    _uiState.update { state ->
                        state.copy(
                            assistantChat = state.assistantChat.copy(
                                isConfigured = aiAssistantChatClient.isConfigured(),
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
                val savedToken = accountClient.savedSession?.token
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
                                isConfigured = aiAssistantChatClient.isConfigured() &&
                                    accountClient.savedSession != null,
                            ),
                            workoutPlanner = state.workoutPlanner.copy(
                                isConfigured = aiWorkoutPlannerClient.isConfigured() &&
                                    accountClient.savedSession != null,
                            ),
                            foodPlanner = state.foodPlanner.copy(
                                isConfigured = aiFoodPlanClient.isConfigured() &&
                                    accountClient.savedSession != null,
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
            if (applied && accountClient.savedSession?.token == originatingSession.token) {
                onComplete?.invoke()
            }
        }
    }
}
