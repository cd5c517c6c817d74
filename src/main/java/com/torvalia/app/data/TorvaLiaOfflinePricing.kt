/*
 * Two offline prices in rials, each zero when not supplied.
 */
package com.torvalia.app.data

data class TorvaLiaOfflinePricing(val dayRials: Long = 0L, val exerciseRials: Long = 0L)
