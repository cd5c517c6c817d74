/*
 * Builds a view model that takes storage, auth, account, selfie, AI and notification
 * collaborators, each defaulting to an implementation built from the application unless the caller
 * passes another. Its screen state lives in one mutable flow, seeded at construction from the
 * repositories' configuration flags and the bundled font files.
 */
package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiLabReportClient
import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * A default is evaluated only when its argument is omitted, so passing any collaborator skips
 * building its default.
 */
class GymViewModel(
    application: Application,
    private val storage: ProfileStorage = RoomProfileStorage(application),
    private val authRepository: AuthRepository = FirebaseAuthRepository(),
    private val authOperationStore: AuthOperationStore = AuthOperationStore(application),
    private val accountRepository: AccountRepository = FirebaseAccountRepository(application),
    private val selfieProcessor: AiSelfieProcessor = MlKitAiSelfieProcessor(),
    private val aiAnalysisClient: AiAnalysisClient = createAiAnalysisClient(application),
    private val aiNutritionClient: AiNutritionClient = createAiNutritionClient(application),
    private val aiLabReportClient: AiLabReportClient = createAiLabReportClient(application),
    private val notificationScheduler: WorkoutNotificationScheduler = AndroidWorkoutNotificationScheduler(application),
) : AndroidViewModel(application) {
    /**
     * Font names come from the assets "fonts" folder, with orEmpty turning a null listing into an
     * empty one. Only names ending in .ttf or .otf, in any letter case, are kept, up to the first
     * 80. For example, "A.TTF", "b.otf" and "notes.txt" yield the first two.
     */
    private val _uiState = MutableStateFlow(
        GymUiState(
            authRepositoryConfigured = authRepository.isConfigured,
            backendConfigured = accountRepository.isConfigured,
            restSystemFonts = application.assets.list("fonts")
                .orEmpty()
                .filter { it.endsWith(".ttf", ignoreCase = true) || it.endsWith(".otf", ignoreCase = true) }
                .take(80),
        ),
    )
}
