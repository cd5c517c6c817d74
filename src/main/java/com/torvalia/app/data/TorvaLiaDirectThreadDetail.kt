/*
 * Pairs a direct thread with a nullable partner and its message list.
 */
package com.torvalia.app.data

data class TorvaLiaDirectThreadDetail(
    val thread: TorvaLiaDirectThread,
    val partner: TorvaLiaMessagingUser?,
    val messages: List<TorvaLiaMessage>,
)
