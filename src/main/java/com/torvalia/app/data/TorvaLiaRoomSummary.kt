/*
 * Immutable value holding a room's listing fields; the owner may be null, and equality compares
 * every field.
 */
package com.torvalia.app.data

data class TorvaLiaRoomSummary(
    val id: String,
    val name: String,
    val description: String,
    val owner: TorvaLiaMessagingUser?,
    val memberCount: Int,
    val membershipStatus: String,
    val createdAt: Long,
    val updatedAt: Long,
    val canRequest: Boolean,
    val canAcceptInvite: Boolean
)
