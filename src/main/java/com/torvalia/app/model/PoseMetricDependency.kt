/*
 * Links a labelled pose metric to the joints it needs and its purpose.
 */
package com.torvalia.app.model

data class PoseMetricDependency(
    val label: String,
    val joints: List<PoseJoint>,
    val purpose: String,
)
