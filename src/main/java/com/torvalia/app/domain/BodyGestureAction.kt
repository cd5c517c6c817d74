/*
 * Lists six actions a gesture may map to, including an IGNORE entry.
 */
package com.torvalia.app.domain

enum class BodyGestureAction {
    VOICE_INPUT,
    TOGGLE_PAUSE,
    CONFIRM_SET,
    START_NEXT_SET,
    REQUEST_STOP,
    IGNORE
}
