package com.torvalia.app.domain

/**
 * The two startup plan offers, shown in this order.
 */
enum class PlanOfferKind {
    WORKOUT,
    FOOD,
}
