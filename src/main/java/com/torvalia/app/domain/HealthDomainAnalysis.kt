/*
 * Answers health questions from a user's stored event log with deterministic totals, averages and
 * latest readings. analyze loads the owner's events, keeps confirmed or corrected ones,
 * deduplicates them, keeps those overlapping the requested period and domain, and passes them to
 * one per-domain function that returns metrics, warnings and missing fields. reply turns a result
 * into Persian or English text by looking metrics up with the same string keys the domain
 * functions emit, so a renamed key must change in both places. replyIfSupported chains the two: it
 * routes a free-text message to a request, analyzes it, optionally analyzes the preceding period
 * of equal length for deltas, and formats the reply.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.HealthEventRepository
import com.torvalia.app.data.PersianPerformanceFormatter
import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventSource
import com.torvalia.app.model.HealthEventType
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone

/**
 * Holds no state apart from the repository; every call reloads events, so results reflect the
 * repository at call time.
 */
class HealthDomainAnalysis(private val repository: HealthEventRepository) {

    /**
     * preDeduplicate and events pass through the same period and domain filters, so their size
     * difference counts only rows removed by deduplication. Deduplication runs over all confirmed
     * events before the period filter, so duplicates are grouped regardless of period.
     */
    fun analyze(ownerId: String, request: HealthAnalysisRequest): HealthAnalysisResult {
        // The repository result is filtered by ownerId again, so rows with a different owner never
        // reach the analysis.
        val confirmed = repository.load(ownerId)
            .filter { it.ownerId == ownerId }
            .filter {
                // Only CONFIRMED and CORRECTED rows count; any other review state is left out of
                // every metric and of the evidence list.
                it.reviewState == HealthEventReviewState.CONFIRMED ||
                    it.reviewState == HealthEventReviewState.CORRECTED
            }
        val preDeduplicate = byDomain(confirmed.filter { overlaps(it, request.period) }, request.domain)
        val events = byDomain(deduplicate(confirmed).filter { overlaps(it, request.period) }, request.domain)

        // Each domain function sees only events already narrowed by byDomain; for example, SLEEP
        // receives both SLEEP and MOOD events.
        val computed = when (request.domain) {
            HealthAnalysisDomain.SLEEP -> sleep(events)
            HealthAnalysisDomain.FITNESS -> fitness(events)
            HealthAnalysisDomain.NUTRITION -> nutrition(events)
            HealthAnalysisDomain.HYDRATION -> hydration(events)
            HealthAnalysisDomain.MEDICATION -> medication(events)
            HealthAnalysisDomain.MEASUREMENTS -> measurements(events)
            HealthAnalysisDomain.PROGRESS -> progress(events)
        }
        // EMPTY means no events survived the filters; reply then says zero was not assumed instead
        // of reporting zeros.
        val freshness = when {
            events.isEmpty() -> HealthAnalysisFreshness.EMPTY
            else -> HealthAnalysisFreshness.CURRENT
        }
        // Example: three rows in the period collapse to two after deduplication, so this note is
        // appended to the domain warnings.
        val warnings = computed.warnings + when {
            preDeduplicate.size > events.size -> listOf("duplicate source rows were deduplicated")
            else -> emptyList()
        }
        // Evidence is ordered by occurrence start. dataAsOfEpochMs is the latest recordedAt among
        // the kept events and is null when there are none. Warnings and missing fields are
        // de-duplicated as strings.
        return HealthAnalysisResult(
            domain = request.domain,
            period = request.period,
            recordCount = events.size,
            deduplicatedCount = events.size,
            metrics = computed.metrics,
            evidence = events.sortedBy { it.occurrenceStartEpochMs }.map { it.evidence() },
            dataAsOfEpochMs = events.maxOfOrNull { it.recordedAtEpochMs },
            freshness = freshness,
            warnings = warnings.distinct(),
            missingFields = computed.missingFields.distinct()
        )
    }

    /**
     * Returns null when HealthAnalysisQueryRouter.route yields no request for the message;
     * otherwise it always returns a formatted reply.
     */
    fun replyIfSupported(
        ownerId: String,
        message: String,
        nowEpochMs: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault(),
        persian: Boolean = true
    ): HealthAnalysisReply? {
        val request = HealthAnalysisQueryRouter.route(message, nowEpochMs, zoneId) ?: return null
        val current = analyze(ownerId, request)
        val comparison = if (!request.compareWithPrevious) {
            current
        } else {
            // The previous window has the same length and ends where the current one starts. Its
            // request has compareWithPrevious cleared, and each delta is current minus previous
            // for a shared metric key.
            val previous = analyze(ownerId, request.copy(period = previous(request.period), compareWithPrevious = false))
            current.copy(comparison = HealthAnalysisComparison(current, previous, comparisonDeltas(current, previous)))
        }
        // The comparison is attached to the current result, so reply describes the current period
        // and appends only the first available delta.
        return reply(comparison, persian)
    }

    /**
     * Builds a body sentence for the domain, then a quality list, a fixed confidence line and an
     * optional comparison sentence. Missing metrics are worded as not recorded or unknown, never
     * as zero.
     */
    fun reply(result: HealthAnalysisResult, persian: Boolean = true): HealthAnalysisReply {
        // Local shorthand, so every number in the body uses the Persian or plain formatting chosen
        // by persian.
        fun n(value: Double) = formatNumber(value, persian)
        val period = periodLabel(result.period, persian)
        val basis = if (persian) {
            "بر اساس ${formatInteger(result.recordCount.toLong(), persian)} رکورد تأییدشده"
        } else {
            "Based on ${formatInteger(result.recordCount.toLong(), false)} confirmed records"
        }
        val body = when (result.domain) {
            HealthAnalysisDomain.SLEEP -> {
                // These keys must match those emitted by sleep(). A key absent from metrics gives
                // null and the fallback text.
                val total = metric(result, "sleep_total_minutes")?.value
                val average = metric(result, "sleep_average_minutes")?.value
                if (persian) {
                    val totalText = total?.let { minutesText(n(it)) } ?: "مجموع ثبت نشده"
                    val avgText = average?.let { minutesText(n(it)) } ?: "نامشخص"
                    "خواب در $period: $totalText؛ میانگین $avgText. $basis."
                } else {
                    val totalText = total?.let { minutesTextEn(n(it)) } ?: "total not recorded"
                    val avgText = average?.let { minutesTextEn(n(it)) } ?: "unknown"
                    "Sleep for $period: $totalText; average $avgText. $basis."
                }
            }
            HealthAnalysisDomain.FITNESS -> {
                // fitness() always emits sessions, so the 0.0 fallback only matters for a result
                // not built by fitness().
                val sessions = metric(result, "sessions")?.value ?: 0.0
                val duration = metric(result, "duration_minutes")?.value
                val distance = metric(result, "distance_km")?.value
                if (persian) {
                    val durationText = duration?.let { minutesText(n(it)) } ?: "مدت نامشخص"
                    // Distance is appended only when at least one event carried a usable distance;
                    // otherwise the clause is empty.
                    val distanceText = distance?.let { "، ${n(it)} کیلومتر" }.orEmpty()
                    "تمرین در $period: ${formatInteger(sessions.toLong(), persian)} جلسه، $durationText$distanceText. $basis."
                } else {
                    val durationText = duration?.let { minutesTextEn(n(it)) } ?: "duration unknown"
                    val distanceText = distance?.let { ", ${n(it)} km" }.orEmpty()
                    "Workout for $period: ${sessions.toLong()} sessions, $durationText$distanceText. $basis."
                }
            }
            HealthAnalysisDomain.NUTRITION -> {
                val calories = metric(result, "calories")?.value
                val protein = metric(result, "protein")?.value
                if (persian) {
                    val caloryText = calories?.let { "${n(it)} کیلوکالری" } ?: "کالری ثبت نشده"
                    val proteinText = protein?.let { "، ${n(it)} گرم پروتئین" }.orEmpty()
                    "تغذیه در $period: $caloryText$proteinText. $basis."
                } else {
                    val caloryText = calories?.let { "${n(it)} kcal" } ?: "calories not recorded"
                    val proteinText = protein?.let { ", ${n(it)} g protein" }.orEmpty()
                    "Nutrition for $period: $caloryText$proteinText. $basis."
                }
            }
            HealthAnalysisDomain.HYDRATION -> {
                val total = metric(result, "water_ml")?.value
                if (persian) {
                    val totalText = total?.let { "${n(it)} میلی\u200cلیتر" } ?: "مقدار آب نامشخص"
                    "آب در $period: $totalText. $basis."
                } else {
                    val totalText = total?.let { "${n(it)} ml" } ?: "amount unknown"
                    "Hydration for $period: $totalText. $basis."
                }
            }
            HealthAnalysisDomain.MEDICATION -> {
                // medication() always emits taken and not_taken, even when they are 0.
                val taken = metric(result, "taken")?.value ?: 0.0
                val missed = metric(result, "not_taken")?.value ?: 0.0
                if (persian) {
                    "دارو در $period: ${formatInteger(taken.toLong(), persian)} مورد مصرف\u200cشده و ${formatInteger(missed.toLong(), persian)} مورد ثبت\u200cشده به\u200cعنوان مصرف\u200cنشده. $basis."
                } else {
                    "Medication for $period: ${taken.toLong()} taken and ${missed.toLong()} marked not taken. $basis."
                }
            }
            HealthAnalysisDomain.MEASUREMENTS -> {
                // Lists each latest_ reading whose number parsed, with the prefix stripped. For
                // example, latest_pulse with displayValue 72 and unit bpm becomes pulse: 72 bpm.
                // Readings whose text did not parse have a null value and are skipped.
                val values = result.metrics
                    .filter { it.key.startsWith("latest_") && it.value != null }
                    .joinToString(separator = if (persian) "، " else ", ") {
                        "${it.key.removePrefix("latest_")}: ${it.displayValue}${it.unit?.let { unit -> " $unit" }.orEmpty()}"
                    }
                if (persian) {
                    "اندازه\u200cگیری\u200cهای $period: ${values.ifBlank { "مقدار ثبت\u200cشده\u200cای پیدا نشد" }}. $basis."
                } else {
                    "Measurements for $period: ${values.ifBlank { "no reading found" }}. $basis."
                }
            }
            // PROGRESS reports only the record count, plus a fixed note that it proves no
            // causation.
            HealthAnalysisDomain.PROGRESS -> {
                if (persian) {
                    "خلاصه\u0654 پیشرفت در $period: ${formatInteger(result.recordCount.toLong(), persian)} رکورد مرتبط پیدا شد. این خلاصه توصیفی است و علت پزشکی یا رابطه\u0654 علت\u200cومعلولی را ثابت نمی\u200cکند."
                } else {
                    "Progress for $period: ${result.recordCount} related records found. This is descriptive and does not establish medical causation."
                }
            }
        }
        // Notes are collected in a fixed order: the empty-period note first, then missing fields,
        // then prefixed warnings. Duplicates are then removed.
        val quality = buildList {
            if (result.freshness == HealthAnalysisFreshness.EMPTY) {
                add(
                    if (persian) "رکورد تأییدشده\u200cای در این بازه وجود ندارد؛ مقدار صفر فرض نشده است."
                    else "No confirmed record exists in this period; zero was not assumed."
                )
            }
            if (result.missingFields.isNotEmpty()) {
                val fields = if (persian) result.missingFields.joinToString("، ") else result.missingFields.joinToString(", ")
                add(if (persian) "اطلاعات ناقص است؛ مقدار حدس زده نشد: $fields" else "Some fields are missing; no value was guessed: $fields")
            }
            addAll(result.warnings.map { if (persian) "هشدار: $it" else "Warning: $it" })
        }.distinct()
        // The count is the evidence size, which equals recordCount for results produced by
        // analyze.
        val confidence = if (persian) {
            "تحلیل قطعی روی داده\u0654 خصوصی دستگاه انجام شد؛ ${result.evidence.size} رکورد پشتیبان در دسترس است."
        } else {
            "Deterministic analysis ran on private device data; ${result.evidence.size} supporting records are available."
        }
        // Only the first delta with a value is described, using its key without the delta_ prefix.
        // For example, delta_water_ml with 250 reads as a change of 250 in water_ml.
        val comparisonText = result.comparison?.let { comparison ->
            comparison.deltas.firstOrNull { it.value != null }?.let {
                val key = it.key.removePrefix("delta_")
                val value = it.displayValue
                if (persian) " تغییر $value در $key نسبت به بازه\u0654 قبلی." else " Change of $value in $key versus the previous period."
            }
        }.orEmpty()
        // Supporting record ids follow the evidence order, which analyze sorts by occurrence
        // start.
        return HealthAnalysisReply(
            text = body + comparisonText,
            reason = confidence,
            warnings = quality,
            supportingRecordIds = result.evidence.map { it.id },
            period = result.period,
            dataAsOfEpochMs = result.dataAsOfEpochMs,
            freshness = result.freshness
        )
    }

    /**
     * Output of one domain function. analyze appends the deduplication warning and copies these
     * lists into the result.
     */
    private data class Computed(
        val metrics: List<HealthAnalysisMetric>,
        val warnings: List<String> = emptyList(),
        val missingFields: List<String> = emptyList()
    )

    /**
     * Duration comes from a duration field in minutes or without a unit, otherwise from end minus
     * start. For example, 23:00 to 06:30 with no field gives 450 minutes. Only SLEEP events count
     * toward durations, while sleep_quality is read from every event passed in, MOOD ones
     * included.
     */
    private fun sleep(events: List<HealthEventEnvelope>): Computed {
        val durations = events.filter { it.eventType == HealthEventType.SLEEP }
            .mapNotNull { it.numeric("duration", "min") ?: it.durationMinutes() }
        val quality = events.mapNotNull { it.string("sleep_quality") }
        /**
         * A missing duration is flagged only when sleep events exist yet none produced one; with
         * no sleep events nothing is flagged.
         */
        val missing = if (events.any { it.eventType == HealthEventType.SLEEP } && durations.isEmpty()) {
            listOf("sleep duration")
        } else emptyList()
        val metrics = listOfNotNull(
            durations.sumOrNull()?.let { HealthAnalysisMetric("sleep_total_minutes", it, formatNumber(it, false), "min") },
            durations.averageOrNull()?.let { HealthAnalysisMetric("sleep_average_minutes", it, formatNumber(it, false), "min") },
            quality.takeIf { it.isNotEmpty() }?.let { HealthAnalysisMetric("sleep_quality_records", it.size.toDouble(), it.size.toString()) }
        )
        /**
         * The quality warning is added whenever no event carried sleep_quality, including when
         * there are no events at all.
         */
        return Computed(metrics, if (quality.isEmpty()) listOf("sleep quality was not recorded") else emptyList(), missing)
    }

    /**
     * sessions counts every CARDIO and STRENGTH event. Duration and distance sum only fields whose
     * unit matches or is absent; for example, 30 and 45 min give duration_minutes 75.
     */
    private fun fitness(events: List<HealthEventEnvelope>): Computed {
        val durations = events.mapNotNull { it.numeric("duration", "min") }
        val distances = events.mapNotNull { it.numeric("distance", "km") }
        // Missing duration is reported only when a CARDIO event exists and no event at all has a
        // usable duration.
        val missing = if (events.any { it.eventType == HealthEventType.CARDIO } && durations.isEmpty()) {
            listOf("workout duration")
        } else emptyList()
        val metrics = listOfNotNull(
            HealthAnalysisMetric("sessions", events.size.toDouble(), events.size.toString()),
            durations.sumOrNull()?.let { HealthAnalysisMetric("duration_minutes", it, formatNumber(it, false), "min") },
            distances.sumOrNull()?.let { HealthAnalysisMetric("distance_km", it, formatNumber(it, false), "km") }
        )
        val warnings = buildList {
            // Intensity text is never turned into a number; its presence only adds this note.
            if (events.any { it.string("intensity") != null }) {
                add("intensity is self-reported; it was not converted into speed")
            }
        }
        return Computed(metrics, warnings, missing)
    }

    /**
     * Totals each macro separately through numericTotals. A key with no usable value in any event
     * is listed as missing rather than summed as zero.
     */
    private fun nutrition(events: List<HealthEventEnvelope>): Computed {
        val fields = listOf("calories", "protein", "carbohydrates", "fat")
        val base = numericTotals(events, fields, mapOf("calories" to "kcal", "protein" to "g", "carbohydrates" to "g", "fat" to "g"))
        val warnings = buildList {
            // The value unknown is matched case-insensitively.
            if (events.any { it.string("portion_confidence")?.lowercase() == "unknown" }) {
                add("some food portions are unknown; no serving size was inferred")
            }
        }
        return base.copy(warnings = base.warnings + warnings)
    }

    /**
     * Reads amount, falling back to water_amount only when amount is absent, and normalizes to
     * millilitres: 0.5 l becomes 500, and 250 ml stays 250. Any other unit, or no unit, drops the
     * value.
     */
    private fun hydration(events: List<HealthEventEnvelope>): Computed {
        val values = events.mapNotNull { envelope ->
            val field = envelope.field("amount") ?: envelope.field("water_amount")
            val raw = field?.value?.toNumber() ?: return@mapNotNull null
            when (field.unit?.lowercase()) {
                "ml", "milliliter", "milliliters" -> raw
                "l", "liter", "liters" -> raw * 1000.0
                else -> null
            }
        }
        val total = values.sumOrNull()
        val metrics = total?.let { listOf(HealthAnalysisMetric("water_ml", it, formatNumber(it, false), "ml")) }.orEmpty()
        // Flagged only when events exist but none gave a convertible amount.
        val missing = if (events.isNotEmpty() && values.isEmpty()) listOf("water amount and unit") else emptyList()
        val warnings = buildList {
            // Matches only the amount field, and only the exact lowercase unit glass.
            if (events.any { it.field("amount")?.unit == "glass" }) add("glass volume was not assumed")
        }
        return Computed(metrics, warnings, missing)
    }

    /**
     * Statuses are matched case-insensitively. A status in neither set, such as pending, is
     * counted in neither total. An event with no status adds dose status to the missing fields.
     * The no-recommendation warning is always added.
     */
    private fun medication(events: List<HealthEventEnvelope>): Computed {
        val taken = events.count { it.string("dose_status")?.lowercase() in setOf("taken", "completed") }
        val notTaken = events.count { it.string("dose_status")?.lowercase() in setOf("not_taken", "skipped", "missed") }
        val missing = if (events.any { it.string("dose_status") == null }) listOf("dose status") else emptyList()
        return Computed(
            listOf(
                HealthAnalysisMetric("taken", taken.toDouble(), taken.toString()),
                HealthAnalysisMetric("not_taken", notTaken.toDouble(), notTaken.toString())
            ),
            listOf("no dose or treatment change was recommended"),
            missing
        )
    }

    /**
     * Sorting newest first and keeping the first occurrence of each key gives the latest reading
     * of each kind across all events. For example, an earlier weight of 71 and a later one of 70
     * yield latest_weight 70. The raw text becomes displayValue and its parsed number becomes the
     * value, which is null if it cannot be parsed.
     */
    private fun measurements(events: List<HealthEventEnvelope>): Computed {
        val keys = setOf("systolic", "diastolic", "glucose", "pulse", "weight", "value")
        val latest = events.sortedByDescending { it.occurrenceStartEpochMs }
            .flatMap { event -> event.values.filter { it.key in keys }.map { it to event } }
            .distinctBy { (field, _) -> field.key }
            .map { (field, _) ->
                HealthAnalysisMetric("latest_${field.key}", field.value.toNumber(), field.value, field.unit)
            }
        val missing = if (events.isNotEmpty() && latest.isEmpty()) listOf("measurement value") else emptyList()
        return Computed(latest, listOf("readings are shown without medical interpretation"), missing)
    }

    /**
     * Always emits a records metric, even 0, and warns when no events were found.
     */
    private fun progress(events: List<HealthEventEnvelope>): Computed = Computed(
        listOf(HealthAnalysisMetric("records", events.size.toDouble(), events.size.toString())),
        if (events.isEmpty()) listOf("no related records were found") else emptyList()
    )

    /**
     * For each key, sums the values whose unit matches units[key] or is absent. A key with no such
     * value gets no metric, and is listed as missing only when events is non-empty.
     */
    private fun numericTotals(
        events: List<HealthEventEnvelope>,
        keys: List<String>,
        units: Map<String, String>
    ): Computed {
        val metrics = keys.mapNotNull { key ->
            events.mapNotNull { it.numeric(key, units[key]) }.sumOrNull()
                ?.let { HealthAnalysisMetric(key, it, formatNumber(it, false), units[key]) }
        }
        val missing = keys.filter { key -> events.isNotEmpty() && events.none { it.numeric(key, units[key]) != null } }
        return Computed(metrics, missingFields = missing)
    }

    /**
     * Rows are duplicates when type, start, end and the full field list all match; the field list
     * is sorted by key, with each field written as key:value:unit. Within a group the highest
     * revision wins, then the higher sourcePriority, then the later recordedAt. For example, two
     * revision-1 copies from MANUAL and IMPORTED keep the MANUAL one.
     */
    private fun deduplicate(events: List<HealthEventEnvelope>): List<HealthEventEnvelope> = events
        .groupBy {
            listOf(it.eventType.stableId, it.occurrenceStartEpochMs, it.occurrenceEndEpochMs ?: "",
                it.values.sortedBy(HealthEventField::key).joinToString("|") { field ->
                    "${field.key}:${field.value}:${field.unit.orEmpty()}"
                }).joinToString("#")
        }
        .map { (_, group) ->
            group.maxWith(
                compareBy<HealthEventEnvelope> { it.revision }
                    .thenBy { sourcePriority(it.source) }
                    .thenBy { it.recordedAtEpochMs }
            )
        }

    /**
     * Higher numbers win ties in deduplicate: manual entry beats assistant text, which beats
     * Health Connect, which beats imports.
     */
    private fun sourcePriority(source: HealthEventSource): Int = when (source) {
        HealthEventSource.MANUAL -> 4
        HealthEventSource.ASSISTANT_TEXT -> 3
        HealthEventSource.HEALTH_CONNECT -> 2
        HealthEventSource.IMPORTED -> 1
    }

    /**
     * PROGRESS keeps every event type. SLEEP also admits MOOD events, so any sleep_quality fields
     * on them are counted.
     */
    private fun byDomain(events: List<HealthEventEnvelope>, domain: HealthAnalysisDomain): List<HealthEventEnvelope> =
        when (domain) {
            HealthAnalysisDomain.SLEEP -> events.filter { it.eventType == HealthEventType.SLEEP || it.eventType == HealthEventType.MOOD }
            HealthAnalysisDomain.FITNESS -> events.filter { it.eventType == HealthEventType.CARDIO || it.eventType == HealthEventType.STRENGTH }
            HealthAnalysisDomain.NUTRITION -> events.filter { it.eventType == HealthEventType.NUTRITION }
            HealthAnalysisDomain.HYDRATION -> events.filter { it.eventType == HealthEventType.HYDRATION }
            HealthAnalysisDomain.MEDICATION -> events.filter { it.eventType == HealthEventType.MEDICATION }
            HealthAnalysisDomain.MEASUREMENTS -> events.filter { it.eventType == HealthEventType.VITAL_MEASUREMENT }
            HealthAnalysisDomain.PROGRESS -> events
        }

    /**
     * Half-open test against start to endExclusive; an event without an end is treated as lasting
     * 1 ms. For a period from 1000 to 2000, an instant at 1999 is included and one at 2000 is not.
     */
    private fun overlaps(event: HealthEventEnvelope, period: HealthAnalysisPeriod): Boolean {
        val end = event.occurrenceEndEpochMs ?: event.occurrenceStartEpochMs + 1
        return event.occurrenceStartEpochMs < period.endExclusiveEpochMs && end > period.startEpochMs
    }

    private fun HealthEventEnvelope.evidence() = HealthAnalysisEvidence(
        id, eventType, occurrenceStartEpochMs, occurrenceEndEpochMs, source, reviewState, values
    )

    /**
     * The end date comes from endExclusive minus 1 ms, so the label shows the last included day
     * rather than the next one. Any label other than day, month or trailing is described as a
     * Saturday-first week.
     */
    private fun periodLabel(period: HealthAnalysisPeriod, persian: Boolean): String {
        val zone = ZoneId.of(period.timeZoneId)
        val start = PersianPerformanceFormatter.formatJalaliDate(period.startEpochMs, TimeZone.getTimeZone(zone))
        val end = PersianPerformanceFormatter.formatJalaliDate(period.endExclusiveEpochMs - 1, TimeZone.getTimeZone(zone))
        return when (period.label) {
            "day" -> if (persian) "امروز ($start)" else "today ($start)"
            "month" -> if (persian) "این ماه ($start تا $end)" else "this month ($start to $end)"
            "trailing" -> if (persian) "هفت روز اخیر ($start تا $end)" else "the last seven days ($start to $end)"
            else -> if (persian) "این هفته\u0654 شنبه\u200cاول ($start تا $end)" else "this Saturday-first week ($start to $end)"
        }
    }

    /**
     * Same length, ending at the current start: 700 to 1000 becomes 400 to 700, with a _previous
     * suffix on the label.
     */
    private fun previous(period: HealthAnalysisPeriod): HealthAnalysisPeriod {
        val duration = period.endExclusiveEpochMs - period.startEpochMs
        return HealthAnalysisPeriod(
            period.startEpochMs - duration,
            period.startEpochMs,
            "${period.label}_previous",
            period.timeZoneId
        )
    }

    /**
     * A delta exists only for a key with a non-null value in both results and equals current minus
     * previous. For example, 420 and 390 sleep minutes give delta_sleep_total_minutes 30, keeping
     * the current unit.
     */
    private fun comparisonDeltas(
        current: HealthAnalysisResult,
        previous: HealthAnalysisResult
    ): List<HealthAnalysisMetric> = current.metrics.mapNotNull { metric ->
        val other = previous.metrics.firstOrNull { it.key == metric.key }?.value ?: return@mapNotNull null
        val delta = (metric.value ?: return@mapNotNull null) - other
        HealthAnalysisMetric("delta_${metric.key}", delta, formatNumber(delta, false), metric.unit)
    }

    private fun metric(result: HealthAnalysisResult, key: String) = result.metrics.firstOrNull { it.key == key }
    private fun HealthEventEnvelope.field(key: String) = values.firstOrNull { it.key == key }
    private fun HealthEventEnvelope.string(key: String) = field(key)?.value
    /**
     * A unit that differs from expectedUnit, ignoring case, makes the field unusable rather than
     * converted; for example, a duration in h is skipped when min is expected.
     */
    private fun HealthEventEnvelope.numeric(key: String, expectedUnit: String?): Double? =
        field(key)?.takeIf { expectedUnit == null || it.unit == null || it.unit.equals(expectedUnit, true) }
            ?.value?.toNumber()
    /**
     * Returns the whole span in minutes, fractions allowed, or null when the event has no end.
     */
    private fun HealthEventEnvelope.durationMinutes(): Double? = occurrenceEndEpochMs
        ?.let { (it - occurrenceStartEpochMs) / 60_000.0 }

    /**
     * Accepts the Arabic decimal separator and the comma as the decimal point, drops every other
     * character except digits, dot and minus, and rewrites any Unicode digit as ASCII: ۱۲٫۵ kg
     * becomes 12.5. Text with two separators, such as 1,234.5, fails to parse and gives null.
     */
    private fun String.toNumber(): Double? = this
        .replace('\u066b', '.')
        .replace(',', '.')
        .filter { it.isDigit() || it == '.' || it == '-' }
        .map { if (it.isDigit()) '0' + it.digitToInt() else it }
        .joinToString("")
        .toDoubleOrNull()

    /**
     * Null for an empty list, so callers can tell no data apart from a real total of zero.
     */
    private fun List<Double>.sumOrNull(): Double? = takeIf { it.isNotEmpty() }?.sum()
    private fun List<Double>.averageOrNull(): Double? = takeIf { it.isNotEmpty() }?.average()
    private fun minutesText(value: String): String = "$value دقیقه"
    private fun minutesTextEn(value: String): String = "$value minutes"
    /**
     * Rounds to two decimals and trims trailing zeros: 7.5 stays 7.5, 8.004 becomes 8, and 10.00
     * becomes 10. For Persian output, ASCII digits map to Persian digits and the dot to the Arabic
     * decimal separator, which toNumber reads back.
     */
    private fun formatNumber(value: Double, persian: Boolean): String {
        val plain = String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
        return if (!persian) plain else plain.map { char ->
            if (char in '0'..'9') "۰۱۲۳۴۵۶۷۸۹"[char - '0'] else if (char == '.') '\u066b' else char
        }.joinToString("")
    }
    /**
     * Only digits are mapped, so a minus sign stays as it is.
     */
    private fun formatInteger(value: Long, persian: Boolean): String {
        val plain = value.toString()
        return if (persian) plain.map { if (it in '0'..'9') "۰۱۲۳۴۵۶۷۸۹"[it - '0'] else it }.joinToString("") else plain
    }
}
