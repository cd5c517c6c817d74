/*
 * Turns free Persian or English text into a HealthMeasurementDraft. Digits are first mapped to
 * ASCII, then each pattern takes only its first match for blood pressure, glucose, pulse and
 * weight; a reading that is not found becomes an empty string. The glucose context comes from
 * keywords anywhere in the text. The measurement time comes from the first clock time that does
 * not overlap a glucose or weight number, and is otherwise nowEpochMs.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthGlucoseContext
import com.torvalia.app.model.HealthMeasurementDraft
import com.torvalia.app.model.HealthMeasurementSource
import java.util.Calendar

object HealthMeasurementTextParser {
    /**
     * A keyword, then up to 24 non-digit characters, then two 1–3 digit numbers joined by a
     * Persian word, slash, hyphen or "to".
     */
    private val PRESSURE_PATTERN = Regex(
        """(?:فشار(?:م|مون|خون)?|blood\s*pressure)[^0-9]{0,24}(\d{1,3})\s*(?:روی|/|-|\bto\b)\s*(\d{1,3})""",
        RegexOption.IGNORE_CASE,
    )
    private val GLUCOSE_PATTERN = Regex(
        """(?:قند(?:\s*خون)?|glucose)[^0-9]{0,24}(\d+(?:[.,]\d+)?)""",
        RegexOption.IGNORE_CASE,
    )
    private val PULSE_PATTERN = Regex(
        """(?:نبض|ضربان|pulse)[^0-9]{0,16}(\d{1,3})""",
        RegexOption.IGNORE_CASE,
    )
    private val WEIGHT_PATTERN = Regex(
        """(?:وزن|weight)[^0-9]{0,16}(\d+(?:[.,]\d+)?)""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * The dot separator lets a decimal such as "5.30" also look like a clock time, which parseTime
     * excludes.
     */
    private val TIME_PATTERN = Regex("""(?:ساعت\s*)?(\d{1,2})\s*[:٫.]\s*(\d{2})""")

    fun parse(text: String, nowEpochMs: Long = System.currentTimeMillis()): HealthMeasurementDraft {
        // Matching runs on ASCII digits, because \d and [^0-9] see only ASCII unless the Unicode
        // flag is set; sourceText keeps the original text, trimmed.
        val normalized = text.normalizeHealthDigits()
        val pressure = PRESSURE_PATTERN.find(normalized)
        val glucose = GLUCOSE_PATTERN.find(normalized)
        val pulse = PULSE_PATTERN.find(normalized)?.groupValues?.getOrNull(1)
        val weight = WEIGHT_PATTERN.find(normalized)?.groupValues?.getOrNull(1)
        val observedAtEpochMs = parseTime(normalized, nowEpochMs)
        return HealthMeasurementDraft(
            sourceText = text.trim(),
            systolicMmhg = pressure?.groupValues?.getOrNull(1)?.normalizePressureComponent().orEmpty(),
            diastolicMmhg = pressure?.groupValues?.getOrNull(2)?.normalizePressureComponent()
                .orEmpty(),
            pulseBpm = pulse.orEmpty(),
            glucoseValue = glucose?.groupValues?.getOrNull(1).orEmpty(),
            glucoseContext = when {
                // The first keyword that matches wins, so text with both fasting and after-meal
                // keywords is FASTING; the context is set even when no glucose value was found.
                normalized.contains("ناشتا") || normalized.contains("fasting", ignoreCase = true) -> {
                    HealthGlucoseContext.FASTING
                }

                normalized.contains("قبل غذا") || normalized.contains("قبل از غذا") ||
                    normalized.contains("before meal", ignoreCase = true) -> {
                    HealthGlucoseContext.BEFORE_MEAL
                }

                normalized.contains("بعد غذا") || normalized.contains("بعد از غذا") ||
                    normalized.contains("after meal", ignoreCase = true) -> {
                    HealthGlucoseContext.AFTER_MEAL
                }

                normalized.contains("تصادفی") || normalized.contains("random", ignoreCase = true) -> {
                    HealthGlucoseContext.RANDOM
                }

                else -> HealthGlucoseContext.UNKNOWN
            },
            weightKg = weight.orEmpty(),
            measuredAtEpochMs = observedAtEpochMs,
            source = HealthMeasurementSource.TEXT,
        )
    }

    // Short readings such as "12/8" are scaled up to mmHg; other numbers are re-rendered without leading zeros.
    private fun String.normalizePressureComponent(): String =
        toIntOrNull()
            ?.let { if (it in 3..30) it * 10 else it }
            ?.toString()
            ?: this

    /**
     * Applies the first clock time that is not part of a glucose or weight reading to the day of
     * nowEpochMs in the default time zone: "7:30" gives
     * 07:30:00.000 that day.
     */
    private fun parseTime(text: String, nowEpochMs: Long): Long {
        // This collects the number ranges of every glucose and weight match, not just the first,
        // so a time inside any such reading is skipped.
        val readingRanges = (GLUCOSE_PATTERN.findAll(text) + WEIGHT_PATTERN.findAll(text))
            .mapNotNull { it.groups[1]?.range }
            .toList()
        // Ranges are inclusive, and any shared character counts as an overlap.
        val match = TIME_PATTERN.findAll(text).firstOrNull { time ->
            readingRanges.none { it.first <= time.range.last && time.range.first <= it.last }
        } ?: return nowEpochMs
        val hour = match.groupValues[1].toIntOrNull() ?: return nowEpochMs
        val minute = match.groupValues[2].toIntOrNull() ?: return nowEpochMs
        // An invalid first candidate such as "25:10" returns nowEpochMs instead of trying a later
        // time.
        if (hour !in 0..23 || minute !in 0..59) return nowEpochMs
        // The default time zone is used and the date stays that of nowEpochMs, so a time later
        // than now gives a timestamp later the same day.
        return Calendar.getInstance().apply {
            timeInMillis = nowEpochMs
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    // Maps Persian and Arabic-Indic digits to ASCII digits.
    private fun String.normalizeHealthDigits(): String =
        map { character ->
            when (character.code) {
                in 0x06F0..0x06F9 -> character.code - 0x06F0 + '0'.code
                in 0x0660..0x0669 -> character.code - 0x0660 + '0'.code
                else -> character.code
            }
        }
            .map { it.toChar() }
            .joinToString(separator = "")
}
