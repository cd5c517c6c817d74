package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.LocalAiModelManager
import com.torvalia.app.data.LocalAnswerPackManager
import com.torvalia.app.data.ParsBertIntentClassifier
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.TrainingWeekWindow
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.ShareableDataRef
import com.torvalia.app.model.WeeklyProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val historyStore: WorkoutHistoryStore
    private val localAiModelManager = LocalAiModelManager(application)
    private val localAnswerPackManager = LocalAnswerPackManager(application)
    private val localParsBertClassifier = ParsBertIntentClassifier(application)
    private val _uiState: MutableStateFlow<GymUiState>
    private var session: WorkoutSession? = null
    private var counter: ExerciseRepCounter? = null
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    private var formCueCount = 0
    private var trackingInterruptionCount = 0
    private var lastCompletedRepAtMs: Long? = null
    private var trackingLostSinceMs: Long? = null
    private var startedAtEpochMs = 0L
    private var startedAtElapsedMs = 0L
    private var calibrationTracker: CameraCalibrationTracker? = null
    private var automaticSyncQueued = false
    private var automaticSyncDelayJob: Job? = null
    private var lastAutomaticSyncStartedAtMs: Long = 0L
    private var accountSyncJob: Job? = null
    private var demoSyncPending = false

    private companion object

    fun clearAllLocalData() {
        // Mark the wipe as running until the background clear resets the whole state.
        _uiState.update {
            it.copy(
                personalHealthLog = PersonalHealthLog(),
                healthConnectSummary = null,
                healthConnectNotice = null,
                clearingLocalData = true,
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
                clearLocalData(this@GymViewModel)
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
            // survives and clearingLocalData returns to its default.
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
                setupNotice = null,
                trainingNotice = null,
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
                setupNotice = null,
                trainingNotice = null,
                aiNutritionEstimateState = AiNutritionEstimateState.Idle,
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
                aiNutritionEstimateState = AiNutritionEstimateState.Idle,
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
                            if (entry.id == ref.id) entry.copy(sharePolicy = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Measurement -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        measurementEntries = journal.measurementEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharePolicy = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Nutrition -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        nutritionEntries = journal.nutritionEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharePolicy = policy) else entry
                        },
                    )
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Cardio -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        cardioEntries = journal.cardioEntries.map { entry ->
                            if (entry.id == ref.id) entry.copy(sharePolicy = policy) else entry
                        },
                    )
                },
                notice = "Cardio sharing updated. Private is the default.",
            )
            is ShareableDataRef.NutritionTargets -> updateJournal(
                transform = { journal ->
                    journal.nutritionTargets?.let { targets ->
                        journal.copy(nutritionTargets = targets.copy(sharePolicy = policy))
                    } ?: journal
                },
                notice = "Sharing updated. Private is the default.",
            )
            is ShareableDataRef.Photo -> updateJournal(
                transform = { journal ->
                    journal.copy(
                        progressPhotos = journal.progressPhotos.map { photo ->
                            if (photo.id == ref.id) photo.copy(sharePolicy = policy) else photo
                        },
                    )
                },
                notice = "Photo sharing updated. Private is the default.",
            )
            is ShareableDataRef.FoodWater -> updateFoodWater(
                { it.copy(sharePolicy = policy) },
                "Food and water sharing updated. Private is the default.",
            )
            is ShareableDataRef.Workout -> {
                // Snapshot of the current state, taken once so the comparison and the write use
                // the same history.
                val state = _uiState.value
                val updatedHistory = state.history.map { entry ->
                    if (entry.id == ref.id) entry.copy(sharePolicy = policy) else entry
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
        note: String,
    ) {
        // If building the entry throws, the journal is left untouched and no notice is shown.
        runCatching {
            BodyWeightEntry(
                capturedAtEpochMs = System.currentTimeMillis(),
                weightKg = weightKg,
                note = normalizedNote(note),
            )
        }.onSuccess { entry ->
            updateJournal(
                transform = { journal ->
                    journal.copy(
                        bodyWeightEntries = (listOf(entry) + journal.bodyWeightEntries)
                            .sortedByDescending { it.capturedAtEpochMs }
                            .take(365),
                    )
                },
                notice = "وزن بدن به‌صورت خصوصی روی این دستگاه ذخیره شد.",
            )
        }
    }
}
