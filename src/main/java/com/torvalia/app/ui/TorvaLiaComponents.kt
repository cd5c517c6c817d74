package com.torvalia.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun TorvaLiaCard(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = containerColor),
        content = content
    )
}

@Composable
fun TorvaLiaPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    Button(onClick = onClick, modifier = modifier.torvaLiaTouchTarget, enabled = enabled, content = content)
}

@Composable
fun TorvaLiaOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    OutlinedButton(onClick = onClick, modifier = modifier.torvaLiaTouchTarget, enabled = enabled, content = content)
}

/**
 * The container colour follows the kind, matching the content colours AppStateCard picks.
 */
@Composable
fun TorvaLiaStatusSurface(
    kind: AppStateKind,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val containerColor = when (kind) {
        AppStateKind.SUCCESS -> MaterialTheme.colorScheme.primaryContainer
        AppStateKind.SERVER_FAILURE,
        AppStateKind.PERMISSION_DENIED -> MaterialTheme.colorScheme.errorContainer
        AppStateKind.OFFLINE -> MaterialTheme.colorScheme.tertiaryContainer
        AppStateKind.LOADING,
        AppStateKind.EMPTY -> MaterialTheme.colorScheme.surfaceVariant
    }
    Surface(modifier = modifier, shape = MaterialTheme.shapes.medium, color = containerColor, content = content)
}
