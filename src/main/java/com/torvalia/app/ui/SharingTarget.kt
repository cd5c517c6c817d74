/*
 * Pairs a shareable data reference with its display title and sharing policy.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.ShareableDataRef

internal data class SharingTarget(
    val ref: ShareableDataRef,
    val title: String,
    val policy: SharePolicy
)
