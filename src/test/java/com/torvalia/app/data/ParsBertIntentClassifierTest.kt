/*
 * Drives the intent classifier with every dependency replaced by an in-test object. The model
 * source returns a given manifest, the vocabulary has six tokens, the label map has three labels
 * and the inference session always returns the same three logits. The tests check how those logits
 * become ranked intents with confidences and versions. They also check that a version mismatch
 * between manifest, catalog and label map returns null and leaves the classifier in a failed state
 * with a code.
 */
package com.torvalia.app.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsBertIntentClassifierTest {
    /**
     * Every version in this manifest matches the catalog constants, so the default classifier is
     * compatible.
     */
    private val manifest = LocalModelManifest(
        modelId = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_ID,
        modelVersion = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION,
        language = "fa",
        tokenizerVersion = LocalAiContractCatalog.PARSBERT_TOKENIZER_VERSION,
        labelVersion = LocalAiContractCatalog.PARSBERT_LABELS_VERSION,
        minimumAppVersion = "1.0.0",
        contractVersion = 1,
        fileSizeBytes = 1L,
        sha256 = "a".repeat(64),
        url = "https://models.example/parsbert.onnx",
    )

    /**
     * Builds a classifier whose manifest or label map version can be varied per test. No Android
     * context is given, and the unconfined dispatcher runs background work on the calling
     * coroutine's thread.
     */
    private fun classifier(
        model: LocalModelManifest = manifest,
        labelsVersion: String = LocalAiContractCatalog.PARSBERT_LABELS_VERSION,
    ) = ParsBertIntentClassifier(
        context = null,
        modelSource = object : VerifiedLocalAiModelSource {
            override suspend fun activeModel() = InstalledLocalModel(model, File("model.onnx"))
        },
        backgroundDispatcher = Dispatchers.Unconfined,
        tokenizerLoader = {
            ParsBertTokenizer.fromVocabulary(
                listOf("[PAD]", "[UNK]", "[CLS]", "[SEP]", "[MASK]", "خواب").withIndex().associate { it.value to it.index },
            )
        },
        labelMapLoader = { ParsBertLabelMap(labelsVersion, listOf("greeting", "sleep_tips", "other")) },
        sessionFactory = object : ParsBertInferenceSessionFactory {
            override fun create(model: InstalledLocalModel, configuration: ParsBertOnnxRuntimeConfig) =
                object : ParsBertInferenceSession {
                    // Fixed logits in label order: greeting 0, sleep_tips 3 and other 1.
                    override fun run(input: ParsBertTokenizer.EncodedInput) = floatArrayOf(0f, 3f, 1f)
                    override fun close() = Unit
                }
        },
        telemetry = NoopLocalAiTelemetry,
    )

    @Test
    fun logitsBecomeTheTopTwoIntentsWithVersions() = runBlocking {
        val classifier = classifier()

        val prediction = classifier.classifyOrNull("خواب")!!

        // Softmax of the logits gives e^3 ≈ 20.086, e^1 ≈ 2.718 and e^0 = 1, with a sum of ≈
        // 23.804. sleep_tips wins with 20.086 / 23.804 ≈ 0.8438, and the runner-up, other, gets
        // 2.718 / 23.804 ≈ 0.1142.
        assertEquals("sleep_tips", prediction.intentId)
        assertEquals(0.8438f, prediction.confidence, 0.001f)
        assertEquals(0.1142f, prediction.secondBestConfidence, 0.001f)
        assertEquals(LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION, prediction.modelVersion)
        assertEquals(LocalAiContractCatalog.PARSBERT_LABELS_VERSION, prediction.labelsVersion)
        assertTrue(classifier.state.value is ParsBertClassifierState.Ready)
    }

    @Test
    fun incompatibleModelOrLabelsGiveNoPrediction() = runBlocking {
        // A manifest naming a label version other than the catalog's fails as model_incompatible
        // and gives no prediction.
        val otherLabels = classifier(model = manifest.copy(labelVersion = "labels-9"))
        assertNull(otherLabels.classifyOrNull("خواب"))
        assertEquals("model_incompatible", (otherLabels.state.value as ParsBertClassifierState.Failed).code)

        // Here the manifest matches, but the loaded label map carries an older version, which
        // fails as labels_invalid.
        val staleLabelMap = classifier(labelsVersion = "labels-0.0.1")
        assertNull(staleLabelMap.classifyOrNull("خواب"))
        assertEquals("labels_invalid", (staleLabelMap.state.value as ParsBertClassifierState.Failed).code)
    }
}
