package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.AppLanguage

/**
 * First screen of a fresh install: picks the app language (each tap applies it at once) and
 * continues to the account step.
 */
@Composable
fun WelcomeScreen(
    language: AppLanguage,
    onSelectLanguage: (AppLanguage) -> Unit,
    onContinue: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp, vertical = 34.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            "WellO",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Text(
            welcomeText(language, "زبان برنامه را انتخاب کنید", "Choose the app language", "Wählen Sie die App-Sprache", "اختر لغة التطبيق"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        AppLanguage.entries.forEach { option ->
            // The chosen language is the filled button; English keeps its cached label.
            val label: @Composable RowScope.() -> Unit =
                if (option == AppLanguage.ENGLISH) {
                    `ComposableSingletons$WelcomeScreenKt`.englishLabel
                } else {
                    { Text(option.nativeName(), fontWeight = FontWeight.Bold) }
                }
            val modifier = Modifier.fillMaxWidth().height(54.dp)
            if (option == language) {
                Button(onClick = { onSelectLanguage(option) }, modifier = modifier, content = label)
            } else {
                OutlinedButton(onClick = { onSelectLanguage(option) }, modifier = modifier, content = label)
            }
        }
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth().height(56.dp)) {
            Text(welcomeText(language, "ادامه", "Continue", "Weiter", "متابعة"), fontWeight = FontWeight.Bold)
        }
    }
}

private fun AppLanguage.nativeName(): String = when (this) {
    AppLanguage.PERSIAN -> "فارسی"
    AppLanguage.ENGLISH -> "English"
    AppLanguage.GERMAN -> "Deutsch"
    AppLanguage.ARABIC -> "العربية"
}

/** Picks the text of [language] from the four given in AppLanguage order. */
internal fun welcomeText(language: AppLanguage, persian: String, english: String, german: String, arabic: String): String =
    when (language) {
        AppLanguage.PERSIAN -> persian
        AppLanguage.ENGLISH -> english
        AppLanguage.GERMAN -> german
        AppLanguage.ARABIC -> arabic
    }
