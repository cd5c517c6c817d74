/*
 * Groups three label strings for a movement gauge, private to this file.
 */
package com.torvalia.app.ui

private data class MovementGaugeLabels(
    val start: String,
    val target: String,
    val returnLabel: String
)
