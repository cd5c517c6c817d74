package com.torvalia.app.data

enum class AppTextScale(val multiplier: Float) {
    NORMAL(1f),
    LARGE(1.12f),
    EXTRA_LARGE(1.24f)
}
