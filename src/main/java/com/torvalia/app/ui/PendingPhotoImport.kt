/*
 * Pairs a photo angle with an optional note, which may be null.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhotoAngle

private data class PendingPhotoImport(val angle: ProgressPhotoAngle, val note: String?)
