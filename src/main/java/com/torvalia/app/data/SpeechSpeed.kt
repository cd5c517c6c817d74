/*
 * Named speech-rate presets; each holds a float multiplier, with NORMAL at 1.0.
 */
package com.torvalia.app.data

enum class SpeechSpeed(val multiplier: Float) {
    SLOW(0.82f),
    NORMAL(1.0f),
    FAST(1.16f)
}
