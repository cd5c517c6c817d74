package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.CoachRoutineCodec
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.TorvaLiaCoachAthleteDetail
import com.torvalia.app.domain.FirstWorkoutPlan
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WeeklyProgram
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient = TorvaLiaAccountClient()
    private val mutableState = MutableStateFlow(createInitialState())

    fun openCoachAthlete(athleteId: String) {
        // Non-coach accounts return without touching state, so no loading flag is set.
        if (mutableState.value.accountAuth.account?.role != "coach") return
        mutableState.update {
            it.copy(coachPanel = it.coachPanel.copy(
                isLoadingAthlete = true,
                error = null,
                message = null
            ))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchCoachAthlete(athleteId) }.onSuccess { detail ->
                mutableState.update { it.copy(coachPanel = it.coachPanel.copy(isLoadingAthlete = false, selectedAthlete = detail, message = null)) }
            }.onFailure { throwable ->
                mutableState.update { it.copy(coachPanel = it.coachPanel.copy(isLoadingAthlete = false, error = (throwable as? TorvaLiaAccountException)?.message ?: "اطلاعات ورزشکار دریافت نشد.")) }
            }
        }
    }

    fun closeCoachAthlete() {
        // Any existing error is left in place.
        mutableState.update { it.copy(coachPanel = it.coachPanel.copy(selectedAthlete = null, isLoadingAthlete = false, isSending = false, message = null)) }
    }

    fun sendCoachProgram(title: String, notes: String) {
        val state = mutableState.value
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
        mutableState.update { it.copy(coachPanel = it.coachPanel.copy(isSending = true, message = null, error = null)) }
        viewModelScope.launch {
            runCatching { accountClient.saveCoachRoutine(athlete.athlete.id, routine) }.onSuccess { saved ->
                val updated = TorvaLiaCoachAthleteDetail(athlete.athlete, saved, athlete.workoutData)
                mutableState.update {
                    it.copy(coachPanel = it.coachPanel.copy(
                        isSending = false,
                        selectedAthlete = updated,
                        message = "برنامه برای ${athlete.athlete.displayName} ارسال و در سابقه ثبت شد."
                    ))
                }
                refreshCoachPanel()
            }.onFailure { throwable ->
                mutableState.update { it.copy(coachPanel = it.coachPanel.copy(isSending = false, error = (throwable as? TorvaLiaAccountException)?.message ?: "ارسال برنامه انجام نشد.")) }
            }
        }
    }

}
