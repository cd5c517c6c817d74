package com.torvalia.app.ui

import androidx.compose.ui.graphics.Color

object TorvaLiaColors {
    val Ink = Color(0xFF1B1F1E)
    val Muted = Color(0xFF5F6866)
    val Risk = Color(0xFFB3261E)
}
