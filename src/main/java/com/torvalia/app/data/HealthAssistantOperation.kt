/*
 * Lists the seven kinds of health assistant operation, from reading to advising.
 */
package com.torvalia.app.data

enum class HealthAssistantOperation {
    READ,
    CALCULATE,
    PROPOSE_RECORD,
    CONFIRM_RECORD,
    CORRECT_RECORD,
    DELETE_RECORD,
    ADVISE
}
