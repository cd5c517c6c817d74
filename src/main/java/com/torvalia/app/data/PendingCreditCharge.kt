/*
 * Holds one pending rial credit charge, with a random UUID as its default id.
 */
package com.torvalia.app.data

import java.util.UUID

data class PendingCreditCharge(
    val id: String = UUID.randomUUID().toString(),
    val kind: String,
    val createdAt: Long,
    val amountRials: Long,
)
