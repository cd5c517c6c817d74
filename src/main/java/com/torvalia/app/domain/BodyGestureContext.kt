/*
 * Workout and screen state flags that decide what a recognized body gesture does.
 */
package com.torvalia.app.domain

data class BodyGestureContext(
    val isRunningCameraCheck: Boolean = false,
    val isPaused: Boolean = false,
    val isLoggingOrResting: Boolean = false,
    val hasPendingSetLog: Boolean = false,
    val hasRestState: Boolean = false,
    val isAssistantLoading: Boolean = false
)
