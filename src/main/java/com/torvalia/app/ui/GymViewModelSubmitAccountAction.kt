package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.TorvaLiaUserSession
import kotlinx.coroutines.flow.update

/**
 * Runs a sign-in or registration call. On success it swaps in a fresh auth state, which clears any
 * busy flag and error. On failure it shows the exception's text only for TorvaLiaAccountException
 * and a fixed fallback message otherwise.
 */
private suspend fun GymViewModel.submitAccountAction(
    action: suspend () -> TorvaLiaUserSession,
    isRegistration: Boolean,
) {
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
                        isBusy = false,
                        errorMessage = (throwable as? TorvaLiaAccountException)?.message
                            ?: "ورود به حساب انجام نشد.",
                    ),
                )
            }
        }
}
