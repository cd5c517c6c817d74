/*
 * Bundles dashboard totals and timeline events into one immutable value.
 */
package com.torvalia.app.domain

data class ProgressDashboardSnapshot(
    val totals: ProgressDashboardTotals,
    val timeline: List<ProgressTimelineEvent>,
)
