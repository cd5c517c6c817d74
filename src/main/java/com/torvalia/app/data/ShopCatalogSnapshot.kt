/*
 * Holds cached billing, the public coach list and coach details, with optional sync times; every
 * field defaults to empty.
 */
package com.torvalia.app.data

data class ShopCatalogSnapshot(
    val billing: TorvaLiaBilling? = null,
    val billingSyncedAt: Long? = null,
    val coaches: List<TorvaLiaPublicCoach> = emptyList(),
    val coachesSyncedAt: Long? = null,
    val coachDetails: Map<String, TorvaLiaCoachPublicDetail> = emptyMap(),
)
