/*
 * Holds one review's author, rating, title, body, verified flag and two Long timestamps.
 */
package com.torvalia.app.data

data class TorvaLiaCoachReview(
    val id: String,
    val authorId: String,
    val authorName: String,
    val rating: Int,
    val title: String,
    val body: String,
    val verifiedClient: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
