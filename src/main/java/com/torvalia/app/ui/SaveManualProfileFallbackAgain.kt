package com.torvalia.app.ui

import com.torvalia.app.model.FitnessProfile

/**
 * Calls the same saveManualProfileFallback as SaveManualProfileFallback, so both behave alike.
 */
class SaveManualProfileFallbackAgain(private val viewModel: GymViewModel) : (FitnessProfile) -> Unit {
    override fun invoke(p1: FitnessProfile) {
        viewModel.saveManualProfileFallback(p1)
    }
}
