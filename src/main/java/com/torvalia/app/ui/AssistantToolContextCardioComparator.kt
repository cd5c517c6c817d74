/*
 * Orders cardio entries newest first by comparing b's logged time before a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.CardioEntry
import java.util.Comparator

private class AssistantToolContextCardioComparator : Comparator<CardioEntry> { override fun compare(a: CardioEntry, b: CardioEntry): Int = compareValues(b.loggedAtEpochMs, a.loggedAtEpochMs) }
