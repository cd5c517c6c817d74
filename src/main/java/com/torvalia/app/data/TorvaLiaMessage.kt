/*
 * One message with its id, sender id, nullable sender, body and creation timestamp.
 */
package com.torvalia.app.data

data class TorvaLiaMessage(
    val id: String,
    val senderId: String,
    val sender: TorvaLiaMessagingUser?,
    val body: String,
    val createdAt: Long,
)
