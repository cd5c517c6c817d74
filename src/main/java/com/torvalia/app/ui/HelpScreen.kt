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
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsHelpScreenKt.`lambda$-897501409`) }
        item(content = ComposableSingletonsHelpScreenKt.`lambda$-74521896`)
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletonsHelpScreenKt.`lambda$2114824819`,
                placeholder = ComposableSingletonsHelpScreenKt.`lambda$-1521759598`,
                singleLine = true,
            )
        }
        items(shown, key = { it.id }) { AboutSection(it.question, it.answer) }
        if (query.isNotBlank() && shown.isEmpty()) item(content = ComposableSingletonsHelpScreenKt.`lambda$-31448709`)
        item {
            FilledTonalButton(onClick = onOpenStartGuide, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.`lambda$-1920167590`)
        }
        item {
            OutlinedButton(onClick = onOpenTutorial, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.`lambda$1316913982`)
        }
        item {
            OutlinedButton(onClick = onOpenAbout, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.`lambda$1813901557`)
        }
        item {
            OutlinedButton(onClick = onOpenAccount, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.`lambda$1611874179`)
        }
        item {
            OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsHelpScreenKt.`lambda$326416607`)
        }
    }
}
