/*
 * Turns free Persian or English text into health-event drafts by splitting it into clauses at
 * punctuation and running a fixed set of regex detectors over each clause. For every clause the
 * parser builds a normalized copy and a digit-converted copy, classifies the statement kind and
 * subject once, and builds a TemporalContext that resolves dates and clock times. Each detector
 * match goes through draft(), which maps the match back to a character span in the source text.
 * parse() then orders all drafts by span and event type and derives summary warnings. Nothing
 * persists between calls: the patterns are immutable and every output list is local to one call.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.PersianNormalizedText
import com.torvalia.app.data.PersianTextNormalizer
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs

/**
 * Extracts health-event candidates from Persian or English text without writing storage.
 *
 * The parser is clause-local: a family statement, question, plan, or negation affects only the
 * event in that clause. Missing values stay absent; the parser does not substitute defaults.
 */
object HealthEventTextParser {

    /**
     * globalStart is the index in the whole source of the clause's first non-whitespace character,
     * and text is trimmed on both sides. questionMark is true only when the break run that ends
     * the clause contains '?' or '؟'.
     */
    private data class Clause(
        val globalStart: Int,
        val text: String,
        val questionMark: Boolean
    )

    /**
     * Always stored in minutes; durationNear multiplies hour values by 60 before building it.
     */
    private data class Duration(val minutes: Double)

    /**
     * endEpochMs stays null except when a sleep interval replaces the value; recordedAtEpochMs is
     * the parse call's nowEpochMs.
     */
    private data class TemporalValue(
        val startEpochMs: Long?,
        val endEpochMs: Long?,
        val precision: HealthEventTimePrecision,
        val timeZoneId: String,
        val recordedAtEpochMs: Long
    )

    /**
     * start and end are indices into the clause's digit-converted text, with end inclusive. marker
     * is an empty string when the optional marker group did not match.
     */
    data class ClockMatch(
        val start: Int,
        val end: Int,
        val hour: Int,
        val minute: Int,
        val marker: String
    ) {
        /**
         * Clamping is needed because the colon form accepts any two-digit minute: "7:75" would
         * otherwise make LocalTime.of throw.
         */
        fun localTime(): LocalTime = LocalTime.of(hour.coerceIn(0, 23), minute.coerceIn(0, 59))
    }

    /**
     * Built once per clause. Every call to clocks() rescans digitText, so forMatch, clock and
     * sleepInterval all see the same clock list.
     */
    private class TemporalContext(
        private val normalized: String,
        private val digitText: String,
        private val clauseStart: Int,
        private val nowEpochMs: Long,
        private val zoneId: ZoneId
    ) {
        /**
         * Chosen once per clause from keywords in the normalized text. If a clause mentions both
         * yesterday and tomorrow, the yesterday branch is tested first and wins.
         */
        private val dayOffset: Long = when {
            normalized.contains("دیروز") || normalized.contains("yesterday") ||
                normalized.contains("دیشب") || normalized.contains("last night") -> -1L
            normalized.contains("فردا") || normalized.contains("tomorrow") -> 1L
            else -> 0L
        }

        /**
         * The earliest clock in the clause, or null. Sleep drafts use it to decide whether to ask
         * for the time.
         */
        val clock: ClockMatch? = clocks().minByOrNull { it.start }

        /**
         * Uses the clock whose start index is closest to range.first. Since clocks() is sorted, a
         * tie goes to the earlier clock. For example, clocks at 3 and 20 with a match at 15 give
         * distances 12 and 5, so 20 is chosen. Without any clock, only the day is known.
         */
        fun forMatch(range: IntRange): TemporalValue {
            val nearest = clocks().minByOrNull { abs(it.start - range.first) }
            val date = baseDate()
            return if (nearest != null) {
                TemporalValue(
                    startEpochMs = date.atTime(nearest.localTime())
                        .atZone(zoneId).toInstant().toEpochMilli(),
                    endEpochMs = null,
                    precision = HealthEventTimePrecision.MINUTE,
                    timeZoneId = zoneId.id,
                    recordedAtEpochMs = nowEpochMs
                )
            } else {
                TemporalValue(
                    startEpochMs = date.atStartOfDay(zoneId).toInstant().toEpochMilli(),
                    endEpochMs = null,
                    precision = HealthEventTimePrecision.DAY,
                    timeZoneId = zoneId.id,
                    recordedAtEpochMs = nowEpochMs
                )
            }
        }

        /**
         * Requires a "from" word, a "to" word and at least two clocks. The first two clocks by
         * position become start and end, so "از ساعت 11 شب تا 7 صبح" yields 23:00 and then 07:00
         * on the following day.
         */
        fun sleepInterval(): Pair<Long, Long>? {
            // The startsWith check covers a clause that opens with "از", which has no leading
            // space to match " از ".
            if (!normalized.contains(" از ") && !normalized.startsWith("از ") &&
                !normalized.contains(" from ")) return null
            if (!normalized.contains(" تا ") && !normalized.contains(" to ")) return null
            val clocks = clocks()
            if (clocks.size < 2) return null
            val day = baseDate()
            val start = day.atTime(clocks[0].localTime()).atZone(zoneId).toInstant().toEpochMilli()
            // An end time that is not strictly after the start, including an equal time, is placed
            // on the next day.
            val endDate = if (clocks[1].localTime().isAfter(clocks[0].localTime())) day else day.plusDays(1)
            val end = endDate.atTime(clocks[1].localTime()).atZone(zoneId).toInstant().toEpochMilli()
            return start to end
        }

        /**
         * Today's date in zoneId, shifted by the clause's yesterday or tomorrow offset.
         */
        private fun baseDate(): LocalDate =
            Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate().plusDays(dayOffset)

        /**
         * Runs three passes in priority order: colon times, then hour-plus-marker, then
         * "at"/"ساعت" forms. Because '.' is an accepted separator, "7.30" reads as 07:30.
         */
        private fun clocks(): List<ClockMatch> {
            val result = mutableListOf<ClockMatch>()
            CLOCK_COLON.findAll(digitText).forEach { match ->
                result += ClockMatch(
                    start = match.range.first,
                    end = match.range.last,
                    hour = clockHour(match.groupValues[1], match.groupValues[3]),
                    minute = match.groupValues[2].toInt(),
                    marker = match.groupValues[3]
                )
            }
            CLOCK_MARKER.findAll(digitText).forEach { match ->
                if (result.any { it.start == match.range.first }) return@forEach
                result += ClockMatch(
                    start = match.range.first,
                    end = match.range.last,
                    hour = clockHour(match.groupValues[1], match.groupValues[2]),
                    minute = 0,
                    marker = match.groupValues[2]
                )
            }
            CLOCK_WORD.findAll(digitText).forEach { match ->
                if (result.any { it.start <= match.range.last && it.end >= match.range.first }) return@forEach
                result += ClockMatch(
                    start = match.range.first,
                    end = match.range.last,
                    hour = clockHour(match.groupValues[1], match.groupValues[2]),
                    minute = 0,
                    marker = match.groupValues[2]
                )
            }
            // Sorting by position is what lets sleepInterval treat clocks[0] as the start and
            // clocks[1] as the end.
            return result.sortedBy { it.start }
        }

        private fun clockHour(raw: String, marker: String): Int {
            // The regex guarantees digits, so the 0 fallback does not fire in practice. A raw
            // value such as 30 is clamped to 23.
            val hour = raw.toIntOrNull()?.coerceIn(0, 23) ?: 0
            val lower = marker.lowercase()
            return when {
                // Evening, night and noon markers shift hours below 12: "7 pm" becomes 19, while
                // "12 pm" stays 12 and 12 with a night word becomes 0. Morning and am markers leave
                // the hour as written.
                lower in setOf("شب", "night") && hour == 12 -> 0
                lower in setOf("شب", "pm", "night") && hour < 12 -> hour + 12
                lower == "ظهر" && hour < 12 -> hour + 12
                else -> hour
            }
        }
    }

    /**
     * Breaks on Persian comma, semicolons, '!', '?', '؟' and newlines. A comma or period breaks
     * only when a digit is not on both sides of it, so "7.5" stays whole while "120, then" splits.
     * The '+' merges consecutive marks into one break.
     */
    private val CLAUSE_BREAKS = Regex("""(?:[،;؛!?؟\n]|(?<!\p{Nd})[,.]|[,.](?!\p{Nd}))+""")
    /**
     * Runs on digit-converted text, so Persian digits count. Up to 24 non-digit characters may sit
     * between the keyword and the readings. The two 1–3 digit numbers may be joined by '/', '-',
     * "روی" or "to".
     */
    private val BP_PATTERN = Regex(
        """(?:فشار(?:م|مون|\s+خون)?|blood\s+pressure)[^0-9]{0,24}(\d{1,3})\s*(?:/|-|روی|to)\s*(\d{1,3})""",
        RegexOption.IGNORE_CASE
    )
    /**
     * The decimal part may use '.' or ','. parseClause converts a comma to '.'.
     */
    private val GLUCOSE_PATTERN = Regex(
        """(?:قند(?:\s+خون)?|glucose)[^0-9]{0,24}(\d+(?:[.,]\d+)?)""",
        RegexOption.IGNORE_CASE
    )
    private val PULSE_PATTERN = Regex(
        """(?:نبض|ضربان|pulse)[^0-9]{0,16}(\d{1,3})""",
        RegexOption.IGNORE_CASE
    )
    private val WEIGHT_PATTERN = Regex(
        """(?:وزن|weight)[^0-9]{0,16}(\d+(?:[.,]\d+)?)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Each match becomes its own sleep draft.
     */
    private val SLEEP_PATTERN = Regex("""(?:خواب\w*|sleep|slept|asleep)""", RegexOption.IGNORE_CASE)
    /**
     * English words need a word boundary before them; Persian words match anywhere. Group 1 holds
     * the matched word, which feeds activityPriority and activityId.
     */
    private val ACTIVITY_PATTERN = Regex(
        """(تردمیل|دوچرخه(?:\s*سواری)?|دویدن|دویدم|رقص|\b(?:run|ran|running|jog|treadmill|bike|bicycle|cycling|dance))""",
        RegexOption.IGNORE_CASE
    )
    private val MEDICATION_PATTERN = Regex(
        """(?:انسولین|دارو|قرص|تزریق|مصرف|دوز|insulin|medication|medicine|pill|injected|inject|dose|(?:took|take|inject)\s+(?:it|my|the|insulin|medicine|medication|pill|dose))""",
        RegexOption.IGNORE_CASE
    )
    private val MOOD_PATTERN = Regex(
        """(خسته|پرانرژی|استرس|آرام|ناراحت|شاد|خوب|بد|tired|energetic|stressed|calm|sad|happy|good)""",
        RegexOption.IGNORE_CASE
    )
    private val SYMPTOM_PATTERN = Regex(
        """(سردرد|سرگیجه|تهوع|تنگی\s+نفس|درد|ضعف|حالم\s*(?:خوب\s*نیست|بد(?:ه|است)?|ناخوش)|احساس\s*(?:ضعف|ناخوشی|بدی|عجیبی)|headache|dizzy|nausea|shortness\s+of\s+breath|pain|weak(?:ness)?|unwell|sick|not\s+(?:feel(?:s|ing)?\s+)?well|feel(?:s|ing)?\s+(?:strange|wrong|off)|something\s+feels?\s+(?:wrong|strange|off))""",
        RegexOption.IGNORE_CASE
    )
    private val SEVERITY_PATTERN = Regex(
        """(شدید|متوسط|خفیف|severe|moderate|mild)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Matched anywhere in the clause, with no word boundaries.
     */
    private val WATER_PATTERN = Regex(
        """(?:آب|نوشیدم|نوشید|water|hydration|drank)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Group 1 captures the one to five words after the eating word, and they become the food item.
     */
    private val FOOD_PATTERN = Regex(
        """(?:خوردم|خورده\s+ام|\b(?:eat|ate|eaten)|غذا)\s+([\p{L}0-9]+(?:\s+[\p{L}0-9]+){0,4})""",
        RegexOption.IGNORE_CASE
    )
    private val INTENSITY_PATTERN = Regex(
        """(سریع|تند|سخت|شدید|آرام|آهسته|fast|hard|easy|light)""",
        RegexOption.IGNORE_CASE
    )

    /**
     * The shared number vocabulary for durations and amounts. "a" counts as one, as in "a glass".
     */
    private val NUMBER_TOKEN =
        """(?:\d+(?:[.,]\d+)?|نیم|یک|دو|سه|چهار|پنج|شش|هفت|هشت|نه|ده|بیست|سی|half|one|two|three|four|five|six|seven|eight|nine|ten|twenty|thirty|a)"""
    /**
     * Group 1 is the main number and group 2 an optional second number joined by "و"/"and"/"-".
     * Group 3 is the unit and group 4 a trailing "and a half". For example, "one and a half hours"
     * gives 1 + 0.5 hours, which is 90 minutes.
     */
    private val DURATION_PATTERN = Regex(
        """($NUMBER_TOKEN)(?:(?:\s+(?:و|and)\s+(?:a\s+)?|-)(نیم|half|یک|دو|سه|چهار|پنج|شش|هفت|هشت|نه|one|two|three|four|five|six|seven|eight|nine))?(?:\s+(?:an|a))?\s*(ساعت|دقیقه|minute|minutes|hour|hours|min|h)(?:\s+(?:و|and)\s+(?:a\s+)?(نیم|half))?""",
        RegexOption.IGNORE_CASE
    )
    /**
     * The lookbehind stops a match from starting in the middle of a longer number. The unit may be
     * "واحد", "unit(s)" or "u".
     */
    private val DOSE_PATTERN = Regex(
        """(?<!\d)(\d+(?:[.,]\d+)?)\s*(?:واحد|unit(?:s)?|u)\b""",
        RegexOption.IGNORE_CASE
    )

    /**
     * "میلی لیتر" is tried before "لیتر", so a millilitre amount is not read as litres.
     */
    private val AMOUNT_PATTERN = Regex(
        """($NUMBER_TOKEN)\s*(میلی\s*لیتر|ml|لیتر|liter|litre|l|لیوان|glass)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Persian question words count anywhere after a space or at the start. English auxiliaries
     * count only at the start of the clause.
     */
    private val QUESTION_PATTERN = Regex(
        """(?:^|\s)(?:آیا|مگر)\b|^\s*(?:did|do|does|am|is|have|was|were)\b""",
        RegexOption.IGNORE_CASE
    )
    /**
     * This pattern and the four that follow match as plain substrings with no word boundaries.
     * classify tests them in a fixed order.
     */
    private val HYPOTHETICAL_PATTERN = Regex(
        """(?:اگر|شاید|فرض کنیم|if|maybe|suppose)""",
        RegexOption.IGNORE_CASE
    )
    private val CORRECTION_PATTERN = Regex(
        """(?:اصلاح|تغییر بده|عوض کن|درستش کن|change|correct|edit|update)""",
        RegexOption.IGNORE_CASE
    )
    private val PLANNED_PATTERN = Regex(
        """(?:می\s*خواهم|می\s*خوام|قرار است|برنامه دارم|خواهم|will|going to|plan to)""",
        RegexOption.IGNORE_CASE
    )
    private val NEGATION_PATTERN = Regex(
        """(?:نخوردم|نکردم|نمی|ندارم|نبود|بدون|not|never|didn't|did not|don't)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Any one of these phrases marks every draft in the clause as being about another person.
     */
    private val OTHER_PERSON_PATTERN = Regex(
        """(?:پدرم|پدر من|مادرم|مادر من|همسرم|شوهرم|برادرم|برادر من|خواهرم|خواهر من|دوستم|دوست من|همکارم|همکار من|مربی\s*(?:ام|من)?|بچه\s*ام|فرزندم|پسرم|دخترم|my father|my mother|father's|mother's|my wife|my husband|my brother|my sister|my friend|my coach|my client|my child|my son|my daughter|my partner)""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Separators are ':', the Arabic decimal separator and '.'. An optional marker after the
     * minutes shifts the hour through clockHour.
     */
    private val CLOCK_COLON =
        Regex("""(?<!\d)(\d{1,2})\s*[:٫.]\s*(\d{1,2})\s*(شب|صبح|ظهر|am|pm|night|morning)?""", RegexOption.IGNORE_CASE)
    /**
     * The lookbehind stops the minute part of "7:30 pm" from being read again as "30 pm".
     */
    private val CLOCK_MARKER =
        Regex("""(?<![:٫.\d])(\d{1,2})\s*(شب|صبح|ظهر|am|pm|night|morning)""", RegexOption.IGNORE_CASE)
    /**
     * The marker is optional here, so "ساعت 7" alone gives 07:00.
     */
    private val CLOCK_WORD =
        Regex("""(?:ساعت|at|around)\s+(\d{1,2})\s*(شب|صبح|ظهر|am|pm|night|morning)?""", RegexOption.IGNORE_CASE)

    /**
     * nowEpochMs and zoneId fix the reference day and time zone for every draft, so tests can pass
     * fixed values.
     */
    fun parse(
        sourceText: String,
        nowEpochMs: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault()
    ): HealthEventExtraction {
        // The whole-text normalization is only returned with the result; each clause is normalized
        // again on its own in parseClause.
        val original = PersianTextNormalizer.normalizeWithOffsets(sourceText)
        // Blank input returns before any clause work, with an empty draft list.
        if (sourceText.isBlank()) {
            return HealthEventExtraction(sourceText, original.text, original.originalOffsets, emptyList())
        }

        val output = mutableListOf<HealthEventDraft>()
        // Clauses are processed in source order, and each one appends its drafts to the shared
        // output list.
        splitClauses(sourceText).forEach { clause ->
            parseClause(clause, nowEpochMs, zoneId, output)
        }
        // Sorting by span start and then by enum name gives a deterministic order when several
        // drafts begin at the same index.
        val drafts = output.sortedWith(
            compareBy<HealthEventDraft> { it.sourceSpan.start }
                .thenBy { it.eventType.name }
        )
        // Each warning is added at most once, whenever any single draft meets its condition.
        val warnings = mutableListOf<String>()
        if (drafts.any { it.subject == HealthEventSubject.OTHER_PERSON }) {
            warnings += "other_person_not_saved"
        }
        if (drafts.any { it.statementKind != HealthStatementKind.ASSERTION }) {
            warnings += "statement_requires_review"
        }
        if (drafts.any { it.clarifications.isNotEmpty() }) {
            warnings += "incomplete_fields"
        }
        return HealthEventExtraction(
            sourceText = sourceText,
            normalizedText = original.text,
            normalizedToOriginal = original.originalOffsets,
            drafts = drafts,
            warnings = warnings.distinct()
        )
    }

    /**
     * Detectors run in a fixed order. Blood pressure, glucose, pulse, weight, sleep, symptom and
     * food emit one draft per match. Activity, medication, mood and water emit at most one draft
     * each.
     */
    private fun parseClause(
        clause: Clause,
        nowEpochMs: Long,
        zoneId: ZoneId,
        drafts: MutableList<HealthEventDraft>
    ) {
        // originalOffsets maps each normalized index back to an index in clause.text. draft() uses
        // it for matches found in normalized text.
        val normalizedClause = PersianTextNormalizer.normalizeWithOffsets(clause.text)
        val normalized = normalizedClause.text
        if (normalized.isBlank()) return

        // Digit-converted text has the same length as clause.text, so ranges found in it are
        // already clause-relative. The numeric detectors therefore pass them straight to draft()
        // as sourceRange.
        val digitText = normalizeDigits(clause.text)
        // Computed once, so every draft from this clause shares the same statement kind and
        // subject.
        val statement = classify(clause.text, normalized, clause.questionMark)
        val subject = subjectOf(normalized)
        val temporal = TemporalContext(normalized, digitText, clause.globalStart, nowEpochMs, zoneId)

        BP_PATTERN.findAll(digitText).forEach { match ->
            val systolic = match.groupValues[1]
            val diastolic = match.groupValues[2]
            // The scale is flagged when systolic is below 40, or when systolic is 40 or more but
            // diastolic is below 40. "فشارم 12 روی 8" is flagged through its systolic value of 12,
            // while "120/80" is not flagged.
            val warnings = buildList {
                val systolicValue = systolic.toIntOrNull()
                if (systolicValue == null || systolicValue >= 40) {
                    val diastolicValue = diastolic.toIntOrNull()
                    if (diastolicValue != null && diastolicValue < 40) add("ambiguous_blood_pressure_scale")
                } else add("ambiguous_blood_pressure_scale")
            }
            drafts += draft(
                clause = clause,
                normalized = normalizedClause,
                range = match.range,
                eventType = HealthEventType.VITAL_MEASUREMENT,
                fields = listOf(
                    HealthEventField("measurement_type", "blood_pressure"),
                    HealthEventField("systolic", systolic, "mmHg"),
                    HealthEventField("diastolic", diastolic, "mmHg")
                ),
                statement = statement,
                subject = subject,
                temporal = temporal.forMatch(match.range),
                clarifications = warnings,
                sourceRange = match.range
            )
        }

        GLUCOSE_PATTERN.findAll(digitText).forEach { match ->
            val number = match.groupValues[1].replace(',', '.')
            // The unit is looked for in a short window starting at the match. The context word, by
            // contrast, may appear anywhere in the clause.
            val unit = glucoseUnitAround(digitText, match.range)
            val context = glucoseContext(normalized)
            val fields = buildList {
                add(HealthEventField("measurement_type", "blood_glucose"))
                // A missing unit is stored as "unknown" and also raises the glucose_unit
                // clarification.
                add(HealthEventField("glucose", number, unit ?: "unknown"))
                context?.let { add(HealthEventField("glucose_context", it)) }
            }
            drafts += draft(
                clause = clause,
                normalized = normalizedClause,
                range = match.range,
                eventType = HealthEventType.VITAL_MEASUREMENT,
                fields = fields,
                statement = statement,
                subject = subject,
                temporal = temporal.forMatch(match.range),
                clarifications = if (unit == null) listOf("glucose_unit") else emptyList(),
                sourceRange = match.range
            )
        }

        PULSE_PATTERN.findAll(digitText).forEach { match ->
            drafts += draft(
                clause, normalizedClause, match.range, HealthEventType.VITAL_MEASUREMENT,
                listOf(
                    HealthEventField("measurement_type", "pulse"),
                    HealthEventField("pulse", match.groupValues[1], "bpm")
                ),
                statement, subject, temporal.forMatch(match.range), emptyList(), match.range
            )
        }
        // The weight unit is always written as kg, whatever the text says.
        WEIGHT_PATTERN.findAll(digitText).forEach { match ->
            drafts += draft(
                clause, normalizedClause, match.range, HealthEventType.VITAL_MEASUREMENT,
                listOf(
                    HealthEventField("measurement_type", "weight"),
                    HealthEventField("weight", match.groupValues[1].replace(',', '.'), "kg")
                ),
                statement, subject, temporal.forMatch(match.range), emptyList(), match.range
            )
        }

        // Sleep drafts pass no sourceRange, so their span comes from the normalized-to-original
        // offset map.
        SLEEP_PATTERN.findAll(normalized).forEach { match ->
            val duration = durationNear(normalized, match.range)
            val interval = temporal.sleepInterval()
            val fields = listOfNotNull(
                duration?.let { HealthEventField("duration", compact(it.minutes), "min") },
                interval?.let { HealthEventField("interval_known", "true") }
            )
            val warnings = buildList {
                // A duration or an interval satisfies the first check. Only an interval, or some
                // clock in the clause, satisfies the second.
                if (duration == null && interval == null) add("sleep_duration_or_interval")
                if (interval == null && temporal.clock == null) add("sleep_time_not_specified")
            }
            // A from–to interval replaces the single-point time with a start, an end and INTERVAL
            // precision.
            val temporalValue = temporal.forMatch(match.range).let {
                if (interval != null) it.copy(
                    startEpochMs = interval.first,
                    endEpochMs = interval.second,
                    precision = HealthEventTimePrecision.INTERVAL
                ) else it
            }
            drafts += draft(
                clause, normalizedClause, match.range, HealthEventType.SLEEP,
                fields, statement, subject, temporalValue, warnings
            )
        }

        // Keeps the single highest-priority activity word. maxWithOrNull keeps the first of equal
        // elements, so among equal priorities the earliest match wins.
        ACTIVITY_PATTERN.findAll(normalized).maxWithOrNull(
            compareBy<MatchResult> { activityPriority(it.groupValues[1]) }
                .thenBy { durationNear(normalized, it.range) != null }
        )?.let { match ->
            val duration = durationNear(normalized, match.range)
            // The first intensity word anywhere in the clause applies, whatever its distance from
            // the activity word.
            val intensity = INTENSITY_PATTERN.find(normalized)?.groupValues?.getOrNull(1)
            val fields = listOfNotNull(
                HealthEventField("activity", activityId(match.groupValues[1])),
                duration?.let { HealthEventField("duration", compact(it.minutes), "min") },
                intensity?.let { HealthEventField("intensity", intensityId(it)) }
            )
            drafts += draft(
                clause = clause,
                normalized = normalizedClause,
                range = match.range,
                eventType = HealthEventType.CARDIO,
                fields = fields,
                statement = statement,
                subject = subject,
                temporal = temporal.forMatch(match.range),
                clarifications = if (duration == null) listOf("activity_duration") else emptyList()
            )
        }

        MEDICATION_PATTERN.findAll(normalized).firstOrNull()?.let { match ->
            val status = medicationStatus(normalized)
            val medicine = medicineName(normalized, match.range)
            // The first dose match in the clause is used. It is read from the digit-converted text
            // so that Persian digits parse.
            val dose = doseAmount(digitText)
            val fields = listOfNotNull(
                medicine?.let { HealthEventField("medicine_name", it) },
                status?.let { HealthEventField("dose_status", it) },
                dose?.let { HealthEventField("dose_amount", it, "units") }
            )
            val warnings = buildList {
                if (medicine == null) add("medicine_identity")
                if (status == null) add("dose_status")
                // A missing dose is flagged only for insulin.
                if (normalized.contains("انسولین") || normalized.contains("insulin")) {
                    if (dose == null) add("dose_amount_not_provided")
                }
            }
            drafts += draft(
                clause = clause,
                normalized = normalizedClause,
                range = match.range,
                eventType = HealthEventType.MEDICATION,
                fields = fields,
                statement = statement,
                subject = subject,
                temporal = temporal.forMatch(match.range),
                clarifications = warnings
            )
        }

        // Only the first mood word in the clause produces a draft.
        MOOD_PATTERN.findAll(normalized).firstOrNull()?.let { match ->
            drafts += draft(
                clause, normalizedClause, match.range, HealthEventType.MOOD,
                listOf(HealthEventField("mood", moodId(match.groupValues[1]))),
                statement, subject, temporal.forMatch(match.range), emptyList()
            )
        }
        SYMPTOM_PATTERN.findAll(normalized).forEach { match ->
            val severity = SEVERITY_PATTERN.find(normalized)?.groupValues?.getOrNull(1)
            val fields = listOfNotNull(
                HealthEventField("symptom", symptomId(match.groupValues[1])),
                severity?.let { HealthEventField("severity", severityId(it)) }
            )
            drafts += draft(
                clause, normalizedClause, match.range, HealthEventType.SYMPTOM,
                fields, statement, subject, temporal.forMatch(match.range), emptyList()
            )
        }

        WATER_PATTERN.findAll(normalized).firstOrNull()?.let { match ->
            val amount = amountNear(normalized, match.range)
            // When an amount is found, the "item" field is left out. Without an amount, the item
            // is recorded and water_amount is requested.
            val fields = listOfNotNull(
                amount?.let { HealthEventField("amount", it.first, it.second) },
                if (amount == null) HealthEventField("item", "water") else null
            )
            drafts += draft(
                clause = clause,
                normalized = normalizedClause,
                range = match.range,
                eventType = HealthEventType.HYDRATION,
                fields = fields,
                statement = statement,
                subject = subject,
                temporal = temporal.forMatch(match.range),
                clarifications = if (amount == null) listOf("water_amount") else emptyList()
            )
        }

        // Food detection is skipped entirely in any clause with a medication word. So "ate
        // breakfast and took my pill" gives only a medication draft.
        if (!MEDICATION_PATTERN.containsMatchIn(normalized)) {
            FOOD_PATTERN.findAll(normalized).forEach { match ->
                val item = match.groupValues.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() }
                drafts += draft(
                    clause, normalizedClause, match.range, HealthEventType.NUTRITION,
                    listOfNotNull(item?.let { HealthEventField("food_item", it) }),
                    statement, subject, temporal.forMatch(match.range),
                    if (item == null) listOf("food_item") else emptyList()
                )
            }
        }
    }

    /**
     * Turns one detector match into a draft with a span in whole-source coordinates.
     */
    private fun draft(
        clause: Clause,
        normalized: PersianNormalizedText,
        range: IntRange,
        eventType: HealthEventType,
        fields: List<HealthEventField>,
        statement: HealthStatementKind,
        subject: HealthEventSubject,
        temporal: TemporalValue,
        clarifications: List<String>,
        sourceRange: IntRange? = null
    ): HealthEventDraft {
        // With sourceRange, the index is already clause-relative. Otherwise the normalized index
        // is mapped through originalOffsets, falling back to 0 when it is out of bounds. In both
        // cases globalStart shifts the result into source coordinates.
        val start = clause.globalStart + (sourceRange?.first ?: normalized.originalOffsets.getOrElse(range.first) { 0 })
        // The end is exclusive, one past the mapped last index, and is clamped so it never passes
        // the end of the clause.
        val end = (clause.globalStart + (sourceRange?.last ?: normalized.originalOffsets.getOrElse(range.last) { clause.text.length - 1 }) + 1)
            .coerceAtMost(clause.globalStart + clause.text.length)
        // The excerpt is cut from clause.text with both ends clamped to the clause's bounds.
        val excerpt = clause.text.substring(
            (start - clause.globalStart).coerceAtLeast(0),
            (end - clause.globalStart).coerceAtMost(clause.text.length)
        )
        val span = HealthSourceSpan(start, end, excerpt)
        return HealthEventDraft(
            eventType = eventType,
            fields = fields,
            statementKind = statement,
            subject = subject,
            occurrenceStartEpochMs = temporal.startEpochMs,
            occurrenceEndEpochMs = temporal.endEpochMs,
            timePrecision = temporal.precision,
            timeZoneId = temporal.timeZoneId,
            recordedAtEpochMs = temporal.recordedAtEpochMs,
            sourceSpan = span,
            fieldSpans = fields.associate { it.key to span },
            clarifications = clarifications.distinct()
        )
    }

    /**
     * Each break match closes the text between the previous break and itself. So "قندم 120 بود،
     * خوابیدم?" yields "قندم 120 بود" and then "خوابیدم" with questionMark set.
     */
    private fun splitClauses(source: String): List<Clause> {
        val clauses = mutableListOf<Clause>()
        var next = 0
        CLAUSE_BREAKS.findAll(source).forEach { match ->
            val start = source.indexOfFirstFrom(next, match.range.first) { !it.isWhitespace() }
            val end = source.indexOfLastBefore(match.range.first) { !it.isWhitespace() }
            // Whitespace-only segments give start -1 or end < start and are dropped. The break
            // still advances next.
            if (start >= 0 && end >= start) {
                clauses += Clause(
                    globalStart = start,
                    text = source.substring(start, end + 1),
                    questionMark = match.value.any { it == '?' || it == '؟' }
                )
            }
            next = match.range.last + 1
        }
        // The text after the last break becomes a final clause. Since no break follows it,
        // questionMark is false.
        val start = source.indexOfFirstFrom(next, source.length) { !it.isWhitespace() }
        val end = source.indexOfLastBefore(source.length) { !it.isWhitespace() }
        if (start >= 0 && end >= start) clauses += Clause(start, source.substring(start, end + 1), false)
        return clauses
    }

    private fun classify(original: String, normalized: String, questionMark: Boolean): HealthStatementKind =
        when {
            questionMark || (QUESTION_PATTERN.containsMatchIn(normalized) &&
                !NEGATION_PATTERN.containsMatchIn(normalized)) -> HealthStatementKind.QUESTION
            HYPOTHETICAL_PATTERN.containsMatchIn(normalized) -> HealthStatementKind.HYPOTHETICAL
            CORRECTION_PATTERN.containsMatchIn(normalized) -> HealthStatementKind.CORRECTION
            PLANNED_PATTERN.containsMatchIn(normalized) -> HealthStatementKind.PLANNED
            NEGATION_PATTERN.containsMatchIn(normalized) -> HealthStatementKind.NEGATED
            else -> HealthStatementKind.ASSERTION
        }

    private fun subjectOf(normalized: String): HealthEventSubject =
        if (OTHER_PERSON_PATTERN.containsMatchIn(normalized)) HealthEventSubject.OTHER_PERSON
        else HealthEventSubject.USER

    /**
     * Treadmill 5, bicycle words 4, dance 3; every other activity word, such as run or jog, gets
     * 1.
     */
    fun activityPriority(value: String): Int = when {
        value.contains("تردمیل") || value.contains("treadmill") -> 5
        value.contains("دوچرخه") || value.contains("bike") || value.contains("cycling") -> 4
        value.contains("رقص") || value.contains("dance") -> 3
        else -> 1
    }

    private fun activityId(value: String): String = when {
        value.contains("تردمیل") || value.contains("treadmill") -> "treadmill"
        value.contains("دوچرخه") || value.contains("bike") || value.contains("cycling") -> "bicycle"
        value.contains("رقص") || value.contains("dance") -> "dance"
        else -> "outdoor_run"
    }

    /**
     * Words without a branch, such as "light", are returned as written.
     */
    private fun intensityId(value: String): String = when {
        value.contains("سریع") || value.contains("تند") || value.contains("fast") -> "fast"
        value.contains("سخت") || value.contains("شدید") || value.contains("hard") -> "hard"
        value.contains("آرام") || value.contains("آهسته") || value.contains("easy") -> "easy"
        else -> value
    }

    /**
     * Insulin is tested first, so a clause mentioning both insulin and a pill yields "insulin".
     */
    private fun medicineName(normalized: String, range: IntRange): String? {
        val before = normalized.substring(0, range.first)
        val after = normalized.substring(range.last + 1)
        val surrounding = "$before $after"
        return when {
            surrounding.contains("انسولین") || normalized.contains("انسولین") ||
                normalized.contains("insulin") -> "insulin"
            normalized.contains("قرص") || normalized.contains("pill") -> "pill"
            normalized.contains("دارو") || normalized.contains("medication") -> "medication"
            else -> null
        }
    }

    private fun medicationStatus(normalized: String): String? = when {
        NEGATION_PATTERN.containsMatchIn(normalized) && (normalized.contains("دارو") || normalized.contains("قرص") ||
            normalized.contains("انسولین") || normalized.contains("insulin") ||
            normalized.contains("medicine") || normalized.contains("medication") ||
            normalized.contains("pill") || normalized.contains("it")) -> "not_taken"
        PLANNED_PATTERN.containsMatchIn(normalized) -> "planned"
        normalized.contains("خوردم") || normalized.contains("مصرف کردم") ||
            normalized.contains("تزریق کردم") || normalized.contains("گرفتم") ||
            normalized.contains("took") || normalized.contains("take ") ||
            normalized.contains("injected") -> "taken"
        normalized.contains("نخوردم") || normalized.contains("مصرف نکردم") ||
            normalized.contains("did not take") || normalized.contains("didn't take") -> "not_taken"
        else -> null
    }

    /**
     * When several context words appear, the first branch in this order wins.
     */
    private fun glucoseContext(normalized: String): String? = when {
        normalized.contains("ناشتا") || normalized.contains("fasting") -> "fasting"
        normalized.contains("قبل غذا") || normalized.contains("before meal") -> "before_meal"
        normalized.contains("بعد غذا") || normalized.contains("after meal") -> "after_meal"
        normalized.contains("تصادفی") || normalized.contains("random") -> "random"
        else -> null
    }

    /**
     * The window runs from the match start to 30 characters past its last index, clamped to the
     * text length. "mmol" is tested before "mg".
     */
    private fun glucoseUnitAround(text: String, range: IntRange): String? {
        val local = text.substring(range.first.coerceAtLeast(0), (range.last + 30).coerceAtMost(text.length))
        return when {
            local.contains("mmol") || local.contains("میلی مول") -> "mmol/L"
            local.contains("mg") || local.contains("میلی گرم") -> "mg/dL"
            else -> null
        }
    }
    /**
     * "4,0 units" becomes "4.0" and then "4". "10 units" goes through 10.0 to "10" because of
     * toPlainString.
     */
    private fun doseAmount(text: String): String? =
        DOSE_PATTERN.find(text)?.groupValues?.getOrNull(1)?.let {
            BigDecimal(it.replace(',', '.').toDoubleOrNull()?.toString() ?: return null)
                .stripTrailingZeros().toPlainString()
        }

    /**
     * Branch order matters. Words without a branch, such as "بد" or "شاد", are returned unchanged,
     * and "happy" maps to "good".
     */
    private fun moodId(value: String): String = when {
        value.contains("خسته") || value.contains("tired") -> "tired"
        value.contains("پرانرژی") || value.contains("energetic") -> "energetic"
        value.contains("استرس") || value.contains("stressed") -> "stressed"
        value.contains("آرام") || value.contains("calm") -> "calm"
        value.contains("غم") || value.contains("ناراحت") || value.contains("sad") -> "sad"
        value.contains("خوب") || value.contains("happy") -> "good"
        else -> value
    }

    /**
     * "سردرد" contains "درد", so headache must be tested before pain. Likewise "احساس ضعف" maps to
     * weakness because weakness is tested before the feeling-unwell branch.
     */
    private fun symptomId(value: String): String = when {
        value.contains("سردرد") || value.contains("headache") -> "headache"
        value.contains("سرگیجه") || value.contains("dizzy") -> "dizziness"
        value.contains("تهوع") || value.contains("nausea") -> "nausea"
        value.contains("تنگی نفس") || value.contains("shortness") -> "shortness_of_breath"
        value.contains("ضعف") || value.contains("weak") -> "weakness"
        value.contains("حالم") || value.contains("unwell") ||
            value.contains("sick") || value.contains("feel") -> "feeling_unwell"
        value.contains("درد") || value.contains("pain") -> "pain"
        else -> value
    }

    private fun severityId(value: String): String = when {
        value.contains("شدید") || value.contains("severe") -> "severe"
        value.contains("متوسط") || value.contains("moderate") -> "moderate"
        value.contains("خفیف") || value.contains("mild") -> "mild"
        else -> value
    }
    /**
     * The duration closest to the event word is used, searched across the whole clause. "یک و نیم
     * ساعت" and "یک ساعت و نیم" give 1 + 0.5 = 1.5 hours, which is 90 minutes, and compact renders
     * it as "90"; "بیست و پنج دقیقه" gives 20 + 5 minutes.
     */
    private fun durationNear(text: String, range: IntRange): Duration? =
        DURATION_PATTERN.findAll(text)
            .minByOrNull { abs(it.range.first - range.first) }
            ?.let { match ->
                val first = parseNumber(match.groupValues[1])
                // A missing second number adds 0, so "20 min" stays 20.
                val second = match.groupValues[2].ifBlank { null }?.let(::parseNumber) ?: 0.0
                val unit = match.groupValues[3]
                // Group 4 adds the trailing "and a half" form on top of the first two numbers.
                val value = first + second + (match.groupValues[4].ifBlank { null }?.let(::parseNumber) ?: 0.0)
                // Hour units are converted to minutes, so "2h" gives 120.
                Duration(if (unit.startsWith("ساعت") || unit.startsWith("hour") || unit == "h") value * 60.0 else value)
            }

    /**
     * Keeps the amount nearest to the water word. "نیم لیتر" becomes ("0.5", "l") and "2 لیوان"
     * becomes ("2", "glass").
     */
    private fun amountNear(text: String, range: IntRange): Pair<String, String>? =
        AMOUNT_PATTERN.findAll(text)
            .minByOrNull { abs(it.range.first - range.first) }
            ?.let { match ->
                compact(parseNumber(match.groupValues[1])) to normalizeAmountUnit(match.groupValues[2])
            }

    /**
     * Number words map to fixed values. Digits accept a comma decimal, and anything unparsable
     * becomes 0.0.
     */
    private fun parseNumber(value: String): Double = when (value.lowercase()) {
        "نیم", "half" -> 0.5
        "یک", "یک\u200c", "one", "a" -> 1.0
        "دو", "two" -> 2.0
        "سه", "three" -> 3.0
        "چهار", "four" -> 4.0
        "پنج", "five" -> 5.0
        "شش", "six" -> 6.0
        "هفت", "seven" -> 7.0
        "هشت", "eight" -> 8.0
        "نه", "nine" -> 9.0
        "ده", "ten" -> 10.0
        "بیست", "twenty" -> 20.0
        "سی", "thirty" -> 30.0
        else -> value.replace(',', '.').toDoubleOrNull() ?: 0.0
    }

    /**
     * The "میلی" test comes first because "میلی لیتر" also contains "لیتر".
     */
    private fun normalizeAmountUnit(value: String): String = when {
        value.contains("میلی") || value.equals("ml", true) -> "ml"
        value.contains("لیتر") || value.equals("l", true) || value.equals("liter", true) ||
            value.equals("litre", true) -> "l"
        value.contains("لیوان") || value.equals("glass", true) -> "glass"
        else -> value
    }

    // Maps Extended Arabic-Indic (Persian) and Arabic-Indic digits to ASCII digits, keeping the length.
    private fun normalizeDigits(value: String): String = buildString(value.length) {
        // Each character maps to exactly one character. That one-to-one mapping is what lets
        // digitText ranges be used directly as clause indices.
        value.forEach { ch ->
            append(
                when (ch.code) {
                    in 1776..1785 -> ch.code - 1728
                    in 1632..1641 -> ch.code - 1584
                    else -> ch.code
                }.toChar()
            )
        }
    }

    /**
     * Removes trailing zeros without scientific notation: 90.0 becomes "90" and 1.5 stays "1.5".
     */
    private fun compact(number: Double): String =
        BigDecimal(number.toString()).stripTrailingZeros().toPlainString()

    private inline fun String.indexOfFirstFrom(
        startInclusive: Int,
        endExclusive: Int,
        predicate: (Char) -> Boolean
    ): Int {
        // Scans forward within [startInclusive, endExclusive) and returns -1 when no character
        // qualifies.
        for (index in startInclusive until endExclusive) if (predicate(this[index])) return index
        return -1
    }

    private inline fun String.indexOfLastBefore(
        endExclusive: Int,
        predicate: (Char) -> Boolean
    ): Int {
        // Scans backward all the way to index 0 with no lower bound, so splitClauses must check
        // end >= start.
        for (index in endExclusive - 1 downTo 0) if (predicate(this[index])) return index
        return -1
    }
}
