/*
 * One room member's user id, status, timestamps and user details, which may be null.
 */
package com.torvalia.app.data

data class TorvaLiaRoomMember(
    val userId: String,
    val status: String,
    val user: TorvaLiaMessagingUser?,
    val createdAt: Long,
    val updatedAt: Long,
)
