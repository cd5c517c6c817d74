/*
 * Lists the three possible responses to a plan offer.
 */
package com.torvalia.app.domain

enum class PlanOfferAction {
    DO_IT,
    REMIND_LATER,
    DISMISS_FOREVER,
}
