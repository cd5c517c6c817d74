/*
 * Declares the lab report client and parses a model's JSON reply into LabReportExtraction rows.
 * toLabReportExtraction skips any result that lacks a short test name, a numeric value or a short
 * unit. normalizeLabNumber rewrites each value before the numeric check, and isoDateToEpochMs
 * turns dates into timestamps. Warnings go through toTextList, and a blank disclaimer falls back
 * to a fixed default.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.LabReportExtraction
import com.torvalia.app.domain.LabReportExtractionRow
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.round
import kotlin.text.Regex
import org.json.JSONArray

interface AiLabReportClient {
    /**
     * Extracts lab report values from the given images.
     */
    suspend fun extract(images: List<String>): LabReportExtraction

    val isConfigured: Boolean
}

private const val DEFAULT_LAB_REPORT_DISCLAIMER = "این استخراج فقط برای کمک به ورود داده است؛ نتیجه را با گزارش اصلی و متخصص واجد شرایط بررسی کنید."

private val ISO_DATE = Regex("^\\d{4}-\\d{2}-\\d{2}$")

internal fun String.toLabReportExtraction(): LabReportExtraction {
    val root = parseAiResponseObject(this)
    val rows = root.optJSONArray("results")?.let { array ->
        buildList {
            // At most the first 100 entries are read, and a skipped entry still counts toward that
            // limit.
            for (index in 0 until minOf(array.length(), 100)) {
                val item = array.optJSONObject(index) ?: continue
                val testName = item.optString("testName").trim().takeIf { it.isNotBlank() && it.length <= 120 } ?: continue
                // The value is stored as normalized text. The next line only checks that it parses
                // to a finite number. For example, "۱۲,۵" becomes "12.5" and "250,000" becomes "250000".
                val value = item.opt("value")?.toString()?.normalizeLabNumber() ?: continue
                value.toDoubleOrNull()?.takeIf { it.isFinite() } ?: continue
                val unit = item.optString("unit").trim().takeIf { it.isNotBlank() && it.length <= 30 } ?: continue
                val dateIso = item.optString("testDateIso").trim()
                // A missing or malformed date and a well-shaped date that the parser rejects both
                // become the current time.
                val timestamp = if (dateIso.matches(ISO_DATE)) dateIso.isoDateToEpochMs() else System.currentTimeMillis()
                // referenceRange is cut to 120 characters rather than rejected. Confidence 0.87
                // becomes 87, 1.5 is clamped to 100 and a missing value gives 0.
                add(
                    LabReportExtractionRow(
                        testName = testName,
                        value = value,
                        unit = unit,
                        referenceRange = item.optString("referenceRange").trim().take(120),
                        testedAtEpochMs = timestamp,
                        confidencePercent = round(item.optDouble("confidence", 0.0) * 100.0).toInt().coerceIn(0, 100),
                    ),
                )
            }
        }
    }.orEmpty()
    return LabReportExtraction(
        rows = rows,
        warnings = root.optJSONArray("warnings").toTextList(maxItems = 3, maxChars = 240),
        disclaimer = root.optString("disclaimer").ifBlank { DEFAULT_LAB_REPORT_DISCLAIMER },
    )
}

/**
 * Strict parsing makes impossible days or months fail instead of rolling over; the result is
 * midnight in the default time zone.
 */
private fun String.isoDateToEpochMs(): Long = runCatching {
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(this)?.time
}.getOrNull() ?: System.currentTimeMillis()

/**
 * Matches numbers with no leading zero whose digits are grouped in threes by commas, in any
 * decimal digits. "250,000" and "1,250.5" match, while "0,125" and "12,5" do not, so their comma
 * becomes a decimal point.
 */
private val THOUSANDS_GROUPED = Regex("^(?![0۰٠])\\p{Nd}{1,3}(?:,\\p{Nd}{3})+(?:\\.\\p{Nd}+)?$")

// Drops the commas of thousands groups, makes any other comma a decimal point and converts Persian
// and Arabic-Indic digits to ASCII digits.
private fun String.normalizeLabNumber(): String = trim()
    .let { if (it.matches(THOUSANDS_GROUPED)) it.replace(",", "") else it }
    .replace(',', '.')
    .map { character ->
        when (character.code) {
            in 0x06F0..0x06F9 -> character.code - 0x06F0 + '0'.code
            in 0x0660..0x0669 -> character.code - 0x0660 + '0'.code
            else -> character.code
        }.toChar()
    }
    .joinToString("")

/**
 * A null array gives an empty list, and entries longer than maxChars are dropped, not truncated.
 */
private fun JSONArray?.toTextList(maxItems: Int, maxChars: Int): List<String> = buildList {
    for (index in 0 until minOf(this@toTextList?.length() ?: 0, maxItems)) {
        this@toTextList?.optString(index, "")?.trim()?.takeIf { it.isNotBlank() && it.length <= maxChars }?.let(::add)
    }
}
