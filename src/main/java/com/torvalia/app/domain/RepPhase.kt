/*
 * Names four phases a repetition can be in, including UNKNOWN.
 */
package com.torvalia.app.domain

enum class RepPhase {
    SEEKING_START,
    READY,
    ENDPOINT,
    UNKNOWN,
}
