/*
 * Pairs a canSave flag with the measurements produced by draft validation.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.HealthMeasurement

data class HealthDraftValidation(
    val canSave: Boolean,
    val measurements: List<HealthMeasurement>,
)
