/*
 * Entitlement feature flags, all false by default, with the model tier defaulting to "none".
 */
package com.torvalia.app.data

data class TorvaLiaEntitlementFeatures(
    val adsEnabled: Boolean = false,
    val aiText: Boolean = false,
    val aiImages: Boolean = false,
    val aiVideo: Boolean = false,
    val modelTier: String = "none",
)
