/*
 * Turns coaching cue ids and small counts into short spoken text. shortPersianAudioText checks the
 * exact ids first, then the camera_coach_, form_ and intro_/benefit_ families. It returns the
 * caller's fallback whenever no phrase or title is found. toPersianNumberWords has word forms only
 * for 1 through 30.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.FormRule
import com.torvalia.app.model.ExerciseType
import java.util.Locale

internal fun shortPersianAudioText(id: String, fallback: String): String =
    when {
        id == "stop" -> "توقف"
        id == "enter_frame" -> "وارد کادر"
        id == "camera_ready" -> "آماده باش"
        id == "set_complete" -> "ست کامل"
        id == "log_before_continue" -> "ثبت ست"
        id == "tracking_lost" -> "ردیابی قطع"
        id == "rest_started" -> "استراحت"
        id == "move_controlled" -> "کنترل حرکت"
        id == "next_set_after_rest" -> "ست بعد"
        id == "move_slowly" -> "آرام\u200cتر"
        id == "workout_complete" -> "تمرین کامل"
        // The suffix after camera_coach_ picks the phrase, so camera_coach_ready matches "ready";
        // an unknown suffix returns the fallback.
        id.startsWith("camera_coach_") -> when (id.removePrefix("camera_coach_")) {
            "ready" -> "آماده شروع"
            "hold_still" -> "ثابت بمانید"
            "center_phone" -> "مرکز کادر"
            "adjust_phone_height" -> "تنظیم ارتفاع"
            "turn_to_side" -> "نمای جانبی"
            "enter_frame" -> "وارد کادر"
            "keep_both_wrists_visible" -> "مچ دست داخل کادر"
            "keep_both_ankles_visible" -> "مچ پا داخل کادر"
            "keep_both_feet_visible" -> "پاها داخل کادر"
            "move_farther" -> "دورتر"
            "move_closer" -> "نزدیک\u200cتر"
            else -> fallback
        }
        // The text after form_ is compared with each FormRule name lowercased in the root locale,
        // and the first match's title is used; with no match, or a null title, the fallback is
        // returned.
        id.startsWith("form_") -> FormRule.entries
            .firstOrNull { it.name.lowercase(Locale.ROOT) == id.removePrefix("form_") }
            ?.title ?: fallback
        // substringAfter keeps everything after the first underscore, so intro_a_b passes a_b to
        // ExerciseType.fromId; a null type or title gives the fallback.
        id.startsWith("intro_") || id.startsWith("benefit_") -> ExerciseType.fromId(id.substringAfter('_', ""))?.title ?: fallback
        else -> fallback
    }

/**
 * Only 1 through 30 have word forms; 0, 31 or -2 come back as plain digits through toString.
 */
fun Int.toPersianNumberWords(): String =
    when (this) {
        1 -> "یک"
        2 -> "دو"
        3 -> "سه"
        4 -> "چهار"
        5 -> "پنج"
        6 -> "شش"
        7 -> "هفت"
        8 -> "هشت"
        9 -> "نه"
        10 -> "ده"
        11 -> "یازده"
        12 -> "دوازده"
        13 -> "سیزده"
        14 -> "چهارده"
        15 -> "پانزده"
        16 -> "شانزده"
        17 -> "هفده"
        18 -> "هجده"
        19 -> "نوزده"
        20 -> "بیست"
        21 -> "بیست و یک"
        22 -> "بیست و دو"
        23 -> "بیست و سه"
        24 -> "بیست و چهار"
        25 -> "بیست و پنج"
        26 -> "بیست و شش"
        27 -> "بیست و هفت"
        28 -> "بیست و هشت"
        29 -> "بیست و نه"
        30 -> "سی"
        else -> this.toString()
    }
