package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.domain.FreeFoodPlanStyle

/** One free food plan style; the selected one takes the primary container colour. */
@Composable
internal fun FoodPlanStyleChoiceCard(style: FreeFoodPlanStyle, selected: Boolean, onClick: () -> Unit) {
    TorvaLiaCard(
        modifier = Modifier.fillMaxWidth().selectable(selected = selected, onClick = onClick),
        containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
    ) {
        Column(modifier = Modifier.padding(TorvaLiaTokens.cardPadding), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(style.style.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(style.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
