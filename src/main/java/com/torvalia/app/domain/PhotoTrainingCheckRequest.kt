/*
 * Holds the cap on images for a single photo check.
 */
package com.torvalia.app.domain

object PhotoTrainingCheckRequest {
    const val MAX_IMAGES = 3
}
