/*
 * Turns an AI text response into a PhotoTrainingCheck and normalises whatever it contains into a
 * fixed shape. Regions are matched by id to six known body areas and always returned in that
 * order, with a neutral placeholder for any area that is missing. Up to five practice items are
 * kept, and an item is dropped if a required text is absent or its parsing throws. Shared fields
 * come from lenientAiStructuredResult, and fallbackPhotoTrainingCheck builds the same shape with
 * no response at all.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.PhotoBodyRegionScore
import com.torvalia.app.domain.PhotoPracticeRoutineItem
import com.torvalia.app.domain.PhotoTrainingCheck
import org.json.JSONObject
import kotlin.math.abs

/**
 * The order here fixes the order of regions in every result.
 */
private val PHOTO_REGION_IDS = listOf(
    "head_neck", "shoulders_upper_back", "torso_core", "hips", "knees_legs", "ankles_feet"
)

private const val DEFAULT_PHOTO_DISCLAIMER =
    "عکس نمی‌تواند تشخیص بدهد، خطر آسیب را ارزیابی کند یا ترکیب بدن را اندازه بگیرد. اگر درد یا نگرانی دارید، تمرین را متوقف کنید و از متخصص واجد شرایط کمک بگیرید."

internal fun String.toPhotoTrainingCheck(): PhotoTrainingCheck {
    val root = parseAiResponseObject(this)
    val common = lenientAiStructuredResult(root)
    val rawRegions = root.aiArray("regions")?.let { array ->
        buildMap {
            // Only the first six entries are looked at; a repeated id keeps the later entry, and
            // ids outside the list are ignored below.
            repeat(minOf(array.length(), PHOTO_REGION_IDS.size)) { index ->
                array.optJSONObject(index)?.let { item ->
                    aiText(item, "id", maxCharacters = 40)?.let { put(it, item) }
                }
            }
        }
    }.orEmpty()
    val regions = PHOTO_REGION_IDS.map { id ->
        rawRegions[id]?.toPhotoRegion(id) ?: unclearPhotoRegion(id)
    }
    val practice = root.aiArray("practiceRoutine", "practice_routine")
        ?.let { array ->
            buildList {
                // runCatching limits a failing item to its own loss, so one bad entry does not
                // discard the whole routine.
                repeat(minOf(array.length(), 5)) { index ->
                    runCatching { array.optJSONObject(index)?.toPhotoPracticeItemOrNull() }
                        .getOrNull()
                        ?.let(::add)
                }
            }
        }
        .orEmpty()
    return PhotoTrainingCheck(
        summary = common.summary,
        regions = regions,
        practiceRoutine = practice,
        disclaimer = aiText(root, "disclaimer", maxCharacters = 320)
            ?: DEFAULT_PHOTO_DISCLAIMER,
        nextActions = common.nextActions,
        reason = common.reason,
        warnings = common.warnings,
        exerciseAlternatives = common.exerciseAlternatives,
        confidence = common.confidence
    )
}

/**
 * Example: an alignmentScore of 130.7 truncates to 130 and clamps to 100, while the string "80" is
 * not a Number and gives 50.
 */
private fun JSONObject.toPhotoRegion(expectedId: String): PhotoBodyRegionScore {
    // Only finite numeric scores are accepted; anything else falls back to a neutral 50.
    val score = ((opt("alignmentScore") as? Number)?.toDouble()
        ?.takeIf { abs(it) <= Double.MAX_VALUE }
        ?.toInt() ?: 50).coerceIn(0, 100)
    return PhotoBodyRegionScore(
        id = expectedId,
        title = aiText(this, "title", maxCharacters = 80) ?: "ناحیه قابل بررسی",
        alignmentScore = score,
        observation = aiText(this, "observation", maxCharacters = 240)
            ?: "از این تصویر ارزیابی روشن و قابل اتکایی به دست نیامد.",
        practiceFocus = aiText(this, "practiceFocus", maxCharacters = 180)
            ?: "حرکت را آرام و در دامنه راحت انجام دهید."
    )
}

/**
 * Returns null when title, cue or repsOrDuration is missing; sets of 0 or absent become 1, and 7.9
 * becomes 5.
 */
private fun JSONObject.toPhotoPracticeItemOrNull(): PhotoPracticeRoutineItem? {
    return PhotoPracticeRoutineItem(
        title = aiText(this, "title", maxCharacters = 100) ?: return null,
        cue = aiText(this, "cue", maxCharacters = 180) ?: return null,
        sets = ((opt("sets") as? Number)?.toDouble()
            ?.takeIf { abs(it) <= Double.MAX_VALUE }
            ?.toInt() ?: 1).coerceIn(1, 5),
        repsOrDuration = aiText(this, "repsOrDuration", "reps_or_duration", maxCharacters = 60)
            ?: return null
    )
}

private fun unclearPhotoRegion(id: String): PhotoBodyRegionScore = PhotoBodyRegionScore(
    id = id,
    title = "ناحیه قابل بررسی",
    alignmentScore = 50,
    observation = "این ناحیه در پاسخ فعلی قابل ارزیابی روشن نیست.",
    practiceFocus = "حرکت را آرام و در دامنه راحت انجام دهید."
)

/**
 * Six placeholder regions, an empty routine, the default disclaimer and one fixed warning; the
 * remaining fields take the constructor defaults.
 */
internal fun fallbackPhotoTrainingCheck() = PhotoTrainingCheck(
    summary = "اطلاعات تصویری کافی برای مشاهده دقیق در دسترس نیست.",
    regions = PHOTO_REGION_IDS.map(::unclearPhotoRegion),
    practiceRoutine = emptyList(),
    disclaimer = DEFAULT_PHOTO_DISCLAIMER,
    warnings = listOf("هیچ تشخیص پزشکی یا مجوز ایمنی از تصویر داده نمی‌شود.")
)
