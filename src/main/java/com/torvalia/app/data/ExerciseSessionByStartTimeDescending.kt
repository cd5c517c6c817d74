/*
 * Orders exercise sessions by start time, newest first; end time is ignored, so sessions starting
 * at the same instant compare equal.
 */
package com.torvalia.app.data

import androidx.health.connect.client.records.ExerciseSessionRecord
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ExerciseSessionByStartTimeDescending : Comparator<ExerciseSessionRecord> {
    override fun compare(
        first: ExerciseSessionRecord,
        second: ExerciseSessionRecord
    ): Int = compareValues(second.startTime, first.startTime)
}
