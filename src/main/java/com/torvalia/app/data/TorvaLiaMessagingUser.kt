/*
 * A messaging user whose follower and following counts default to zero and followedByMe to false.
 */
package com.torvalia.app.data

data class TorvaLiaMessagingUser(
    val id: String,
    val displayName: String,
    val role: String,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val followedByMe: Boolean = false,
)
