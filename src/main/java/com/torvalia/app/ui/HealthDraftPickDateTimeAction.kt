/*
 * Wraps the date/time pick for a parsed text-input draft as a no-argument callback that forwards
 * its context, draft state and notice state to healthTextInputPickDraftDateTime.
 */
package com.torvalia.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torvalia.app.model.HealthMeasurementDraft

/** 실측 텍스트 초안의 날짜/시간 선택 동작. */
internal class HealthDraftPickDateTimeAction(
    private val context: Context,
    private val draft: MutableState<HealthMeasurementDraft?>,
    private val notice: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        healthTextInputPickDraftDateTime(
            context,
            draft,
            notice,
        )
    }
}
