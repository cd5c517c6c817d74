package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage

/**
 * The last first-run step, three pages: the first workout, guidance during a set, and what the
 * smart features cost and keep. The last page goes to Today.
 */
@Composable
fun FirstRunLearnScreen(
    language: AppLanguage,
    onFinish: () -> Unit,
    onBack: () -> Unit
) {
    val copy = FirstRunLearnCopy.forLanguage(language)
    var page by rememberSaveable { mutableIntStateOf(0) }
    val back = { if (page > 0) page -= 1 else onBack() }
    BackHandler(onBack = back)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        OutlinedButton(onClick = back, modifier = Modifier.fillMaxWidth(), content = firstRunBackButtonText)
        when (page) {
            0 -> {
                Text(copy.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Text(copy.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                LearnCard(copy.howTitle, listOf(copy.howBody, copy.stepOne, copy.stepTwo, copy.stepThree))
            }
            1 -> LearnCard(copy.gestureTitle, listOf(copy.later))
            else -> LearnCard(copy.privacyTitle, listOf(copy.privacyBody))
        }
        if (page < LEARN_PAGE_COUNT - 1) {
            Button(onClick = { page += 1 }, modifier = Modifier.fillMaxWidth()) {
                Text(welcomeText(language, "بعدی", "Next", "Weiter", "التالي"), fontWeight = FontWeight.Bold)
            }
        } else {
            Button(onClick = onFinish, modifier = Modifier.fillMaxWidth()) {
                Text(copy.done, fontWeight = FontWeight.Bold)
            }
        }
    }
}

private const val LEARN_PAGE_COUNT = 3

@Composable
private fun LearnCard(title: String, lines: List<String>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Black)
            lines.forEach { Text(it) }
        }
    }
}
