/*
 * Reports one feature's permission state, whether requested and granted, plus source count, latest
 * sample time and any error.
 */
package com.torvalia.app.data

data class HealthConnectFeatureStatus(
    val featureId: String,
    val permission: String,
    val requested: Boolean,
    val granted: Boolean,
    val sourceCount: Int = 0,
    val latestSampleAtEpochMs: Long? = null,
    val errorMessage: String? = null,
)
