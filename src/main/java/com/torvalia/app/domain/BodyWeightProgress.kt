/*
 * Latest weigh-in with the prior one and a kilogram change, either possibly null.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BodyWeightEntry

data class BodyWeightProgress(
    val latest: BodyWeightEntry,
    val previous: BodyWeightEntry?,
    val changeKgFromPrevious: Double?
)
