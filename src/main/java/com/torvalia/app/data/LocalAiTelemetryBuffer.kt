/*
 * Collects local-AI telemetry events into in-memory aggregates grouped by their descriptive
 * attributes, then hands them out as batches. record validates an event, derives an AggregateKey,
 * and either creates a MutableAggregate or folds the event into the existing one. All map access
 * happens under one lock. snapshot reads the aggregates without removing them, while
 * snapshotAndClear also empties the map, so the next batch holds only later events.
 */
package com.torvalia.app.data

/**
 * enabled is checked on every record call, so switching it off stops new samples but keeps what is
 * already buffered; nowEpochMs only stamps batches.
 */
class LocalAiTelemetryBuffer(
    private val enabled: () -> Boolean = { true },
    private val nowEpochMs: () -> Long = { System.currentTimeMillis() },
) : LocalAiTelemetry {
    // Two events land in the same aggregate only when every field here is equal; fields that do
    // not apply to an event type are fixed to null or NONE so they never split groups.
    private data class AggregateKey(
        val eventType: LocalAiTelemetryEventType,
        val modelVersion: String?,
        val labelsVersion: String?,
        val answerPackVersion: Int?,
        val route: LocalAiRoute?,
        val reason: LocalAiRouteReason?,
        val confidenceBucket: LocalAiTelemetryConfidenceBucket,
        val inferenceKind: LocalAiTelemetryInferenceKind?,
        val success: Boolean?,
        val failureCategory: LocalAiTelemetryFailureCategory,
    ) {
        companion object {
            /**
             * For Route events, success comes from localAnswerSuccess and failureCategory is
             * always NONE, so two MODEL_ANSWER routes with equal versions, reason and bucket share
             * one key.
             */
            fun from(event: LocalAiTelemetryEvent): AggregateKey = when (event) {
                is LocalAiTelemetryEvent.ModelDownload -> AggregateKey(
                    eventType = LocalAiTelemetryEventType.MODEL_DOWNLOAD,
                    modelVersion = event.modelVersion,
                    labelsVersion = null,
                    answerPackVersion = null,
                    route = null,
                    reason = null,
                    confidenceBucket = LocalAiTelemetryConfidenceBucket.NONE,
                    inferenceKind = null,
                    success = event.success,
                    failureCategory = event.failureCategory,
                )

                is LocalAiTelemetryEvent.ModelLoad -> AggregateKey(
                    eventType = LocalAiTelemetryEventType.MODEL_LOAD,
                    modelVersion = event.modelVersion,
                    labelsVersion = null,
                    answerPackVersion = null,
                    route = null,
                    reason = null,
                    confidenceBucket = LocalAiTelemetryConfidenceBucket.NONE,
                    inferenceKind = null,
                    success = event.success,
                    failureCategory = event.failureCategory,
                )

                is LocalAiTelemetryEvent.Inference -> AggregateKey(
                    eventType = LocalAiTelemetryEventType.INFERENCE,
                    modelVersion = event.modelVersion,
                    labelsVersion = event.labelsVersion,
                    answerPackVersion = null,
                    route = null,
                    reason = null,
                    confidenceBucket = LocalAiTelemetryConfidenceBucket.NONE,
                    inferenceKind = event.kind,
                    success = event.success,
                    failureCategory = event.failureCategory,
                )

                is LocalAiTelemetryEvent.Route -> AggregateKey(
                    eventType = LocalAiTelemetryEventType.ROUTE,
                    modelVersion = event.modelVersion,
                    labelsVersion = event.labelsVersion,
                    answerPackVersion = event.answerPackVersion,
                    route = event.route,
                    reason = event.reason,
                    confidenceBucket = event.confidenceBucket,
                    inferenceKind = null,
                    success = event.localAnswerSuccess,
                    failureCategory = LocalAiTelemetryFailureCategory.NONE,
                )
            }
        }
    }

    private val lock = Any()
    // Insertion order is kept, so batches list aggregates in the order their keys were first seen.
    private val aggregates = linkedMapOf<AggregateKey, MutableAggregate>()

    override fun record(event: LocalAiTelemetryEvent) {
        // Events arriving while disabled are dropped before validation, so they never throw.
        if (!enabled()) return
        // Validation runs before the lock; an invalid event throws IllegalArgumentException and
        // leaves the buffer untouched.
        requireEventIsSafe(event)
        synchronized(lock) {
            val key = AggregateKey.from(event)
            // An existing aggregate absorbs the event; otherwise MutableAggregate.from builds one
            // that already counts this event, so a new key starts with sampleCount 1.
            aggregates[key]?.add(event) ?: run {
                aggregates[key] = MutableAggregate.from(event)
            }
        }
    }

    // Reads without clearing, so repeated calls return growing totals for the same keys.
    fun snapshot(): LocalAiTelemetryBatch = synchronized(lock) {
        LocalAiTelemetryBatch(
            schemaVersion = SCHEMA_VERSION,
            createdAtEpochMs = nowEpochMs(),
            aggregates = aggregates.values.map { it.freeze() },
        )
    }

    // Freezing and clearing happen within one lock hold, so an event recorded concurrently goes
    // into either this batch or the next, never lost and never counted twice.
    fun snapshotAndClear(): LocalAiTelemetryBatch = synchronized(lock) {
        val batch = LocalAiTelemetryBatch(
            schemaVersion = SCHEMA_VERSION,
            createdAtEpochMs = nowEpochMs(),
            aggregates = aggregates.values.map { it.freeze() },
        )
        aggregates.clear()
        batch
    }

    private fun requireEventIsSafe(event: LocalAiTelemetryEvent) {
        // Versions longer than 128 characters are rejected; a null version counts as length 0.
        require((event.modelVersion?.length ?: 0) <= 128) { "modelVersion is too long" }
        require((event.labelsVersion?.length ?: 0) <= 128) { "labelsVersion is too long" }
        // Only null or a positive number passes; 0 or a negative number throws.
        require(event.answerPackVersion.let { it == null || it > 0 }) {
            "answerPackVersion must be positive"
        }
        when (event) {
            is LocalAiTelemetryEvent.Inference -> {
                require(event.durationMs >= 0L)
                // A failed event needs a category other than NONE; a successful one may carry any
                // category.
                require(event.success || event.failureCategory != LocalAiTelemetryFailureCategory.NONE)
            }

            is LocalAiTelemetryEvent.ModelLoad -> {
                require(event.durationMs >= 0L)
                require(event.success || event.failureCategory != LocalAiTelemetryFailureCategory.NONE)
            }

            is LocalAiTelemetryEvent.ModelDownload -> {
                require(event.durationMs >= 0L)
                require(event.success || event.failureCategory != LocalAiTelemetryFailureCategory.NONE)
            }

            is LocalAiTelemetryEvent.Route -> {
                require(event.latencyMs >= 0L)
                // serverFallback must be true exactly when route is SERVER_FALLBACK.
                require(event.serverFallback == (event.route == LocalAiRoute.SERVER_FALLBACK))
                // localAnswerSuccess must be true exactly for the three answering routes, so a
                // SERVER_FALLBACK route requires false.
                require(
                    event.localAnswerSuccess == (event.route == LocalAiRoute.RULE_ANSWER ||
                            event.route == LocalAiRoute.MODEL_ANSWER ||
                            event.route == LocalAiRoute.DETERMINISTIC_CALCULATION),
                )
            }
        }
    }

    // Holds the running counters for one key; it is only reached through record and the snapshot
    // methods, under the buffer's lock.
    private class MutableAggregate private constructor(
        private val key: AggregateKey,
        private var sampleCount: Int,
        private var totalDurationMs: Long,
        private var maxDurationMs: Long,
        private var memoryFailureCount: Int,
        private var localAnswerCount: Int,
        private var serverFallbackCount: Int,
    ) {
        companion object {
            fun from(event: LocalAiTelemetryEvent): MutableAggregate =
                MutableAggregate(
                    key = AggregateKey.from(event),
                    sampleCount = 0,
                    totalDurationMs = 0L,
                    maxDurationMs = 0L,
                    memoryFailureCount = 0,
                    localAnswerCount = 0,
                    serverFallbackCount = 0,
                ).also { it.add(event) }
        }

        fun add(event: LocalAiTelemetryEvent) {
            sampleCount++
            val duration = event.durationMsOrZero()
            // Example: after events with durations 30 and 50, totalDurationMs is 80 and
            // maxDurationMs is 50.
            totalDurationMs += duration
            maxDurationMs = maxOf(maxDurationMs, duration)
            if (event.failureCategoryOrNone() == LocalAiTelemetryFailureCategory.MEMORY) {
                memoryFailureCount++
            }
            // Only Route events carry the answer and fallback flags; for other event types both
            // counters stay at 0.
            if (event is LocalAiTelemetryEvent.Route) {
                if (event.localAnswerSuccess) localAnswerCount++
                if (event.serverFallback) serverFallbackCount++
            }
        }

        /**
         * Copies the key fields and current counter values into a new aggregate, so later add
         * calls do not alter a batch already returned.
         */
        fun freeze(): LocalAiTelemetryAggregate = LocalAiTelemetryAggregate(
            eventType = key.eventType,
            modelVersion = key.modelVersion,
            labelsVersion = key.labelsVersion,
            answerPackVersion = key.answerPackVersion,
            route = key.route,
            reason = key.reason,
            confidenceBucket = key.confidenceBucket,
            inferenceKind = key.inferenceKind,
            success = key.success,
            failureCategory = key.failureCategory,
            sampleCount = sampleCount,
            totalDurationMs = totalDurationMs,
            maxDurationMs = maxDurationMs,
            memoryFailureCount = memoryFailureCount,
            localAnswerSuccessCount = localAnswerCount,
            serverFallbackCount = serverFallbackCount,
        )
    }

    companion object {
        /**
         * Stamped into every batch built by snapshot and snapshotAndClear.
         */
        const val SCHEMA_VERSION = 1
    }
}
