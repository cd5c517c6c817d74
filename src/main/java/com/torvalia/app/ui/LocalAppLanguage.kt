package com.torvalia.app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.torvalia.app.data.AppLanguage

/**
 * The language screens read during composition; Persian, as in AppSettings, until one is provided.
 */
val LocalAppLanguage = staticCompositionLocalOf { AppLanguage.PERSIAN }
