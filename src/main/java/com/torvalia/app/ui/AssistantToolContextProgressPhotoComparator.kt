/*
 * Orders progress photos by import time, newest first, by passing b's timestamp as the first
 * argument.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto
import java.util.Comparator

private class AssistantToolContextProgressPhotoComparator : Comparator<ProgressPhoto> { override fun compare(a: ProgressPhoto, b: ProgressPhoto): Int = compareValues(b.importedAtEpochMs, a.importedAtEpochMs) }
