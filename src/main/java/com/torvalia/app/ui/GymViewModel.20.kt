package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.CoachRoutineCodec
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.TorvaLiaUserSession
import com.torvalia.app.data.QuickProfileStore
import com.torvalia.app.model.QuickProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val fitnessProfileStore = FitnessProfileStore(application)
    private val quickProfileStore = QuickProfileStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    /**
     * If there is no local fitness profile, pulls it once from the account server
     * and unlocks the main app.
     */
    private suspend fun restoreRemoteProfileIfMissing(originatingSession: TorvaLiaUserSession) {
        // A local profile always wins, so this never overwrites one.
        if (_uiState.value.fitnessProfile != null) return
        if (!accountClient.isServiceConfigured) return
        val sessionAtStart = accountClient.savedSession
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
                level = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment
            )
        )
        val current = _uiState.value
        val loadedSettings = current.settings.copy(
            firstRunLearnCompleted = true,
            firstRunExperienceCompleted = true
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
                    level = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment
                ),
                startupOffers = loadedPlanOffers,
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
        if (accountClient.savedSession != null) refreshAccountSession()
    }

    private fun refreshAssignedCoachRoutine() {
        if (accountClient.savedSession == null) return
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
            it.copy(coachPanel = it.coachPanel.copy(isLoading = true, error = null))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchCoachPanel() }
                .onSuccess { data ->
                    _uiState.update {
                        it.copy(
                            coachPanel = it.coachPanel.copy(
                                data = data,
                                isLoading = false,
                                error = null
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
                                error = (error as? TorvaLiaAccountException)?.message
                                    ?: "پنل مربی از سرور دریافت نشد."
                            )
                        )
                    }
                }
        }
    }

}
