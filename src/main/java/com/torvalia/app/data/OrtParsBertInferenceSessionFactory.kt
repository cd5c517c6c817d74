/*
 * Opens an ONNX model file as a session, applies the provider configuration, checks the model's
 * input and output names and wraps it for inference.
 */
package com.torvalia.app.data

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession

class OrtParsBertInferenceSessionFactory(
    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment(),
) : ParsBertInferenceSessionFactory {
    override fun create(
        model: InstalledLocalModel,
        configuration: ParsBertOnnxRuntimeConfig,
    ): ParsBertInferenceSession {
        val options = OrtSession.SessionOptions()
        var session: OrtSession? = null
        val created = try {
            configuration.providerConfigurator.configure(options)
            val opened = environment.createSession(model.file.absolutePath, options)
            session = opened
            // Needs exact set equality, so a model with an extra or missing input is rejected.
            require(opened.inputNames == setOf("input_ids", "attention_mask", "token_type_ids")) {
                "ONNX input schema ${opened.inputNames} does not match " +
                    setOf("input_ids", "attention_mask", "token_type_ids")
            }
            require("logits" in opened.outputNames) { "ONNX output schema does not contain logits" }
            OrtParsBertInferenceSession(environment, opened)
        } catch (error: Throwable) {
            // On any failure the opened session is closed, the error is rethrown as model_invalid,
            // and options are closed in finally.
            try {
                session?.close()
                throw ParsBertClassifierException("model_invalid", error.message ?: "ONNX model could not be opened", error)
            } finally {
                options.close()
            }
        }
        // On success, options are closed only after the session is created.
        options.close()
        return created
    }
}
