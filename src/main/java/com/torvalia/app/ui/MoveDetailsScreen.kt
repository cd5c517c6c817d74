/*
 * Shows a single scrolling page for one routine item. MoveDetailsScreen looks up the teaching text
 * and optional pictures for the item's exercise and lists them in a LazyColumn. It plays spoken
 * guidance through a speech controller that it creates when it enters composition and hands to a
 * disposable effect. Text sections are drawn through MoveDetailsSection, and the status text from
 * playback requests appears under the play button.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.model.ExerciseEducationCatalog
import com.torvalia.app.model.RoutineItem

private val moveDetailsBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

private val moveDetailsSourceLabel: @Composable RowScope.() -> Unit = {
    Text("منبع")
}

/**
 * The button text takes its language from LocalAppLanguage at composition time, while the click
 * handler picks the spoken cue from settings.language.
 */
private val moveDetailsPlayGuidanceButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        if (LocalAppLanguage.current == AppLanguage.ENGLISH) {
            "🔊 Play English guidance"
        } else {
            "🔊 پخش راهنمای فارسی"
        }
    )
}

/**
 * One exercise explained: its pictures and their source, the teaching text of
 * ExerciseEducationCatalog, and the spoken guidance in the app's language.
 */
@Composable
fun MoveDetailsScreen(
    item: RoutineItem,
    settings: AppSettings,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // The controller is created on first composition and kept across recompositions. remember has
    // no keys here, so a new context does not replace it.
    val speechController = remember { SettingsSpeechController(context) }
    // SettingsSpeechControllerDisposable supplies the effect's dispose result, which Compose runs
    // when the screen leaves composition or the controller key changes.
    DisposableEffect(speechController) { SettingsSpeechControllerDisposable(speechController) }
    // This is plain remember, not rememberSaveable, so the status text resets to empty after a
    // configuration change. An empty value hides the status line.
    val speechStatus = remember { mutableStateOf("") }
    val exercise = item.exercise
    // Keyed on exercise, so the catalog lookup reruns only for a different exercise. The images
    // lookup on the next line runs again on every recomposition.
    val education = remember(exercise) { ExerciseEducationCatalog.forExercise(exercise) }
    val images = WgerExerciseImageCatalog.forExercise(exercise)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = moveDetailsBackLabel) }
        item {
            Text(item.displayTitle, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
            Text(education.overview, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // When there is no image entry, the pictures and their attribution are left out entirely
        // and the rest of the page stays the same.
        if (images != null) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The first picture is always shown, and the second only when endDrawableRes
                    // is set. Each picture gets weight 1f, so a single picture takes the whole row
                    // and two pictures split it evenly.
                    listOfNotNull(
                        images.firstLabel to images.startDrawableRes,
                        images.endDrawableRes?.let { images.secondLabel to it },
                    ).forEach { (label, drawable) ->
                        Column(modifier = Modifier.weight(1f)) {
                            Image(
                                painter = painterResource(drawable),
                                contentDescription = label,
                                modifier = Modifier.height(160.dp),
                                contentScale = ContentScale.Fit,
                            )
                            Text(label, fontSize = 12.sp)
                        }
                    }
                }
                Row {
                    Text(
                        "${images.sourceName} · ${images.author} · ${images.license}",
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                    // Opens sourceUrl through the platform's URI handler.
                    TextButton(onClick = { uriHandler.openUri(images.sourceUrl) }, content = moveDetailsSourceLabel)
                }
            }
        }
        item {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The coroutine runs in the screen's composition scope, so it is cancelled
                        // when the screen leaves composition. speechStatus is passed in so that
                        // status text can show below the button. Each tap launches a new
                        // coroutine.
                        playInstruction(
                            speechController,
                            CoachSpeechCueLibrary.exerciseInstruction(exercise, settings.language),
                            settings,
                            settings.language,
                            speechStatus,
                        )
                    }
                },
                content = moveDetailsPlayGuidanceButtonLabel,
            )
            if (speechStatus.value.isNotEmpty()) {
                Text(speechStatus.value, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            }
        }
        // Each section prints its title even when its list is empty.
        item { MoveDetailsSection("فواید", education.benefits) }
        item { MoveDetailsSection("مراحل اجرا", education.steps) }
        item { MoveDetailsSection("نکات اجرا", education.cues) }
        item {
            Text("وسیله: ${education.equipment}")
            Text(education.pattern, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

@Composable
private fun MoveDetailsSection(title: String, lines: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, fontWeight = FontWeight.Bold)
        // Each line becomes its own Text with a bullet in front. Lines are never joined, so a line
        // with embedded newlines still gets only one bullet.
        lines.forEach { Text("• $it", lineHeight = 20.sp) }
    }
}
