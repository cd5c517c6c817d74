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
    // The button shows a "?" and the semantics label names the move; size 44.dp fixes its touch
    // target.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(44.dp)
            .semantics(mergeDescendants = false) {
                contentDescription = "جزئیات حرکت $exerciseTitle"
            },
        content = ComposableSingletonsExerciseDetailsButton.questionMarkIcon
    )
}
