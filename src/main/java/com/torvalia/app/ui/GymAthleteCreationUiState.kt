/*
 * Busy flag and optional success or error text for athlete creation.
 */
package com.torvalia.app.ui

data class GymAthleteCreationUiState(
    val isWorking: Boolean = false,
    val message: String? = null,
    val errorMessage: String? = null,
)
