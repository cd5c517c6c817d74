package com.torvalia.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun ExerciseDetailsButton(
    exerciseTitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The button has no content of its own, so the semantics label is its only description; size
    // 44.dp fixes its touch target.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(44.dp)
            .semantics(mergeDescendants = false) {
                contentDescription = "جزئیات حرکت $exerciseTitle"
            }
    ) {}
}
