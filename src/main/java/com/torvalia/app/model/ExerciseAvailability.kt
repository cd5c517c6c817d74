/*
 * Says whether an exercise supports live rep counting or only manual logging.
 */
package com.torvalia.app.model

enum class ExerciseAvailability(val label: String) {
    LIVE_COUNTING("شمارش زنده"),
    MANUAL_LOGGING("ثبت دستی")
}
