/*
 * Turns draft parsing in the text-input dialog into a no-argument callback that passes the source
 * text, notice, draft and editing states, in that order, to healthTextInputParseDraft.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

import com.torvalia.app.model.HealthMeasurementDraft

/** 실측 텍스트 입력 다이얼로그의 초안 파싱 동작. */
internal class HealthTextInputParseAction(
    private val sourceText: MutableState<String>,
    private val notice: MutableState<String>,
    private val draft: MutableState<HealthMeasurementDraft?>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        healthTextInputParseDraft(sourceText, notice, draft, editing)
    }
}
