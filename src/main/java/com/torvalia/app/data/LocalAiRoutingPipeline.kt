/*
 * Routes one user text to one of five outcomes: a rule answer, a model answer, a deterministic
 * calculation, a clarification, or a server fallback. route normalizes the text, applies the input
 * gate, tries the rule engine (exact match, then safe rule), loads the active answer pack and,
 * only if no rule matched, runs the intent classifier. Failures in the rule engine, pack source
 * and classifier become null through routingOrNull, so they lead to fallback decisions instead of
 * exceptions. The whole run is wrapped in finish, which stamps latency and records one telemetry
 * event per decision.
 */
package com.torvalia.app.data

import java.util.concurrent.CancellationException

/**
 * Any failure inside block becomes null, so a faulty component turns into an "unavailable"
 * outcome. CancellationException is rethrown so that coroutine cancellation still stops routing.
 */
internal suspend fun <T> routingOrNull(block: suspend () -> T): T? =
    try {
        block()
    } catch (cause: CancellationException) {
        throw cause
    } catch (_: Throwable) {
        null
    }

/**
 * ACCEPT has no rejection reason and throws IllegalStateException through error(). Callers must
 * first check that the reason is not ACCEPT, as route does.
 */
internal fun LocalAiInputGateReason.toRouteReason(): LocalAiRouteReason = when (this) {
    LocalAiInputGateReason.ACCEPT -> error("accepted input has no route rejection reason")
    LocalAiInputGateReason.INPUT_TOO_LONG -> LocalAiRouteReason.INPUT_TOO_LONG
    LocalAiInputGateReason.UNSUPPORTED_LANGUAGE -> LocalAiRouteReason.UNSUPPORTED_LANGUAGE
    LocalAiInputGateReason.CONFLICTING_CLAUSES -> LocalAiRouteReason.CONFLICTING_CLAUSES
    LocalAiInputGateReason.MEANINGLESS_TEXT -> LocalAiRouteReason.MEANINGLESS_TEXT
}

/**
 * Only maximumInputCharacters is validated here. A null semanticSearchEngine turns off the
 * semantic fallback for predictions whose intent has no pack answer. clockNanos is used only for
 * latency.
 */
class LocalAiRoutingPipeline(
    private val answerPackSource: LocalAiAnswerPackSource,
    private val intentClassifier: LocalAiIntentClassifier,
    private val confidencePolicy: ConfidencePolicy,
    private val ruleEngine: LocalAiRuleEngine = NoopLocalAiRuleEngine,
    private val deterministicCalculator: LocalAiDeterministicCalculator = LocalAiPerformanceDeterministicCalculator(),
    private val semanticSearchEngine: LocalSemanticSearchEngine? = null,
    private val normalizer: PersianTextNormalizer = PersianTextNormalizer,
    private val clockNanos: () -> Long = System::nanoTime,
    private val telemetry: LocalAiTelemetry = NoopLocalAiTelemetry,
    private val maximumInputCharacters: Int = 800,
) {
    init {
        // Construction fails with IllegalArgumentException unless the limit is between 1 and 8000,
        // inclusive.
        require(maximumInputCharacters in 1..8_000)
    }

    /**
     * The start time is taken once, before normalization, so the reported latency covers the whole
     * route, rule engine and classifier calls included.
     */
    suspend fun route(
        originalText: String,
        context: LocalAiRoutingContext = LocalAiRoutingContext(),
    ): LocalAiRouteDecision = finish(clockNanos()) {
        // A blank original short-circuits before the normalizer runs, so the decision records an
        // empty normalized text.
        if (originalText.isBlank()) {
            return@finish serverDecision(originalText, "", LocalAiRouteReason.EMPTY_INPUT)
        }
        val normalized = normalizer.normalize(originalText)
        // A non-blank original can still normalize to blank; that case gets the same EMPTY_INPUT
        // server decision.
        if (normalized.isBlank()) {
            return@finish serverDecision(originalText, normalized, LocalAiRouteReason.EMPTY_INPUT)
        }

        val inputGate = LocalAiInputGate.assess(
            originalText = originalText,
            normalizedText = normalized,
            maximumCharacters = maximumInputCharacters,
        )
        // Every rejection becomes a local clarification, not a server call. requireNotNull expects
        // the gate to supply a question for each rejection and throws IllegalArgumentException if
        // it does not.
        if (inputGate.reason != LocalAiInputGateReason.ACCEPT) {
            return@finish inputGateDecision(
                originalText = originalText,
                normalizedText = normalized,
                reason = inputGate.reason.toRouteReason(),
                question = requireNotNull(inputGate.question),
            )
        }

        // The safe-rule lookup runs only when the exact lookup gives null, whether from no match
        // or from a failure. The pack is loaded in every case, because both the rule paths and the
        // classifier path need it.
        val exact = routingOrNull { ruleEngine.exactMatch(originalText, normalized, context) }
        val safeRule = exact ?: routingOrNull { ruleEngine.safeRuleMatch(originalText, normalized, context) }
        val pack = routingOrNull { answerPackSource.activePack() }

        // An exact match takes precedence and is labelled EXACT_MATCH; a safe-rule match is
        // reached only when there is no exact one.
        exact?.let {
            return@finish routeRuleMatch(
                originalText,
                normalized,
                it,
                pack,
                LocalAiRouteReason.EXACT_MATCH,
                context,
            )
        }
        safeRule?.let {
            return@finish routeRuleMatch(
                originalText,
                normalized,
                it,
                pack,
                LocalAiRouteReason.SAFE_RULE_MATCH,
                context,
            )
        }

        // When the classifier gives nothing, a missing pack is reported before a missing model. So
        // if both are unavailable, the reason is ANSWER_PACK_UNAVAILABLE.
        val prediction = routingOrNull { intentClassifier.classifyOrNull(normalized) }
            ?: return@finish serverDecision(
                originalText,
                normalized,
                if (pack == null) {
                    LocalAiRouteReason.ANSWER_PACK_UNAVAILABLE
                } else {
                    LocalAiRouteReason.MODEL_UNAVAILABLE
                },
                pack = pack,
            )
        // Here the classifier worked but the pack did not load. The prediction is still attached
        // so the fallback records intent, confidence and band.
        if (pack == null) {
            return@finish serverDecision(
                originalText,
                normalized,
                LocalAiRouteReason.ANSWER_PACK_UNAVAILABLE,
                prediction = prediction,
            )
        }

        routePrediction(originalText, normalized, prediction, pack, context)
    }

    /**
     * finish is inline, so the non-suspend block parameter can still contain the suspend calls
     * made in route. Latency is whole milliseconds by integer division, clamped at 0. For example,
     * a difference of 2_500_000 ns becomes 2 ms. The telemetry call sits in runCatching, so a
     * telemetry failure never changes or loses the returned decision.
     */
    private inline fun finish(
        startedAt: Long,
        block: (Long) -> LocalAiRouteDecision,
    ): LocalAiRouteDecision {
        val decision = block(startedAt).let {
            it.copy(latencyMs = ((clockNanos() - startedAt) / 1_000_000L).coerceAtLeast(0))
        }
        // CLARIFICATION counts as neither localAnswerSuccess nor serverFallback. Only RULE_ANSWER,
        // MODEL_ANSWER and DETERMINISTIC_CALCULATION count as success.
        runCatching {
            telemetry.record(
                LocalAiTelemetryEvent.Route(
                    route = decision.route,
                    reason = decision.reason,
                    confidenceBucket = decision.confidenceBand.toTelemetryBucket(),
                    modelVersion = decision.modelVersion,
                    labelsVersion = decision.labelsVersion,
                    answerPackVersion = decision.answerPackVersion,
                    latencyMs = decision.latencyMs,
                    localAnswerSuccess = decision.route == LocalAiRoute.RULE_ANSWER ||
                        decision.route == LocalAiRoute.MODEL_ANSWER ||
                        decision.route == LocalAiRoute.DETERMINISTIC_CALCULATION,
                    serverFallback = decision.route == LocalAiRoute.SERVER_FALLBACK,
                ),
            )
        }
        return decision
    }

    /**
     * A rule match is checked in this order: pack present, answer for the intent, safety, then
     * missing requirements, which include the rule's own requiredEntities. The band is always
     * fixed at HIGH, whatever the rule's confidence value.
     */
    private suspend fun routeRuleMatch(
        originalText: String,
        normalizedText: String,
        match: LocalAiRuleMatch,
        pack: LocalAnswerPack?,
        sourceReason: LocalAiRouteReason,
        context: LocalAiRoutingContext,
    ): LocalAiRouteDecision {
        // Without a pack, the rule's intent and both confidences are still recorded on the
        // fallback so it can be traced.
        if (pack == null) {
            return serverDecision(
                originalText,
                normalizedText,
                LocalAiRouteReason.ANSWER_PACK_UNAVAILABLE,
                intentId = match.intentId,
                confidence = match.confidence,
                secondProbability = match.secondBestConfidence,
            )
        }
        val answer = pack.answerFor(match.intentId)
            ?: return serverDecision(
                originalText,
                normalizedText,
                LocalAiRouteReason.ANSWER_NOT_FOUND,
                pack = pack,
                intentId = match.intentId,
                confidence = match.confidence,
                secondProbability = match.secondBestConfidence,
            )
        // An answer that is not eligible goes to the server with a reason from its safety class,
        // before any context is checked.
        val safetyReason = answer.unsafeReason()
        if (safetyReason != null) {
            return serverDecision(
                originalText,
                normalizedText,
                safetyReason,
                pack = pack,
                intentId = match.intentId,
                answerId = answer.answerId,
                confidence = match.confidence,
                secondProbability = match.secondBestConfidence,
            )
        }
        // The rule's requiredEntities are added to the answer's own required keys. A rule can
        // therefore demand more context than the answer declares.
        val missing = missingRequirements(answer, match.requiredEntities, normalizedText, context)
        if (missing.isNotEmpty()) {
            return clarificationDecision(
                originalText,
                normalizedText,
                match.intentId,
                answer,
                pack,
                match.confidence,
                match.secondBestConfidence,
                ConfidenceBand.HIGH,
                missing,
                LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
            )
        }
        // No modelVersion is passed, so completeLocalAnswer labels a completed non-calculation
        // answer as RULE_ANSWER.
        return completeLocalAnswer(
            originalText = originalText,
            normalizedText = normalizedText,
            intentId = match.intentId,
            answer = answer,
            pack = pack,
            confidence = match.confidence,
            secondProbability = match.secondBestConfidence,
            confidenceBand = ConfidenceBand.HIGH,
            sourceReason = sourceReason,
            context = context,
        )
    }

    /**
     * Checks run in this order: version compatibility, answer presence or semantic fallback,
     * safety, then band. A version mismatch wins over everything else, so even a HIGH prediction
     * with a valid answer goes to the server.
     */
    private suspend fun routePrediction(
        originalText: String,
        normalizedText: String,
        prediction: IntentPrediction,
        pack: LocalAnswerPack,
        context: LocalAiRoutingContext,
    ): LocalAiRouteDecision {
        val answer = pack.answerFor(prediction.intentId)
        val confidenceBand = confidencePolicy.bandFor(prediction)
        // Null versions are passed to compatibilityErrors as empty strings. The manifest
        // comparison below uses the raw nullable values, so a null prediction version matches only
        // a null manifest version.
        val modelVersion = prediction.modelVersion.orEmpty()
        val compatibilityErrors = confidencePolicy.compatibilityErrors(
            expectedModelVersion = modelVersion,
            expectedLabelsVersion = prediction.labelsVersion.orEmpty(),
        ) + buildList {
            // Both manifest versions must equal the prediction's exactly. Each mismatch adds its
            // own message, but any non-empty list gives INCOMPATIBLE_VERSIONS.
            if (pack.manifest.requiredModelVersion != prediction.modelVersion) {
                add("answer pack modelVersion is incompatible")
            }
            if (pack.manifest.labelsVersion != prediction.labelsVersion) {
                add("answer pack labelsVersion is incompatible")
            }
        }
        if (compatibilityErrors.isNotEmpty()) {
            return serverDecision(
                originalText,
                normalizedText,
                LocalAiRouteReason.INCOMPATIBLE_VERSIONS,
                prediction = prediction,
                answer = answer,
                pack = pack,
                confidenceBand = confidenceBand,
            )
        }
        // Semantic search is tried only when the pack has no answer for the intent and an engine
        // is configured. A disabled answer goes straight to ANSWER_NOT_FOUND with no semantic
        // attempt.
        if (answer == null || !answer.enabled) {
            return if (answer == null && semanticSearchEngine != null) {
                routeSemanticFallback(originalText, normalizedText, prediction, pack, context)
            } else {
                serverDecision(
                    originalText,
                    normalizedText,
                    LocalAiRouteReason.ANSWER_NOT_FOUND,
                    prediction = prediction,
                    pack = pack,
                    confidenceBand = confidenceBand,
                )
            }
        }
        // The labelled return leaves routePrediction from inside the let block.
        answer.unsafeReason()?.let { reason ->
            return serverDecision(
                originalText,
                normalizedText,
                reason,
                prediction = prediction,
                answer = answer,
                pack = pack,
                confidenceBand = confidenceBand,
            )
        }
        // Computed before the band switch, so the LOW fallback and the MEDIUM clarification also
        // record which keys were missing. Classifier paths pass no rule entities.
        val missing = missingRequirements(answer, emptySet(), normalizedText, context)
        return when (confidenceBand) {
            ConfidenceBand.LOW -> serverDecision(
                originalText,
                normalizedText,
                LocalAiRouteReason.LOW_CONFIDENCE,
                prediction = prediction,
                answer = answer,
                pack = pack,
                confidenceBand = confidenceBand,
                missingKeys = missing,
            )
            // MEDIUM always asks for clarification, even if missing is empty. The answer's first
            // clarification question is used unless none exists.
            ConfidenceBand.MEDIUM -> clarificationDecision(
                originalText,
                normalizedText,
                prediction.intentId,
                answer,
                pack,
                prediction.confidence,
                prediction.secondBestConfidence,
                confidenceBand,
                missing,
                LocalAiRouteReason.MEDIUM_CONFIDENCE,
                modelVersion = prediction.modelVersion,
                labelsVersion = prediction.labelsVersion,
            )
            // HIGH with missing keys asks for clarification. Otherwise it completes locally. The
            // reason passed for calculations is replaced inside completeLocalAnswer whenever the
            // calculation completes.
            ConfidenceBand.HIGH -> {
                if (missing.isNotEmpty()) {
                    clarificationDecision(
                        originalText,
                        normalizedText,
                        prediction.intentId,
                        answer,
                        pack,
                        prediction.confidence,
                        prediction.secondBestConfidence,
                        confidenceBand,
                        missing,
                        LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
                        modelVersion = prediction.modelVersion,
                        labelsVersion = prediction.labelsVersion,
                    )
                } else {
                    completeLocalAnswer(
                        originalText = originalText,
                        normalizedText = normalizedText,
                        intentId = prediction.intentId,
                        answer = answer,
                        pack = pack,
                        confidence = prediction.confidence,
                        secondProbability = prediction.secondBestConfidence,
                        confidenceBand = confidenceBand,
                        sourceReason = if (answer.requiresCalculation) {
                            LocalAiRouteReason.CALCULATION_CONTEXT_READY
                        } else {
                            LocalAiRouteReason.HIGH_CONFIDENCE_INTENT
                        },
                        context = context,
                        modelVersion = prediction.modelVersion,
                        labelsVersion = prediction.labelsVersion,
                    )
                }
            }
        }
    }

    /**
     * A null engine is treated as INDEX_UNAVAILABLE and ends in SEMANTIC_NO_MATCH. A semantic
     * match is accepted only through the same safety and missing-context checks as other paths.
     * Confidence and band come from the classifier prediction, not from the similarity scores.
     */
    private suspend fun routeSemanticFallback(
        originalText: String,
        normalizedText: String,
        prediction: IntentPrediction,
        pack: LocalAnswerPack,
        context: LocalAiRoutingContext,
    ): LocalAiRouteDecision {
        val semantic = semanticSearchEngine?.search(normalizedText, prediction, pack)
            ?: LocalSemanticSearchResult.NoMatch(LocalSemanticNoMatchReason.INDEX_UNAVAILABLE)
        return when (semantic) {
            is LocalSemanticSearchResult.Match -> {
                // The entry must match an answer on both answerId and intentId. An answer found
                // under only one of them is treated as no match, and the similarity data is kept
                // on the fallback.
                val semanticAnswer = pack.answers.firstOrNull {
                    it.answerId == semantic.entry.answerId && it.intentId == semantic.entry.intentId
                }
                if (semanticAnswer == null || !semanticAnswer.enabled) {
                    serverDecision(
                        originalText,
                        normalizedText,
                        LocalAiRouteReason.SEMANTIC_NO_MATCH,
                        prediction = prediction,
                        pack = pack,
                        semanticMatch = semantic,
                    )
                } else {
                    val unsafe = semanticAnswer.unsafeReason()
                    if (unsafe != null) {
                        serverDecision(
                            originalText,
                            normalizedText,
                            unsafe,
                            prediction = prediction,
                            answer = semanticAnswer,
                            pack = pack,
                            semanticMatch = semantic,
                        )
                    } else {
                        // The answer is completed under the semantic answer's intent, not the
                        // classifier's intent. This changes which workout answer or calculation is
                        // used.
                        val missing = missingRequirements(semanticAnswer, emptySet(), normalizedText, context)
                        if (missing.isNotEmpty()) {
                            clarificationDecision(
                                originalText,
                                normalizedText,
                                semanticAnswer.intentId,
                                semanticAnswer,
                                pack,
                                prediction.confidence,
                                prediction.secondBestConfidence,
                                confidencePolicy.bandFor(prediction),
                                missing,
                                LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
                                modelVersion = prediction.modelVersion,
                                labelsVersion = prediction.labelsVersion,
                                semanticMatch = semantic,
                            )
                        } else {
                            completeLocalAnswer(
                                originalText,
                                normalizedText,
                                semanticAnswer.intentId,
                                semanticAnswer,
                                pack,
                                prediction.confidence,
                                prediction.secondBestConfidence,
                                confidencePolicy.bandFor(prediction),
                                LocalAiRouteReason.SEMANTIC_MATCH,
                                context,
                                prediction.modelVersion,
                                prediction.labelsVersion,
                                semantic,
                            )
                        }
                    }
                }
            }
            is LocalSemanticSearchResult.NoMatch -> serverDecision(
                originalText,
                normalizedText,
                if (semantic.reason == LocalSemanticNoMatchReason.SAFETY_BLOCKED) {
                    // Only SAFETY_BLOCKED becomes a safety reason. Every other no-match reason,
                    // INDEX_UNAVAILABLE included, is reported as SEMANTIC_NO_MATCH, with the
                    // search's similarities and versions attached.
                    LocalAiRouteReason.SERVER_REQUIRED_FOR_SAFETY
                } else {
                    LocalAiRouteReason.SEMANTIC_NO_MATCH
                },
                prediction = prediction,
                pack = pack,
                semanticResult = semantic,
            )
        }
    }

    /**
     * Finishes an answer that has passed all checks. A non-calculation answer is labelled
     * RULE_ANSWER when modelVersion is null and MODEL_ANSWER otherwise, so the label depends only
     * on that argument. The margin is confidence minus secondProbability; for example, 0.9 and 0.3
     * give 0.6.
     */
    private suspend fun completeLocalAnswer(
        originalText: String,
        normalizedText: String,
        intentId: String,
        answer: LocalAnswer,
        pack: LocalAnswerPack,
        confidence: Float,
        secondProbability: Float,
        confidenceBand: ConfidenceBand,
        sourceReason: LocalAiRouteReason,
        context: LocalAiRoutingContext,
        modelVersion: String? = null,
        labelsVersion: String? = null,
        semanticMatch: LocalSemanticSearchResult.Match? = null,
    ): LocalAiRouteDecision {
        if (!answer.requiresCalculation) {
            // A non-null workout text from the user's program replaces the pack's static
            // answerText. A null result keeps the pack text.
            val workoutAnswer = LocalWorkoutAnswerResolver.answerFor(
                intentId = intentId,
                program = context.workoutProgram,
                requestedDay = context.requestedWorkoutDay,
                requestedExercise = context.requestedExercise,
            )
            return LocalAiRouteDecision(
                route = if (modelVersion == null) {
                    LocalAiRoute.RULE_ANSWER
                } else {
                    LocalAiRoute.MODEL_ANSWER
                },
                reason = sourceReason,
                originalText = originalText,
                normalizedText = normalizedText,
                intentId = intentId,
                answerId = answer.answerId,
                confidence = confidence,
                secondProbability = secondProbability,
                confidenceMargin = confidence - secondProbability,
                modelVersion = modelVersion,
                labelsVersion = labelsVersion,
                confidenceBand = confidenceBand,
                answerPackVersion = pack.manifest.contentVersion,
                answerText = workoutAnswer ?: answer.answerText,
                semanticSimilarity = semanticMatch?.similarity,
                secondSemanticSimilarity = semanticMatch?.secondSimilarity,
                embeddingModelVersion = semanticMatch?.embeddingModelVersion,
                semanticIndexVersion = semanticMatch?.indexVersion,
            )
        }
        // The calculator receives the full routing context, so performance data comes from the
        // caller rather than from the pack.
        val calculation = deterministicCalculator.calculate(
            LocalAiCalculationRequest(
                intentId = intentId,
                normalizedText = normalizedText,
                context = context,
            ),
        )
        // The branches are checked in order: completed, then serverRequired, then a non-blank
        // clarification question, then everything else. A null calculation skips the first three
        // and falls back with CALCULATION_UNAVAILABLE.
        return when {
            calculation?.completed == true -> LocalAiRouteDecision(
                route = LocalAiRoute.DETERMINISTIC_CALCULATION,
                reason = LocalAiRouteReason.CALCULATION_CONTEXT_READY,
                originalText = originalText,
                normalizedText = normalizedText,
                intentId = intentId,
                answerId = answer.answerId,
                confidence = confidence,
                secondProbability = secondProbability,
                confidenceMargin = confidence - secondProbability,
                modelVersion = modelVersion,
                labelsVersion = labelsVersion,
                confidenceBand = confidenceBand,
                answerPackVersion = pack.manifest.contentVersion,
                answerText = calculation.answerText,
                semanticSimilarity = semanticMatch?.similarity,
                secondSemanticSimilarity = semanticMatch?.secondSimilarity,
                embeddingModelVersion = semanticMatch?.embeddingModelVersion,
                semanticIndexVersion = semanticMatch?.indexVersion,
            )
            // When the calculator sets no serverReason, SERVER_REQUIRED_FOR_PERFORMANCE is used.
            calculation?.serverRequired == true -> serverDecision(
                originalText,
                normalizedText,
                calculation.serverReason ?: LocalAiRouteReason.SERVER_REQUIRED_FOR_PERFORMANCE,
                pack = pack,
                intentId = intentId,
                answerId = answer.answerId,
                confidence = confidence,
                secondProbability = secondProbability,
                modelVersion = modelVersion,
                labelsVersion = labelsVersion,
                confidenceBand = confidenceBand,
            )
            // The calculator's question replaces the pack's questions. No missing keys are listed,
            // because the calculator itself decided what to ask.
            !calculation?.clarificationQuestion.isNullOrBlank() -> clarificationDecision(
                originalText,
                normalizedText,
                intentId,
                answer,
                pack,
                confidence,
                secondProbability,
                confidenceBand,
                emptySet(),
                LocalAiRouteReason.CALCULATION_UNAVAILABLE,
                modelVersion = modelVersion,
                labelsVersion = labelsVersion,
                questionOverride = calculation?.clarificationQuestion,
                semanticMatch = semanticMatch,
            )
            else -> serverDecision(
                originalText,
                normalizedText,
                LocalAiRouteReason.CALCULATION_UNAVAILABLE,
                pack = pack,
                intentId = intentId,
                answerId = answer.answerId,
                confidence = confidence,
                secondProbability = secondProbability,
                modelVersion = modelVersion,
                labelsVersion = labelsVersion,
                confidenceBand = confidenceBand,
                semanticMatch = semanticMatch,
            )
        }
    }

    /**
     * Builds the union of the answer's context keys, the answer's entities and the rule's
     * entities. A key counts as satisfied if context.has finds it or if the entity collector finds
     * it in the normalized text. For example, with required {"a","b"}, context holding "a" and the
     * text yielding "b", the result is empty. toSet removes duplicates across the three sources.
     */
    private fun missingRequirements(
        answer: LocalAnswer,
        ruleRequiredEntities: Set<String>,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): Set<String> {
        val inputEntities = PersianLocalEntityCollector.collect(normalizedText)
        return (answer.requiredContextKeys + answer.requiredEntities + ruleRequiredEntities)
            .filterNot { key -> context.has(key) || key in inputEntities }
            .toSet()
    }

    /**
     * A clarification never needs the network. The question is chosen in order: the override, then
     * the answer's first clarification question, then a fixed generic prompt. So the question is
     * never null even if the pack lists none.
     */
    private fun clarificationDecision(
        originalText: String,
        normalizedText: String,
        intentId: String,
        answer: LocalAnswer,
        pack: LocalAnswerPack,
        confidence: Float,
        secondProbability: Float,
        confidenceBand: ConfidenceBand,
        missingKeys: Set<String>,
        reason: LocalAiRouteReason,
        modelVersion: String? = null,
        labelsVersion: String? = null,
        questionOverride: String? = null,
        semanticMatch: LocalSemanticSearchResult.Match? = null,
    ): LocalAiRouteDecision = LocalAiRouteDecision(
        route = LocalAiRoute.CLARIFICATION,
        reason = reason,
        originalText = originalText,
        normalizedText = normalizedText,
        intentId = intentId,
        answerId = answer.answerId,
        confidence = confidence,
        secondProbability = secondProbability,
        confidenceMargin = confidence - secondProbability,
        modelVersion = modelVersion,
        labelsVersion = labelsVersion,
        confidenceBand = confidenceBand,
        answerPackVersion = pack.manifest.contentVersion,
        missingContextKeys = missingKeys,
        requiresNetwork = false,
        clarificationQuestion = questionOverride
            ?: answer.clarificationQuestions.firstOrNull()
            ?: "لطفاً اطلاعات لازم را مشخص کنید.",
        semanticSimilarity = semanticMatch?.similarity,
        secondSemanticSimilarity = semanticMatch?.secondSimilarity,
        embeddingModelVersion = semanticMatch?.embeddingModelVersion,
        semanticIndexVersion = semanticMatch?.indexVersion,
    )

    /**
     * An eligible answer is always allowed locally. Otherwise medical, sensitive, unsupported and
     * any unlisted class give the safety reason, while authorization, payment and write actions
     * each get their own reason.
     */
    private fun LocalAnswer.unsafeReason(): LocalAiRouteReason? {
        if (eligibleForLocalAnswer) return null
        return when (safetyClass) {
            LocalAiSafetyClass.MEDICAL_SAFETY,
            LocalAiSafetyClass.SENSITIVE,
            LocalAiSafetyClass.UNSUPPORTED,
            -> LocalAiRouteReason.SERVER_REQUIRED_FOR_SAFETY
            LocalAiSafetyClass.AUTHORIZATION_REQUIRED -> LocalAiRouteReason.SERVER_REQUIRED_FOR_AUTHORIZATION
            LocalAiSafetyClass.PAYMENT_REQUIRED -> LocalAiRouteReason.SERVER_REQUIRED_FOR_PAYMENT
            LocalAiSafetyClass.WRITE_ACTION -> LocalAiRouteReason.SERVER_REQUIRED_FOR_WRITE
            else -> LocalAiRouteReason.SERVER_REQUIRED_FOR_SAFETY
        }
    }

    /**
     * Gate rejections happen before rules and the classifier run. Intent, confidence, band and
     * version fields are left at their defaults.
     */
    private fun inputGateDecision(
        originalText: String,
        normalizedText: String,
        reason: LocalAiRouteReason,
        question: String,
    ): LocalAiRouteDecision = LocalAiRouteDecision(
        route = LocalAiRoute.CLARIFICATION,
        reason = reason,
        originalText = originalText,
        normalizedText = normalizedText,
        requiresNetwork = false,
        clarificationQuestion = question,
    )

    /**
     * The defaults are taken from prediction and answer, so callers pass only what they have. The
     * rule path gives intentId and confidences explicitly with no prediction. The margin is set
     * only when both confidences exist; for example, 0.8 and 0.5 give 0.3, and otherwise it is
     * null. Semantic fields come from a match first, then from a no-match result.
     */
    private fun serverDecision(
        originalText: String,
        normalizedText: String,
        reason: LocalAiRouteReason,
        prediction: IntentPrediction? = null,
        answer: LocalAnswer? = null,
        pack: LocalAnswerPack? = null,
        intentId: String? = prediction?.intentId,
        answerId: String? = answer?.answerId,
        confidence: Float? = prediction?.confidence,
        secondProbability: Float? = prediction?.secondBestConfidence,
        modelVersion: String? = prediction?.modelVersion,
        labelsVersion: String? = prediction?.labelsVersion,
        confidenceBand: ConfidenceBand? = prediction?.let(confidencePolicy::bandFor),
        missingKeys: Set<String> = emptySet(),
        semanticMatch: LocalSemanticSearchResult.Match? = null,
        semanticResult: LocalSemanticSearchResult.NoMatch? = null,
    ): LocalAiRouteDecision = LocalAiRouteDecision(
        route = LocalAiRoute.SERVER_FALLBACK,
        reason = reason,
        originalText = originalText,
        normalizedText = normalizedText,
        intentId = intentId,
        answerId = answerId,
        confidence = confidence,
        secondProbability = secondProbability,
        confidenceMargin = if (confidence != null && secondProbability != null) {
            confidence - secondProbability
        } else {
            null
        },
        modelVersion = modelVersion,
        labelsVersion = labelsVersion,
        confidenceBand = confidenceBand,
        answerPackVersion = pack?.manifest?.contentVersion,
        missingContextKeys = missingKeys,
        requiresNetwork = true,
        semanticSimilarity = semanticMatch?.similarity ?: semanticResult?.topSimilarity,
        secondSemanticSimilarity = semanticMatch?.secondSimilarity ?: semanticResult?.secondSimilarity,
        embeddingModelVersion = semanticMatch?.embeddingModelVersion ?: semanticResult?.embeddingModelVersion,
        semanticIndexVersion = semanticMatch?.indexVersion ?: semanticResult?.indexVersion,
    )
}
