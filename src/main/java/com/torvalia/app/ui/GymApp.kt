package com.torvalia.app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.torvalia.app.data.AppThemeMode
import com.torvalia.app.data.AppUpdatePrompt

/**
 * The app's root: the view model's state, in the theme and layout direction that the settings
 * choose, with the bottom navigation on the primary screens and the update offers that
 * MainActivity passes. Screens that have no composable yet show nothing; the screen issues add
 * them here.
 */
@Composable
fun GymApp(
    viewModel: GymViewModel,
    updateOffer: AppUpdatePrompt?,
    showAutoUpdateOffer: Boolean,
    onInstallUpdate: () -> Unit,
    onDismissUpdate: () -> Unit,
    onEnableAutoUpdate: () -> Unit,
    onDismissAutoUpdate: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val settings = state.settings
    val dark = when (settings.themeMode) {
        AppThemeMode.DARK -> true
        AppThemeMode.LIGHT -> false
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val colors = if (dark) darkColorScheme() else lightColorScheme()
    val direction = if (settings.language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    MaterialTheme(colorScheme = colors) {
        CompositionLocalProvider(LocalLayoutDirection provides direction) {
            Scaffold(
                bottomBar = {
                    if (state.screen in primaryAppScreens) {
                        TorvaLiaPrimaryNavigation(state.screen, settings.language, viewModel::openPrimaryScreen)
                    }
                },
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding))
            }
            if (updateOffer != null) {
                AlertDialog(
                    onDismissRequest = onDismissUpdate,
                    title = { Text("نسخهٔ تازه") },
                    text = { Text("نسخهٔ ${updateOffer.targetVersionCode} آماده است.") },
                    confirmButton = { TextButton(onClick = onInstallUpdate) { Text("به‌روزرسانی") } },
                    dismissButton = { TextButton(onClick = onDismissUpdate) { Text("بعداً") } },
                )
            } else if (showAutoUpdateOffer) {
                AlertDialog(
                    onDismissRequest = onDismissAutoUpdate,
                    title = { Text("به‌روزرسانی خودکار") },
                    text = { Text("به‌روزرسانی خودکار را روشن کنید؟") },
                    confirmButton = { TextButton(onClick = onEnableAutoUpdate) { Text("روشن کردن") } },
                    dismissButton = { TextButton(onClick = onDismissAutoUpdate) { Text("بعداً") } },
                )
            }
        }
    }
}
