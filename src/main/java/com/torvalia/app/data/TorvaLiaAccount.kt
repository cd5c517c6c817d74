/*
 * Immutable account record whose defaults describe an active athlete with no coach code,
 * commission rate or coach links, zero credit in rials and default entitlement features.
 */
package com.torvalia.app.data

data class TorvaLiaAccount(
    val id: String,
    val phone: String,
    val displayName: String,
    val createdAt: Long,
    val accountStatus: String = "active",
    val role: String = "athlete",
    val coachCode: String? = null,
    val commissionRatePercent: Double? = null,
    val introducedByCoachId: String? = null,
    val coachIds: List<String> = emptyList(),
    val creditBalanceRials: Long = 0L,
    val features: TorvaLiaEntitlementFeatures = TorvaLiaEntitlementFeatures(),
)
