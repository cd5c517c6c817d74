/*
 * Gathers one read of Health Connect, namely availability, granted and revoked permissions,
 * activity and vitals histories, feature statuses and sync time.
 */
package com.torvalia.app.data

/**
 * Every field except availability defaults to empty or null, so a snapshot can be built from
 * availability alone; nullable todaySteps keeps "not read" distinct from zero.
 */
data class HealthConnectSnapshot(
    val availability: HealthConnectAvailability,
    val grantedPermissions: Set<String> = emptySet(),
    val todaySteps: Long? = null,
    val dailyActivity: List<HealthConnectDailyActivity> = emptyList(),
    val exerciseSessions: List<HealthConnectExerciseSession> = emptyList(),
    val weightHistory: List<HealthConnectWeightPoint> = emptyList(),
    val bloodPressureHistory: List<HealthConnectBloodPressurePoint> = emptyList(),
    val bloodGlucoseHistory: List<HealthConnectBloodGlucosePoint> = emptyList(),
    val heartRateHistory: List<HealthConnectHeartRatePoint> = emptyList(),
    val featureStatuses: List<HealthConnectFeatureStatus> = emptyList(),
    val revokedFeatures: Set<String> = emptySet(),
    val lastSyncAtEpochMs: Long? = null,
    val errorMessage: String? = null
)
