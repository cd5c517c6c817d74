/*
 * Lists startup plan offers; the empty default means nothing is shown.
 */
package com.torvalia.app.domain

data class StartupPlanOfferDecision(
    val offers: List<StartupPlanOffer> = emptyList(),
) {
    val shouldShow: Boolean
        get() = offers.isNotEmpty()
}
