/*
 * Groups one owner's health events, and its constructor rejects blank owners, other schema
 * versions, events with another owner and duplicate event ids.
 */
package com.torvalia.app.data

import com.torvalia.app.model.HealthEventEnvelope

data class HealthEventDocument(
    val ownerId: String,
    val events: List<HealthEventEnvelope>,
    val schemaVersion: Int = 1
) {
    init {
        require(ownerId.isNotBlank())
        require(schemaVersion == 1)
        events.forEach { event -> require(event.ownerId == ownerId) }
        require(events.map { it.id }.distinct().size == events.size)
    }
}
