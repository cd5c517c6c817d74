package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HelpScreen(
    onBack: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenTutorial: () -> Unit,
    onOpenStartGuide: () -> Unit,
    onOpenAbout: () -> Unit,
    articles: List<HelpArticle> = emptyList(),
) {
    BackHandler(onBack = onBack)
    var query by remember { mutableStateOf("") }
    val shown = articles.filter {
        query.isBlank() || listOf(it.category, it.question, it.answer).any { text -> text.contains(query.trim(), ignoreCase = true) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsHelpScreenKt.backLabel) }
        item(content = ComposableSingletonsHelpScreenKt.supportNoticeCard)
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletonsHelpScreenKt.helpSearchLabel,
                placeholder = ComposableSingletonsHelpScreenKt.helpSearchPlaceholder,
                singleLine = true,
            )
        }
        items(shown, key = { it.id }) { AboutSection(it.question, it.answer) }
        if (query.isNotBlank() && shown.isEmpty()) item(content = ComposableSingletonsHelpScreenKt.noResultsText)
        item {
            FilledTonalButton(onClick = onOpenStartGuide, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.startGuideLabel)
        }
        item {
            OutlinedButton(onClick = onOpenTutorial, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.fullTutorialLabel)
        }
        item {
            OutlinedButton(onClick = onOpenAbout, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.aboutAppLabel)
        }
        item {
            OutlinedButton(onClick = onOpenAccount, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.myAccountLabel)
        }
        item {
            OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.openSettingsLabel)
        }
    }
}
