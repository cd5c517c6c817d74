package com.torvalia.app.data

data class AppUpdatePrompt(
    val targetVersionCode: Long,
)
