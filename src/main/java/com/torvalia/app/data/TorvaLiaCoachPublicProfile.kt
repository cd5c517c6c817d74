/*
 * Holds a coach's public profile text, lists, availability flags and acceptance flag as plain
 * immutable values.
 */
package com.torvalia.app.data

/**
 * Generated equality, hashing and copy cover all thirteen constructor properties.
 */
data class TorvaLiaCoachPublicProfile(
    val headline: String,
    val bio: String,
    val specialties: List<String>,
    val experienceYears: Int,
    val city: String,
    val languages: List<String>,
    val credentials: List<String>,
    val education: String,
    val approach: String,
    val onlineAvailable: Boolean,
    val inPersonAvailable: Boolean,
    val monthlyPriceToman: Long,
    val acceptingClients: Boolean,
)
