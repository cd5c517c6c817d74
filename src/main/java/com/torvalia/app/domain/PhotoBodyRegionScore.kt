/*
 * Holds one body region's alignment score, observation and practice focus.
 */
package com.torvalia.app.domain

data class PhotoBodyRegionScore(
    val id: String,
    val title: String,
    val alignmentScore: Int,
    val observation: String,
    val practiceFocus: String,
)
