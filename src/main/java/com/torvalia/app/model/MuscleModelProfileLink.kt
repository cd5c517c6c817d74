/*
 * Links a model muscle entry to one profile id, tagged by kind.
 */
package com.torvalia.app.model

data class MuscleModelProfileLink(
    val profileId: String,
    val kind: MuscleModelLinkKind,
)
