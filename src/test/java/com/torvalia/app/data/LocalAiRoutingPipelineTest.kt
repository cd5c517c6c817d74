/*
 * Drives LocalAiRoutingPipeline with a fixed three-answer pack, a fixed ConfidencePolicy and fake
 * classifiers, and checks which route and reason each question gets. Text first meets an input
 * gate, then the rule engine, then the classifier's prediction. That prediction is judged by the
 * policy's thresholds, margins and model and label versions. Last comes the pack lookup or an
 * on-device calorie calculation. packReads counts the calls to the pack source, showing that gated
 * text is turned back before the pack is read.
 */
package com.torvalia.app.data

import com.torvalia.app.model.WeeklyProgram
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalAiRoutingPipelineTest {
    /**
     * The sleep answer's safetyCategory is spelled in lowercase with a hyphen, and the pack still
     * decodes. The calorie answer is marked as a deterministic calculation.
     */
    private val pack = LocalAnswerPackCodec.decode(
        """
        {"schemaVersion":1,
         "manifest":{"answerPackId":"test-pack","contentVersion":2,"requiredModelId":"parsbert-intent-fa",
           "requiredModelVersion":"m1","labelsVersion":"l1","minimumAppVersionCode":1,"reviewDate":"2026-01-01"},
         "answers":[
           {"answerId":"a-greeting","intentId":"greeting","answerText":"سلام، در خدمتم.","safetyCategory":"SAFE_INFORMATIONAL"},
           {"answerId":"a-sleep","intentId":"sleep_tips","answerText":"هر شب هفت تا نه ساعت بخوابید.","safetyCategory":"safe-informational"},
           {"answerId":"a-calories","intentId":"calorie_total","answerText":"مجموع کالری ثبت‌شده","safetyCategory":"DETERMINISTIC_CALCULATION","deterministicCalculation":true}
         ]}
        """.trimIndent().toByteArray(),
    )
    /**
     * High confidence needs at least 0.8 with a margin of 0.2 over the runner-up, and
     * clarification starts at 0.5 with a margin of 0.1. Predictions must carry model m1 and labels
     * l1.
     */
    private val policy = ConfidencePolicy(
        configVersion = "c1",
        modelVersion = "m1",
        labelsVersion = "l1",
        highThreshold = 0.8f,
        clarificationThreshold = 0.5f,
        minimumHighMargin = 0.2f,
        minimumMediumMargin = 0.1f,
    )
    private var packReads = 0
    private val packSource = object : LocalAiAnswerPackSource {
        override suspend fun activePack(): LocalAnswerPack = pack.also { packReads++ }
    }

    /**
     * By default the classifier returns null, meaning it has no prediction, and input is limited
     * to 800 characters.
     */
    private fun pipeline(
        prediction: ((String) -> IntentPrediction?) = { null },
        maximumInputCharacters: Int = 800,
    ) = LocalAiRoutingPipeline(
        answerPackSource = packSource,
        intentClassifier = object : LocalAiIntentClassifier {
            override suspend fun classifyOrNull(normalizedText: String) = prediction(normalizedText)
        },
        confidencePolicy = policy,
        ruleEngine = DefaultLocalAiRuleEngine,
        maximumInputCharacters = maximumInputCharacters,
    )

    private fun sleepPrediction(text: String, confidence: Float, second: Float, modelVersion: String = "m1") =
        IntentPrediction(
            intentId = "sleep_tips",
            confidence = confidence,
            secondBestConfidence = second,
            normalizedText = text,
            source = IntentSource.PARSBERT_LOCAL,
            modelVersion = modelVersion,
            labelsVersion = "l1",
        )

    @Test
    fun greetingIsAnsweredByTheRuleEngineFromThePack() = runBlocking {
        // The exact greeting is answered by the rule engine from the pack. The decision carries
        // the pack's version 2 and needs no network.
        val decision = pipeline().route("سلام")

        assertEquals(LocalAiRoute.RULE_ANSWER, decision.route)
        assertEquals(LocalAiRouteReason.EXACT_MATCH, decision.reason)
        assertEquals("a-greeting", decision.answerId)
        assertEquals("سلام، در خدمتم.", decision.answerText)
        assertEquals(2, decision.answerPackVersion)
        assertFalse(decision.requiresNetwork)
    }

    @Test
    fun inputGateAsksForCorrectionBeforeAnyLookup() = runBlocking {
        // The limit of 30 characters makes the first sentence, 35 characters long, too long. The
        // other cases are Cyrillic text, digits with punctuation only, and a request to both
        // increase and decrease.
        val gated = pipeline(maximumInputCharacters = 30)
        val cases = mapOf(
            "برنامه خواب من برای هفته آینده چیست" to LocalAiRouteReason.INPUT_TOO_LONG,
            "Привет как дела" to LocalAiRouteReason.UNSUPPORTED_LANGUAGE,
            "۱۲۳ ؟!" to LocalAiRouteReason.MEANINGLESS_TEXT,
            "وزنم را افزایش و کاهش بده" to LocalAiRouteReason.CONFLICTING_CLAUSES,
        )
        cases.forEach { (text, reason) ->
            val decision = gated.route(text)
            // The input text is the assertion message, so a failure names the case.
            assertEquals(text, reason, decision.reason)
            assertEquals(LocalAiRoute.CLARIFICATION, decision.route)
            assertTrue(!decision.clarificationQuestion.isNullOrBlank())
        }
        // No case reached the pack source, so the gate runs before any lookup.
        assertEquals(0, packReads)
    }

    @Test
    fun modelPredictionIsRoutedByConfidenceAndVersion() = runBlocking {
        val text = "چطور بهتر بخوابم"
        // A confidence of 0.95 over 0.02 clears 0.8 with a margin of 0.93, so the pack's sleep
        // answer is served from the model.
        val high = pipeline({ sleepPrediction(it, 0.95f, 0.02f) }).route(text)
        assertEquals(LocalAiRoute.MODEL_ANSWER, high.route)
        assertEquals(LocalAiRouteReason.HIGH_CONFIDENCE_INTENT, high.reason)
        assertEquals("هر شب هفت تا نه ساعت بخوابید.", high.answerText)

        // A confidence of 0.6 lies between 0.5 and 0.8, with a margin of 0.15, so the user is
        // asked to clarify.
        val medium = pipeline({ sleepPrediction(it, 0.6f, 0.45f) }).route(text)
        assertEquals(LocalAiRoute.CLARIFICATION, medium.route)
        assertEquals(LocalAiRouteReason.MEDIUM_CONFIDENCE, medium.reason)

        // A confidence of 0.3 is below 0.5, so the question goes to the server and needs the
        // network.
        val low = pipeline({ sleepPrediction(it, 0.3f, 0.2f) }).route(text)
        assertEquals(LocalAiRoute.SERVER_FALLBACK, low.route)
        assertEquals(LocalAiRouteReason.LOW_CONFIDENCE, low.reason)
        assertTrue(low.requiresNetwork)

        // High confidence does not help when the model version m2 matches neither the policy's nor
        // the pack's m1; no answer text is given.
        val otherModel = pipeline({ sleepPrediction(it, 0.95f, 0.02f, modelVersion = "m2") }).route(text)
        assertEquals(LocalAiRouteReason.INCOMPATIBLE_VERSIONS, otherModel.reason)
        assertEquals(null, otherModel.answerText)
    }

    @Test
    fun missingModelOrPackFallsBackToTheServer() = runBlocking {
        val text = "چطور بهتر بخوابم"
        // The default classifier returns null, which is reported as MODEL_UNAVAILABLE.
        assertEquals(LocalAiRouteReason.MODEL_UNAVAILABLE, pipeline().route(text).reason)

        // A pack source that throws sends even a confident prediction to the server. This pipeline
        // is built without a ruleEngine argument.
        val noPack = LocalAiRoutingPipeline(
            answerPackSource = object : LocalAiAnswerPackSource {
                override suspend fun activePack(): LocalAnswerPack = error("no pack installed")
            },
            intentClassifier = object : LocalAiIntentClassifier {
                override suspend fun classifyOrNull(normalizedText: String) = sleepPrediction(normalizedText, 0.95f, 0.02f)
            },
            confidencePolicy = policy,
        ).route(text)
        assertEquals(LocalAiRoute.SERVER_FALLBACK, noPack.route)
        assertEquals(LocalAiRouteReason.ANSWER_PACK_UNAVAILABLE, noPack.reason)
    }

    @Test
    fun calorieQuestionIsCalculatedOnDeviceOrSentOn() = runBlocking {
        val text = "جمع انرژی دریافتی"
        // The period covers times from 1,000,000 up to, but not including, 2,000,000.
        val period = PerformancePeriod(startEpochMs = 1_000_000L, endExclusiveEpochMs = 2_000_000L)
        // Every route call classifies the text as calorie_total at 0.97 and passes a device
        // snapshot dated 1,500,000, fresh until freshUntil.
        fun route(entries: List<PerformanceCalorieEntry>, freshUntil: Long = Long.MAX_VALUE) = runBlocking {
            LocalAiRoutingPipeline(
                answerPackSource = packSource,
                intentClassifier = object : LocalAiIntentClassifier {
                    override suspend fun classifyOrNull(normalizedText: String) = IntentPrediction(
                        intentId = "calorie_total",
                        confidence = 0.97f,
                        normalizedText = normalizedText,
                        source = IntentSource.PARSBERT_LOCAL,
                        modelVersion = "m1",
                        labelsVersion = "l1",
                    )
                },
                confidencePolicy = policy,
            ).route(
                text,
                LocalAiRoutingContext(
                    performanceRequest = PerformanceCalculationRequest.CalorieTotal(period),
                    performanceSnapshot = PerformanceDataSnapshot(
                        program = WeeklyProgram(),
                        history = emptyList(),
                        source = PerformanceDataSource.DEVICE_LOCAL_CACHE,
                        dataAsOfEpochMs = 1_500_000L,
                        freshUntilEpochMs = freshUntil,
                        calorieEntries = entries,
                    ),
                ),
            )
        }
        // The first two entries fall inside the period, and the third, at 2,500,000, falls outside
        // it.
        val entries = listOf(
            PerformanceCalorieEntry("e1", 1_100_000L, 500),
            PerformanceCalorieEntry("e2", 1_300_000L, 700),
            PerformanceCalorieEntry("e3", 2_500_000L, 900),
        )

        val calculated = route(entries)
        assertEquals(LocalAiRoute.DETERMINISTIC_CALCULATION, calculated.route)
        // 500 plus 700 gives 1200, shown in Persian digits; the 900 outside the period is left
        // out.
        assertTrue(calculated.answerText!!.contains("۱۲۰۰"))

        // Repeating the first entry duplicates its id e1, and the snapshot is rejected as invalid
        // data.
        assertEquals(LocalAiRouteReason.PERFORMANCE_DATA_INVALID, route(entries + entries.first()).reason)
        // Freshness ending at 1,600,000 instead of Long.MAX_VALUE makes the calculation go to the
        // server.
        val stale = route(entries, freshUntil = 1_600_000L)
        assertEquals(LocalAiRoute.SERVER_FALLBACK, stale.route)
        assertEquals(LocalAiRouteReason.SERVER_REQUIRED_FOR_PERFORMANCE, stale.reason)
        // Only the entry outside the period remains, leaving nothing to add up, so the user is
        // asked for clarification.
        val empty = route(entries.takeLast(1))
        assertEquals(LocalAiRoute.CLARIFICATION, empty.route)
        assertEquals(LocalAiRouteReason.CALCULATION_UNAVAILABLE, empty.reason)
    }
}
