/*
 * Orders progress photos newest first by comparing import timestamps right to left, so a photo at
 * 200 ms sorts before one at 100 ms.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

import kotlin.comparisons.compareValues

internal class ProgressPhotoNewestFirst : Comparator<ProgressPhoto> {
    override fun compare(left: ProgressPhoto, right: ProgressPhoto): Int {
        return compareValues(right.importedAtEpochMs, left.importedAtEpochMs)
    }
}
