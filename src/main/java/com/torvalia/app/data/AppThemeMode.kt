package com.torvalia.app.data

enum class AppThemeMode(val previewSymbol: String) {
    SYSTEM("◐"),
    LIGHT("☀"),
    DARK("☾")
}
