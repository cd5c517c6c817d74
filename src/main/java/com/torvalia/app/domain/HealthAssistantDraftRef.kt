/*
 * Pairs a draft with a non-blank id that dialogue state lists refer to.
 */
package com.torvalia.app.domain

import java.util.UUID

data class HealthAssistantDraftRef(
    val id: String = UUID.randomUUID().toString(),
    val draft: HealthEventDraft,
) {
    init {
        require(id.isNotBlank())
    }
}
