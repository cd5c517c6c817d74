/*
 * Orders demo progress photos by import time, descending, so the most recent import sorts first.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

private class DemoProgressPhotoNewestFirstComparator : Comparator<ProgressPhoto> {
    override fun compare(a: ProgressPhoto, b: ProgressPhoto): Int =
        b.importedAtEpochMs.compareTo(a.importedAtEpochMs)
}
