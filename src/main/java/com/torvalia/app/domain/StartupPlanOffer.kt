/*
 * Pairs an offer kind with its state from the data layer.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.PlanOfferState

data class StartupPlanOffer(
    val kind: PlanOfferKind,
    val state: PlanOfferState,
)
