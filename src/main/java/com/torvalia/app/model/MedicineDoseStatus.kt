/*
 * Outcome held in a MedicineDoseEvent's status field.
 */
package com.torvalia.app.model

enum class MedicineDoseStatus {
    TAKEN,
    SKIPPED,
}
