/*
 * Checks the app's parsers for AI replies. extractOutputText pulls the text out of a
 * responses-style body, and toAdvice, parseResponse and toLabReportExtraction turn that text into
 * typed results. The inputs are deliberately mixed: surrounding prose, code fences, out-of-range
 * numbers, unknown enum values and blank entries. Each test asserts which fields survive, which
 * are capped and which become null. Rejection shows up as a null from extractOutputText or an
 * IllegalArgumentException from toAdvice.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiWorkoutCoachLoadScope
import com.torvalia.app.domain.AiWorkoutProgressionDecision
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiResponseParsingTest {
    /**
     * A reasoning item comes before the message item, so extraction must find the output_text
     * inside the message and not simply take the first output entry.
     */
    private fun responsesBody(text: String) = JSONObject().put(
        "output",
        JSONArray()
            .put(JSONObject().put("type", "reasoning"))
            .put(
                JSONObject().put("type", "message").put(
                    "content",
                    JSONArray().put(JSONObject().put("type", "output_text").put("text", text)),
                ),
            ),
    )

    @Test
    fun coachAdviceIsReadFromTheMessageOutputOfAResponsesBody() {
        val advice = JSONObject()
            .put("headline", "هفته خوبی بود")
            .put("wins", JSONArray().put("سه جلسه کامل").put(" "))
            .put("next_session", "اسکوات با همان وزن")
            .put("confidence", 0.8)
            .put(
                "adjustment",
                JSONObject()
                    .put("decision", "progress")
                    .put("exercise_id", "Back-Squat")
                    .put("title", "اسکوات")
                    .put("load_kg", 1500)
                    .put("loadKg", 62.5)
                    .put("load_scope", "bogus")
                    .put("reps", 8.5)
                    .put("rest_seconds", 90),
            )
        // The JSON sits between lines of prose, so toAdvice must find the object inside the
        // surrounding text.
        val text = extractOutputText(responsesBody("نتیجه:\n$advice\nپایان"))!!

        val parsed = text.toAdvice()

        assertEquals("هفته خوبی بود", parsed.headline)
        // The blank " " win is dropped.
        assertEquals(listOf("سه جلسه کامل"), parsed.wins)
        assertEquals("اسکوات با همان وزن", parsed.nextSession)
        assertEquals(0.8, parsed.confidence, 0.0)
        assertEquals(AiWorkoutProgressionDecision.PROGRESS, parsed.adjustment.decision)
        // "Back-Squat" is not accepted as an exercise id and becomes null.
        assertNull(parsed.adjustment.exerciseId)
        // With both load_kg 1500 and loadKg 62.5 present, the parsed load is 62.5.
        assertEquals(62.5, parsed.adjustment.loadKg!!, 0.0)
        // The unknown load_scope "bogus" falls back to NOT_APPLICABLE.
        assertEquals(AiWorkoutCoachLoadScope.NOT_APPLICABLE, parsed.adjustment.loadScope)
        // The non-integer reps value of 8.5 gives null; it is not rounded.
        assertNull(parsed.adjustment.reps)
        assertEquals(90, parsed.adjustment.restSeconds)
    }

    @Test
    fun assistantReplyKeepsOnlyValidSuggestionsAndProposals() {
        val raw = JSONObject()
            .put("summary", "امروز یک شام سبک بخورید و آب کافی بنوشید.")
            .put("nextActions", JSONArray().put("یک لیوان آب بنوشید"))
            .put("confidence", 0.7)
            .put(
                "suggestedFoods",
                JSONArray()
                    .put(
                        JSONObject().put("name", "ماست").put("serving", "یک کاسه").put("caloriesKcal", 20_000)
                            .put("proteinGrams", 8).put("source", "LOCAL_CATALOG").put("mealSlot", "midnight"),
                    )
                    .put(JSONObject().put("name", "")),
            )
            .put("suggestedWaterMilliliters", JSONArray().put(250).put(10).put(9_000))
            .put(
                "proposals",
                JSONArray()
                    .put(JSONObject().put("proposalId", "p-1").put("kind", "edit_meal_plan").put("title", "شام سبک‌تر").put("summary", "شام را سبک‌تر کن"))
                    .put(JSONObject().put("proposalId", "p-2").put("kind", "Edit Plan").put("title", "x").put("summary", "y")),
            )

        // Here the JSON arrives wrapped in a json code fence.
        val reply = parseResponse("```json\n$raw\n```")

        assertEquals("امروز یک شام سبک بخورید و آب کافی بنوشید.", reply.summary)
        assertEquals(listOf("یک لیوان آب بنوشید"), reply.nextActions)
        // The food with an empty name is dropped.
        assertEquals(listOf("ماست"), reply.suggestedFoods.map { it.name })
        // The 20,000 kcal claim is capped at 10,000.
        assertEquals(10_000, reply.suggestedFoods.single().caloriesKcal)
        assertEquals("LOCAL_CATALOG", reply.suggestedFoods.single().source)
        // The unknown meal slot "midnight" becomes null, while the rest of the food is kept.
        assertNull(reply.suggestedFoods.single().mealSlot)
        // Of 250, 10 and 9,000 ml, only 250 is kept.
        assertEquals(listOf(250), reply.suggestedWaterMilliliters)
        // The proposal with kind "Edit Plan" is dropped; p-1 with kind edit_meal_plan is kept.
        assertEquals(listOf("p-1"), reply.proposals.map { it.id })
    }

    @Test
    fun labValuesKeepTheirThousandsAndTheirDecimalCommas() {
        val results = JSONArray()
            .put(JSONObject().put("testName", "PLT").put("value", "250,000").put("unit", "/µL"))
            .put(JSONObject().put("testName", "Cr").put("value", "۱,۲").put("unit", "mg/dL"))

        val rows = JSONObject().put("results", results).toString().toLabReportExtraction().rows

        // "250,000" reads its comma as a thousands separator, giving 250000. "۱,۲" in Persian
        // digits reads its comma as a decimal point, giving 1.2.
        assertEquals(listOf("250000", "1.2"), rows.map { it.value })
    }

    @Test
    fun replyWithoutJsonOrOutputIsRejected() {
        // A body whose output array is empty has no text, so the result is null.
        assertNull(extractOutputText(JSONObject().put("output", JSONArray())))
        // Text with no JSON object makes toAdvice throw.
        assertThrows(IllegalArgumentException::class.java) { "فقط متن ساده".toAdvice() }
    }
}
