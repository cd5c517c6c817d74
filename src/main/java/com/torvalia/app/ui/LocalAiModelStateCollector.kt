/*
 * Forwards each emitted local AI model state into the view model's UI state, replacing only its
 * localAiModel field through an atomic update.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.LocalAiModelState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LocalAiModelStateCollector(
    private val viewModel: GymViewModel
) : FlowCollector<LocalAiModelState> {
    override suspend fun emit(value: LocalAiModelState) {
        viewModel._uiState.update { it.copy(localAiModel = value) }
    }
}
