/*
 * Does the same forwarding as HealthTextInputParseAction: a no-argument callback that hands its
 * four captured states to healthTextInputParseDraft in the same order.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

import com.torvalia.app.model.HealthMeasurementDraft

internal class HealthTextInputParseAction2(
    private val sourceText: MutableState<String>,
    private val notice: MutableState<String>,
    private val draft: MutableState<HealthMeasurementDraft?>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        healthTextInputParseDraft(sourceText, notice, draft, editing)
    }
}
