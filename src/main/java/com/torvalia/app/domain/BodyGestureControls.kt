/*
 * Maps a recognized gesture and the current session flags to the action it triggers, returning
 * IGNORE wherever the gesture would clash with the current state, such as a running camera check.
 */
package com.torvalia.app.domain

fun BodyGesture.actionFor(context: BodyGestureContext): BodyGestureAction {
    return when (this) {
        BodyGesture.LEFT_ARM_NEAR_HEAD -> {
            if (
                context.isRunningCameraCheck ||
                context.isPaused ||
                context.isLoggingOrResting ||
                context.isAssistantLoading
            ) {
                BodyGestureAction.IGNORE
            } else {
                BodyGestureAction.VOICE_INPUT
            }
        }

        BodyGesture.HANDS_ON_HIPS -> {
            if (context.isRunningCameraCheck || context.isLoggingOrResting) {
                BodyGestureAction.IGNORE
            } else {
                BodyGestureAction.TOGGLE_PAUSE
            }
        }

        BodyGesture.ARMS_CROSSED -> {
            // Branches are tried in order, so a pending set log beats rest and pause: crossed arms
            // while paused with a pending log confirms the set instead of resuming.
            when {
                context.isRunningCameraCheck -> BodyGestureAction.IGNORE
                context.hasPendingSetLog -> BodyGestureAction.CONFIRM_SET
                context.hasRestState -> BodyGestureAction.START_NEXT_SET
                context.isPaused -> BodyGestureAction.TOGGLE_PAUSE
                else -> BodyGestureAction.REQUEST_STOP
            }
        }
    }
}
