/*
 * Holds one direct thread's id, nullable partner and last message, and two timestamps.
 */
package com.torvalia.app.data

data class TorvaLiaDirectThread(
    val id: String,
    val partner: TorvaLiaMessagingUser?,
    val lastMessage: TorvaLiaMessage?,
    val createdAt: Long,
    val updatedAt: Long,
)
