package com.torvalia.app.ui

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.ui.Modifier

/**
 * Gives a control at least the token touch-target height.
 */
val Modifier.torvaLiaTouchTarget: Modifier
    get() = defaultMinSize(minHeight = TorvaLiaTokens.touchTarget)
