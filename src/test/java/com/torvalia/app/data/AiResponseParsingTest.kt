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
        val text = extractOutputText(responsesBody("نتیجه:\n$advice\nپایان"))!!

        val parsed = text.toAdvice()

        assertEquals("هفته خوبی بود", parsed.headline)
        assertEquals(listOf("سه جلسه کامل"), parsed.wins)
        assertEquals("اسکوات با همان وزن", parsed.nextSession)
        assertEquals(0.8, parsed.confidence, 0.0)
        assertEquals(AiWorkoutProgressionDecision.PROGRESS, parsed.adjustment.decision)
        assertNull(parsed.adjustment.exerciseId)
        assertEquals(62.5, parsed.adjustment.loadKg!!, 0.0)
        assertEquals(AiWorkoutCoachLoadScope.NOT_APPLICABLE, parsed.adjustment.loadScope)
        assertNull(parsed.adjustment.reps)
        assertEquals(90, parsed.adjustment.restSeconds)
    }

    @Test
    fun replyWithoutJsonOrOutputIsRejected() {
        assertNull(extractOutputText(JSONObject().put("output", JSONArray())))
        assertThrows(IllegalArgumentException::class.java) { "فقط متن ساده".toAdvice() }
    }
}
