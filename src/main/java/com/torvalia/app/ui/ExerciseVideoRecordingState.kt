/*
 * Phases the recorder reports: STARTING, RECORDING, STOPPING, then IDLE after finalizing.
 */
package com.torvalia.app.ui

enum class ExerciseVideoRecordingState {
    IDLE,
    STARTING,
    RECORDING,
    STOPPING
}
