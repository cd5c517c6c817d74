/*
 * Re-reads the Health Connect snapshot after a permission request and publishes it to the two
 * Compose states. It then sets a localized result message in actionMessage. Settings change only
 * when a feature id was passed and every permission from permissionsForFeature appears in the
 * refreshed granted set. In that case onUpdateSettings receives a copy with Health Connect enabled
 * and the feature added.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.HealthConnectAvailability
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.data.HealthConnectSnapshot

/**
 * Refreshes the Health Connect state after a permission request and turns the feature on
 * only when every permission it needs was granted.
 */
internal suspend fun handleHealthPermissionResult(
    manager: HealthConnectManager,
    settings: AppSettings,
    featureId: String?,
    onUpdateSettings: (AppSettings) -> Unit,
    healthConnectAvailability: MutableState<HealthConnectAvailability>,
    healthSnapshot: MutableState<HealthConnectSnapshot>,
    actionMessage: MutableState<String>
) {
    // The snapshot is taken with the features enabled before this call; featureId joins that set
    // only in the copy passed to onUpdateSettings below.
    val refreshed = manager.snapshot(settings.healthConnectEnabledFeatures)
    healthConnectAvailability.value = refreshed.availability
    healthSnapshot.value = refreshed
    if (featureId == null) {
        actionMessage.value = if (settings.language == AppLanguage.ENGLISH) {
            "No Health Connect data type was selected."
        } else {
            "هیچ نوع داده‌ای از Health Connect انتخاب نشده است."
        }
        return
    }
    val requested = HealthConnectManager.permissionsForFeature(featureId)
    // The all function returns true for an empty list, so a feature whose permission list is empty
    // counts as fully granted.
    val allGranted = requested.all { it in refreshed.grantedPermissions }
    if (!allGranted) {
        actionMessage.value = if (settings.language == AppLanguage.ENGLISH) {
            "That Health Connect access was not granted. The feature stayed off."
        } else {
            "این دسترسی Health Connect تأیید نشد؛ قابلیت خاموش باقی ماند."
        }
        return
    }
    onUpdateSettings(
        settings.copy(
            healthConnectEnabled = true,
            healthConnectEnabledFeatures = settings.healthConnectEnabledFeatures + featureId
        )
    )
    actionMessage.value = if (settings.language == AppLanguage.ENGLISH) {
        "${healthConnectFeatureTitle(featureId, true)} access is enabled."
    } else {
        "دسترسی ${healthConnectFeatureTitle(featureId, false)} فعال شد."
    }
}
