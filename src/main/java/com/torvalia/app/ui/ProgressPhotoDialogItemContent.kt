/*
 * Renders one angle filter chip for a list index and marks it selected when the angle equals the
 * shared state's value.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.torvalia.app.model.ProgressPhotoAngle

private class ProgressPhotoDialogItemContent(
    private val items: List<ProgressPhotoAngle>,
    private val angleState: MutableState<ProgressPhotoAngle?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val angle = items[index]
        val selectedAngle = angleState.value
        val selected = selectedAngle == angle
        // The handler is remembered under the angle's ordinal, so it is reused across
        // recompositions while that ordinal stays the same.
        val onClick = remember(angle.ordinal) { ProgressPhotoAngleClick(angle = angle, angleState = angleState) }
        FilterChip(selected = selected, onClick = onClick, label = { ProgressPhotoAngleLabel(angle = angle) })
    }

}
