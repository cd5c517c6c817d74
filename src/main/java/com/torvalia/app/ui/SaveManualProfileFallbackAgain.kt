/*
 * A one-argument callable that passes its FitnessProfile to saveManualProfileFallback, exactly as
 * SaveManualProfileFallback does.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FitnessProfile

class SaveManualProfileFallbackAgain(private val viewModel: GymViewModel) : (FitnessProfile) -> Unit {
    override fun invoke(profile: FitnessProfile) {
        viewModel.saveManualProfileFallback(profile)
    }
}
