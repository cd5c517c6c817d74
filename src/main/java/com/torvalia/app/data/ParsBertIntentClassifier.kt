/*
 * Classifies normalized text into an intent with a locally installed ParsBERT ONNX model. It
 * publishes its lifecycle through a state flow and reports load and inference timings to
 * telemetry. Each classify call takes a mutex and asks the model source for the active model. It
 * then reuses the current session holder or builds a new one from the cached label map and
 * tokenizer, runs the session on the encoded text, and turns the logits into softmax probabilities
 * with the top two scores. The holder, the cached tokenizer and label map, and the closed flag are
 * read and replaced under that mutex, and after release every classify fails with
 * classifier_closed.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.data.LocalAiTelemetryInferenceKind.COLD
import com.torvalia.app.data.LocalAiTelemetryInferenceKind.WARM
import com.torvalia.app.data.ParsBertClassifierState.Failed
import com.torvalia.app.data.ParsBertClassifierState.Loading
import com.torvalia.app.data.ParsBertClassifierState.Ready
import com.torvalia.app.data.ParsBertClassifierState.Unavailable
import kotlin.math.exp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val REQUIRED_LOGITS_OUTPUT = "logits"

private const val DEFAULT_LABELS_ASSET_PATH =
    "local_ai/parsbert-intent-fa/labels.json"

private const val DEFAULT_MAX_SEQUENCE_LENGTH = 64

class ParsBertIntentClassifier(
    context: Context?,
    private val modelSource: VerifiedLocalAiModelSource,
    private val runtimeConfiguration: ParsBertOnnxRuntimeConfig = ParsBertOnnxRuntimeConfig(),
    private val backgroundDispatcher: CoroutineDispatcher = Dispatchers.Default,
    tokenizerLoader: ParsBertTokenizerLoader? = null,
    labelMapLoader: ParsBertLabelMapLoader? = null,
    private val sessionFactory: ParsBertInferenceSessionFactory = OrtParsBertInferenceSessionFactory(),
    private val telemetry: LocalAiTelemetry = context?.let(LocalAiTelemetryRegistry::forContext)
        ?: NoopLocalAiTelemetry
) : LocalAiIntentClassifier, AutoCloseable {
    /**
     * Only the application context is kept; when it is null the default loaders below throw on
     * first use, so a null context needs both loaders supplied.
     */
    private val appContext = context?.applicationContext
    /**
     * The default loaders are lambdas, so the context check and asset reads happen only when
     * tokenizerOrThrow or labelMapOrThrow first calls them, not at construction.
     */
    private val tokenizerLoader = tokenizerLoader ?: ParsBertTokenizerLoader {
        val context = appContext
            ?: throw IllegalArgumentException("Android context is required for the default tokenizer loader")
        ParsBertTokenizer.fromAssets(context, maximumSequenceLength = runtimeConfiguration.maximumSequenceLength)
    }
    private val labelMapLoader = labelMapLoader ?: ParsBertLabelMapLoader {
        val context = appContext
            ?: throw IllegalArgumentException("Android context is required for the default label loader")
        ParsBertLabelMap.fromJson(
            context.assets.open("local_ai/parsbert-intent-fa/labels.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
        )
    }
    /**
     * Serializes classify, model loading and release, so the session, the holder's
     * lastNormalizedText and the caches are used by one caller at a time.
     */
    private val sessionMutex = Mutex()
    /**
     * Runs the release launched by close; release cancels this scope's job when it finishes.
     */
    private val closeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var closeJob: Job? = null
    private var closed = false
    /**
     * Starts as Unavailable, becomes Loading during a model load and Ready once a session is
     * usable, turns Failed on load or inference errors, and returns to Unavailable when no model
     * is installed or after release.
     */
    private val _state = MutableStateFlow<ParsBertClassifierState>(Unavailable)
    val state: StateFlow<ParsBertClassifierState> = _state.asStateFlow()

    /**
     * Replaced only after a new session has been created; cleared when the source reports no model
     * or on release.
     */
    private var holder: SessionHolder? = null
    private var tokenizer: ParsBertTokenizer? = null
    private var labelMap: ParsBertLabelMap? = null

    /**
     * Like [classify], but returns null instead of throwing a
     * [ParsBertClassifierException].
     */
    override suspend fun classifyOrNull(normalizedText: String): IntentPrediction? = try {
        classify(normalizedText)
    } catch (_: ParsBertClassifierException) {
        null
    }

    /**
     * Blank input is rejected before timing starts and records no telemetry; failures from the
     * locked section, including checkNotClosed and model loading, record a failed Inference event
     * before being rethrown unchanged.
     */
    suspend fun classify(normalizedText: String): IntentPrediction = withContext(backgroundDispatcher) {
        if (normalizedText.isBlank()) throw ParsBertClassifierException("empty_input", "normalized text must not be blank")
        val startedAt = System.nanoTime()
        // Filled in inside the lock so the telemetry below can report them; if the call fails
        // before a session is obtained they stay null and the event is COLD.
        var inferenceWasWarm = false
        var modelVersion: String? = null
        var labelMapVersion: String? = null
        try {
            sessionMutex.withLock {
                checkNotClosed()
                val before = holder
                val active = ensureSessionLocked()
                // Identity check: the call is WARM only when ensureSessionLocked returned the
                // holder that already existed, so no load happened; a failed replacement that
                // falls back to the old holder also counts as WARM.
                inferenceWasWarm = before === active
                modelVersion = active.model.manifest.modelVersion
                labelMapVersion = active.labels.version
                try {
                    val encoding = tokenizerOrThrow().encode(normalizedText)
                    // Stored on the shared holder so predictionFrom can copy it into the
                    // prediction; the mutex keeps another call from overwriting it in between.
                    active.lastNormalizedText = encoding.normalizedText
                    predictionFrom(active.session.run(encoding), active)
                } catch (error: ParsBertClassifierException) {
                    _state.value = Failed(error.code, error.message, active.model.manifest.modelVersion)
                    throw error
                } catch (error: Throwable) {
                    val mapped = ParsBertClassifierException("inference_failed", error.message ?: "ONNX inference failed", error)
                    _state.value = Failed(mapped.code, mapped.message, active.model.manifest.modelVersion)
                    throw mapped
                }
            }
        } catch (error: Throwable) {
            telemetry.recordSafely(LocalAiTelemetryEvent.Inference(
                modelVersion = modelVersion,
                labelsVersion = labelMapVersion,
                kind = if (inferenceWasWarm) WARM else COLD,
                durationMs = elapsedMsSince(startedAt),
                success = false,
                failureCategory = error.toLocalAiTelemetryFailureCategory()))
            throw error
        }.also {
            telemetry.recordSafely(LocalAiTelemetryEvent.Inference(
                modelVersion = modelVersion,
                labelsVersion = labelMapVersion,
                kind = if (inferenceWasWarm) WARM else COLD,
                durationMs = elapsedMsSince(startedAt),
                success = true))
        }
    }

    /**
     * The closed flag makes repeat calls do nothing, and taking the mutex makes release wait for
     * an in-flight classify or load before closing the session.
     */
    suspend fun release(): Unit = sessionMutex.withLock {
        if (closed) return@withLock
        closed = true
        holder?.session?.close()
        holder = null
        _state.value = Unavailable
        closeScope.coroutineContext[Job]?.cancel()
    }

    override fun close() {
        // Returns without waiting; release runs asynchronously on the IO scope, and the closeJob
        // check stops later calls from launching it again.
        if (closeJob == null) closeJob = closeScope.launch { release() }
    }

    /**
     * Returns the session for the active model, loading it when the model changed.
     * If a replacement fails to load, the previous session is kept when there is one.
     */
    internal suspend fun ensureSessionLocked(): SessionHolder {
        // If the source throws, the state becomes Failed, naming the previous model version, and
        // the existing holder is left in place.
        val model = try {
            modelSource.activeModel()
        } catch (error: Throwable) {
            val failure = error.asLoadFailure(previousModelVersion = holder?.model?.manifest?.modelVersion)
            _state.value = failure.state
            throw failure.exception
        } ?: run {
            // With no active model the current session is closed and dropped instead of kept.
            holder?.session?.close()
            holder = null
            _state.value = Unavailable
            throw ParsBertClassifierException("model_unavailable", "no verified active model is installed")
        }
        // An incompatible manifest also leaves the old holder in place; the next call asks the
        // source again.
        try {
            validateManifest(model)
        } catch (error: Throwable) {
            val failure = error.asLoadFailure(previousModelVersion = holder?.model?.manifest?.modelVersion)
            _state.value = failure.state
            throw failure.exception
        }
        // Reuse needs both the version and the SHA-256 to match, with the hash compared
        // case-insensitively, so a model with the same version but a different hash is reloaded.
        val current = holder
        if (current != null &&
            current.model.manifest.modelVersion == model.manifest.modelVersion &&
            current.model.manifest.sha256.equals(model.manifest.sha256, ignoreCase = true)) {
            // Restores Ready without reloading after an earlier inference failure had set Failed.
            if (_state.value !is Ready) _state.value = current.readyState()
            return current
        }

        _state.value = Loading
        val loadStartedAt = System.nanoTime()
        try {
            val labels = labelMapOrThrow()
            val loadedTokenizer = tokenizerOrThrow()
            // Only a custom tokenizer loader can fail this, since the default loader builds the
            // tokenizer with the configured length.
            if (loadedTokenizer.maximumSequenceLength != runtimeConfiguration.maximumSequenceLength) {
                throw IllegalArgumentException("tokenizer sequence length does not match classifier configuration")
            }
            // The new session is created before the old one is closed, so a failure here leaves
            // the previous session usable.
            val loadedSession = sessionFactory.create(model, runtimeConfiguration)
            val replacement = SessionHolder(model, loadedTokenizer, labels, loadedSession)
            current?.session?.close()
            holder = replacement
            _state.value = replacement.readyState()
            telemetry.recordSafely(LocalAiTelemetryEvent.ModelLoad(
                modelVersion = model.manifest.modelVersion,
                durationMs = elapsedMsSince(loadStartedAt),
                success = true
            ))
            return replacement
        } catch (error: Throwable) {
            telemetry.recordSafely(LocalAiTelemetryEvent.ModelLoad(
                modelVersion = model.manifest.modelVersion,
                durationMs = elapsedMsSince(loadStartedAt),
                success = false,
                failureCategory = error.toLocalAiTelemetryFailureCategory()
            ))
            // With a previous session, the state shows Failed but the old holder is returned and
            // used; since it stays current, each later call retries loading the newer model.
            val failure = error.asLoadFailure(previousModelVersion = current?.model?.manifest?.modelVersion)
            _state.value = failure.state
            if (current == null) throw failure.exception
            return current
        }
    }

    /**
     * For example, probabilities [0.2, 0.5, 0.3] end with first = 1 and second = 2.
     */
    private fun predictionFrom(logits: FloatArray, active: SessionHolder): IntentPrediction {
        val labels = active.labels
        if (logits.size != labels.labels.size) {
            throw ParsBertClassifierException(
                "label_count_mismatch",
                "model returned ${logits.size} logits but label map contains ${labels.labels.size}"
            )
        }
        // NaN or infinite logits would otherwise make the softmax yield NaN probabilities.
        if (logits.isEmpty() || logits.any { !it.isFinite() }) {
            throw ParsBertClassifierException("invalid_logits", "model returned invalid logits")
        }
        val probabilities = softmax(logits)
        // Both start at index 0; the strict comparison keeps the lower index first when two
        // probabilities tie, so [0.5, 0.5] gives first = 0 and second = 1.
        var first = 0
        var second = 0
        probabilities.indices.forEach { index ->
            when {
                probabilities[index] > probabilities[first] -> {
                    second = first
                    first = index
                }
                index != first && (second == first || probabilities[index] > probabilities[second]) -> second = index
            }
        }
        if (second == first) second = if (first == 0) 1 else 0
        return IntentPrediction(
            intentId = labels.labelAt(first),
            confidence = probabilities[first],
            secondBestConfidence = probabilities[second],
            normalizedText = active.lastNormalizedText,
            source = IntentSource.PARSBERT_LOCAL,
            modelVersion = active.model.manifest.modelVersion,
            labelsVersion = labels.version
        )
    }

    /**
     * Subtracting the maximum keeps every exponent at or below zero so exp cannot overflow; logits
     * [2, 1, 0] give exponentials [1, 0.368, 0.135], a total of 1.503 and probabilities of about
     * [0.665, 0.245, 0.090].
     */
    private fun softmax(logits: FloatArray): FloatArray {
        val maximum = logits.maxOrNull() ?: 0f
        var total = 0f
        val exponentials = FloatArray(logits.size) { index ->
            val value = exp((logits[index] - maximum).toDouble()).toFloat()
            total += value
            value
        }
        // The largest logit contributes exp(0) = 1, so the total is normally at least 1; the floor
        // only keeps the divisor positive.
        val safeTotal = total.coerceAtLeast(Float.MIN_VALUE)
        return FloatArray(exponentials.size) { index -> exponentials[index] / safeTotal }
    }

    /**
     * Caches the first successful load for the classifier's lifetime; a failed load is not cached,
     * so the next call retries, and any loader error becomes tokenizer_unavailable.
     */
    internal fun tokenizerOrThrow(): ParsBertTokenizer = tokenizer ?: try {
        tokenizerLoader.load().also { tokenizer = it }
    } catch (error: Throwable) {
        throw ParsBertClassifierException("tokenizer_unavailable", error.message ?: "verified tokenizer could not be loaded", error)
    }

    /**
     * A version mismatch fails outside the loader try as an IllegalArgumentException, and the map
     * is not cached; asLoadFailure then maps its message, which contains "label", to
     * labels_invalid.
     */
    private fun labelMapOrThrow(): ParsBertLabelMap = labelMap ?: try {
        labelMapLoader.load()
    } catch (error: Throwable) {
        throw ParsBertClassifierException("labels_unavailable", error.message ?: "versioned label map could not be loaded", error)
    }.also {
        require(it.version == "labels-0.1.0-dev") {
            "label map version ${it.version} is incompatible with the app contract"
        }
        labelMap = it
    }

    /**
     * Joins every error the manifest reports into one model_incompatible message.
     */
    private fun validateManifest(model: InstalledLocalModel) {
        val errors = model.manifest.compatibilityErrors("1.1.1")
        if (errors.isNotEmpty()) {
            throw ParsBertClassifierException("model_incompatible", errors.joinToString(separator = ", "))
        }
    }

    /**
     * Reports the configured provider name rather than one read back from the session.
     */
    private fun SessionHolder.readyState(): Ready = Ready(
        modelVersion = model.manifest.modelVersion,
        labelsVersion = labels.version,
        executionProvider = runtimeConfiguration.executionProviderName
    )

    internal fun checkNotClosed() {
        if (closed) throw ParsBertClassifierException("classifier_closed", "classifier has been released")
    }

    private data class LoadFailure(
        val state: Failed,
        val exception: ParsBertClassifierException
    )

    /**
     * Keeps an existing classifier code and message. Otherwise the code is picked from the
     * message: the label-version mismatch gives labels_invalid, and the tokenizer length mismatch
     * gives model_invalid. The Failed state and the thrown exception share that code.
     */
    private fun Throwable.asLoadFailure(previousModelVersion: String?): LoadFailure {
        val existing = this as? ParsBertClassifierException
        val code = existing?.code
            ?: if (message?.contains("label", ignoreCase = true) == true) "labels_invalid" else "model_invalid"
        val message = existing?.message ?: this.message ?: "local model could not be loaded"
        val state = Failed(code, message, previousModelVersion)
        return LoadFailure(
            state = state,
            exception = existing ?: ParsBertClassifierException(code, message, this)
        )
    }

    /**
     * lastNormalizedText is the only mutable field, rewritten by each classify under the mutex;
     * classify compares holders by identity, not with the generated equals.
     */
    internal data class SessionHolder(
        val model: InstalledLocalModel,
        val tokenizer: ParsBertTokenizer,
        val labels: ParsBertLabelMap,
        val session: ParsBertInferenceSession,
        var lastNormalizedText: String = ""
    )
}
