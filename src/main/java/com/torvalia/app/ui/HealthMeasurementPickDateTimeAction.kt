/*
 * Wraps the manual-entry dialog's date/time pick as a no-argument callback. Each call forwards the
 * context, the epoch-millisecond timestamp state and the validation-message state to
 * healthMeasurementDialogPickDateTime.
 */
package com.torvalia.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

/** 측정 직접 입력 다이얼로그의 날짜/시간 선택 동작. */
internal class HealthMeasurementPickDateTimeAction(
    private val context: Context,
    private val measuredAtEpochMs: MutableState<Long>,
    private val validationMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        healthMeasurementDialogPickDateTime(
            context,
            measuredAtEpochMs,
            validationMessage,
        )
    }
}
