/*
 * A one-argument callable that passes the given FitnessProfile unchanged to the view model's
 * saveFitnessProfile.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FitnessProfile

class SaveFitnessProfile(private val viewModel: GymViewModel) : (FitnessProfile) -> Unit {
    override fun invoke(profile: FitnessProfile) {
        viewModel.saveFitnessProfile(profile)
    }
}
