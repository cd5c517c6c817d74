/*
 * Renders one exercise as a fixed-width card inside a lazy list item, with a title row that holds
 * a details button, a subtitle, and a short line of muscle targets from ExerciseCatalog. Tapping
 * the button passes the exercise back through onOpenMoveDetails, and the card keeps no state of
 * its own.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType

@Composable
internal fun LazyItemScope.ExerciseItem(
    type: ExerciseType,
    onOpenMoveDetails: (ExerciseType) -> Unit,
) {
    ElevatedCard(
        modifier = Modifier.width(258.dp),
        shape = RoundedCornerShape(18.dp),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(verticalAlignment = Alignment.Top) {
                // weight(1f) gives the title all the width the button leaves, so a long title is
                // cut off with an ellipsis instead of pushing the button off the card.
                Text(
                    text = type.title,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The click lambda is remembered per callback and exercise ordinal, so a
                // recomposition with the same inputs reuses the same lambda.
                ExerciseDetailsButton(
                    exerciseTitle = type.title,
                    onClick = remember(onOpenMoveDetails, type.ordinal) {
                        { onOpenMoveDetails(type) }
                    },
                )
            }
            Text(
                text = type.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // At most three targets are shown, lowest role ordinal first; sortedBy is stable, so
            // if five targets share one role, the first three in catalog order appear.
            Text(
                text = ExerciseCatalog.exerciseTargets(type)
                    .sortedBy { it.role.ordinal }
                    .take(3)
                    .joinToString(" · ") { "${it.role.label}: ${it.muscle.label}" },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
