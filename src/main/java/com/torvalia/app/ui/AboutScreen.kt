package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onOpenTutorial: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Button(onClick = onBack, content = ComposableSingletonsAboutScreen.`lambda$2143219888`) }
        item(content = ComposableSingletonsAboutScreen.`lambda$-1592944801`)
        item(content = ComposableSingletonsAboutScreen.`lambda$-1343666400`)
        item(content = ComposableSingletonsAboutScreen.`lambda$-1094387999`)
        item(content = ComposableSingletonsAboutScreen.`lambda$-845109598`)
        item {
            FilledTonalButton(onClick = onOpenTutorial, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.`lambda$301414937`)
        }
        item {
            OutlinedButton(onClick = onOpenHelp, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.`lambda$-1131840455`)
        }
        item {
            OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.`lambda$-2116110346`)
        }
    }
}
