package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.OpenAiUsageStore
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormRuleCatalog
import com.torvalia.app.model.ExerciseType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val openAiUsageStore = OpenAiUsageStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    /**
     * The split is loaded first because the remaining counts below depend on its active exercise
     * IDs.
     */
    private val initialSplitState: GymUiState = loadSavedSplit(systemTotalTokens = openAiUsageStore.totalTokens)
    private val _uiState = MutableStateFlow(
        initialSplitState.copy(
            remaining = settingsStore.load(initialSplitState.activeExerciseIds),
            disabledFormRules = settingsStore.loadDisabledFormRules(),
            openAiTotalTokens = openAiUsageStore.totalTokens,
            accountAuth = AccountAuthUiState(
                account = accountClient.getSavedSession()?.account,
                isApiAvailable = accountClient.isAvailable,
                offlineMessage = accountClient.unavailableMessage
            )
        )
    )
    private var counter: ExerciseRepCounter? = null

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
                    primaryFormAlert = workout.formAlerts.firstOrNull { it.rule in enabledRules },
                    pendingFormAlerts = emptyList(),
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
                workoutSummary = null,
                accountNotice = null,
                openAiTotalTokens = accountTotal,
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
                workoutSummary = null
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
                openAiTotalTokens = openAiUsageStore.totalTokens,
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
                accountAuth = state.accountAuth.copy(error = null)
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
                workoutSummary = null,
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
                workoutSummary = null,
                accountAuth = if (savedAccount == null) {
                    state.accountAuth
                } else {
                    state.accountAuth.copy(account = savedAccount)
                },
                messaging = state.messaging.copy(
                    selectedDirectThread = null,
                    selectedRoom = null,
                    error = null,
                    directMessageEditTimeoutMinutes = null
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
                    error = null,
                    directMessageEditTimeoutMinutes = null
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
                        error = null
                    ))
                }
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(messaging = state.messaging.copy(isLoading = false, error = messagingError(error)))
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

    private companion object
}
