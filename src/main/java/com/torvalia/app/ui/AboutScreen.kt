/*
 * Shows the about page as one scrolling column: a back button, fixed information cards, then
 * buttons for the tutorial, help and settings. The screen keeps no state of its own and passes
 * every action to the caller's callbacks. The system back gesture and the top button both call the
 * same onBack.
 */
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
    // While this screen is composed, the system back press goes to onBack rather than to handlers
    // registered earlier.
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The labels and cards are fixed composable lambdas, so between calls only the click
        // callbacks differ.
        item { Button(onClick = onBack, content = ComposableSingletonsAboutScreen.backLabel) }
        item(content = ComposableSingletonsAboutScreen.productInfoCard)
        item(content = ComposableSingletonsAboutScreen.featuresSection)
        item(content = ComposableSingletonsAboutScreen.privacySection)
        item(content = ComposableSingletonsAboutScreen.limitationCard)
        item {
            FilledTonalButton(onClick = onOpenTutorial, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.fullTutorialLabel)
        }
        item {
            OutlinedButton(onClick = onOpenHelp, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.helpLabel)
        }
        item {
            OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAboutScreen.privacySettingsLabel)
        }
    }
}
