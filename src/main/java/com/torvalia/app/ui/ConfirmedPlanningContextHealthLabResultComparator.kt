/*
 * Orders health lab results newest first by test time, passing b's timestamp as the first compared
 * value.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.HealthLabResult
import java.util.Comparator

private class ConfirmedPlanningContextHealthLabResultComparator : Comparator<HealthLabResult> { override fun compare(a: HealthLabResult, b: HealthLabResult): Int = compareValues(b.testedAtEpochMs, a.testedAtEpochMs) }
