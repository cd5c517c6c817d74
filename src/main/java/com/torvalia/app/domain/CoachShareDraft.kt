/*
 * Bundles the text and progress photos of a draft to share with a coach.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ProgressPhoto

data class CoachShareDraft(val text: String, val photos: List<ProgressPhoto>)
