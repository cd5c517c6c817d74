/*
 * Wraps one progress photo as a progress event value.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ProgressPhoto

data class ProgressPhotoEvent(
    val photo: ProgressPhoto,
)
