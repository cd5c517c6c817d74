/*
 * Lists the six categories a progress timeline entry can be labelled with.
 */
package com.torvalia.app.domain

enum class ProgressTimelineKind {
    WORKOUT,
    PERSONAL_RECORD,
    BODY_WEIGHT,
    MEASUREMENTS,
    PHOTO,
    WEEKLY_CONSISTENCY,
}
