/*
 * Renders the list entry at an index as a plan style card, marked selected when its style matches
 * the UI state's selected style.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torvalia.app.domain.FreeFoodPlanStyle

internal class FirstRunFoodChoiceItemContent(
    private val items: List<FreeFoodPlanStyle>,
    private val state: FirstRunFoodChoiceUiState,
    private val onChooseFreeStyle: (String) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val style = items[index]
        val isSelected = state.selectedStyle == style.style
        // Keyed on the callback and the item so recompositions reuse one lambda; clicks report the
        // style's stableId.
        val onClick = remember<() -> Unit>(onChooseFreeStyle, style) {
            { onChooseFreeStyle(style.style.stableId) }
        }

        FoodPlanStyleChoiceCard(
            style,
            isSelected,
            onClick
        )
    }
}
