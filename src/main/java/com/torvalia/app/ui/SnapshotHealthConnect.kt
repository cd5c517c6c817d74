/*
 * Reads a Health Connect snapshot limited to the features enabled in the current settings.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.HealthConnectSnapshot

suspend fun GymViewModel.snapshotHealthConnect(): HealthConnectSnapshot {
    return healthConnectManager.snapshot(_uiState.value.settings.healthConnectEnabledFeatures)
}
