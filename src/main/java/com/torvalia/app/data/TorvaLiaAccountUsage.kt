/*
 * Holds used, limit and remaining counts as three separate integers.
 */
package com.torvalia.app.data

data class TorvaLiaAccountUsage(
    val used: Int,
    val limit: Int,
    val remaining: Int
)
