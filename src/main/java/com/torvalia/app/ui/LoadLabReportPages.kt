/*
 * Prepares the selected lab-report URIs as page strings with prepareLabReportMedia on the IO
 * dispatcher, then applies them through foodWaterScreenShowPreparedLabPages.
 */
package com.torvalia.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 선택한 검사 결과지 URI들을 IO 스레드에서 페이지 문자열 리스트로 준비해 화면 상태에 반영. */
internal suspend fun loadLabReportPages(
    context: Context,
    uris: List<Uri>,
    labReportPages: MutableState<List<String>>,
    labReportNotice: MutableState<String?>,
    showLabPrepareDialog: MutableState<Boolean>,
) {
    val pages = withContext(Dispatchers.IO) { prepareLabReportMedia(context, uris) }
    // This runs after withContext returns, so the page, notice and dialog states are updated back
    // on the caller's context rather than on the IO dispatcher.
    foodWaterScreenShowPreparedLabPages(
        labReportPages,
        labReportNotice,
        showLabPrepareDialog,
        pages,
    )
}
