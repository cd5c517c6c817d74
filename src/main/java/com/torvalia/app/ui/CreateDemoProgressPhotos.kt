/*
 * Builds five demo progress photos through the progress photo store, each with its own angle,
 * swatch color and note, spaced three days apart.
 */
package com.torvalia.app.ui

import android.graphics.Color

import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle

internal fun GymViewModel.createDemoProgressPhotos(
    now: Long,
    dayMs: Long,
): List<ProgressPhoto> {
    val specs = listOf(
        Triple(ProgressPhotoAngle.FRONT, Color.rgb(35, 93, 79), "عکس آزمایشی اول"),
        Triple(ProgressPhotoAngle.SIDE, Color.rgb(77, 117, 189), "عکس آزمایشی دوم"),
        Triple(ProgressPhotoAngle.BACK, Color.rgb(160, 78, 134), "عکس آزمایشی سوم"),
        Triple(ProgressPhotoAngle.FRONT, Color.rgb(185, 118, 52), "عکس آزمایشی چهارم"),
        Triple(ProgressPhotoAngle.SIDE, Color.rgb(66, 126, 132), "عکس آزمایشی پنجم"),
    )
    // The offset is 13 - 3*index days, so the photos land 13, 10, 7, 4 and 1 days before now,
    // oldest first.
    return specs.mapIndexed { index, (angle, color, note) ->
        progressPhotoStore.createDemoPhoto(
            angle = angle,
            importedAtEpochMs = now - dayMs * (13 - index * 3),
            note = note,
            swatchColor = color,
        )
    }
}
