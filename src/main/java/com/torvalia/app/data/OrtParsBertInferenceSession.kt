/*
 * Runs one ONNX Runtime inference for an encoded input and returns its logits as a FloatArray.
 * Each id array becomes an int64 tensor shaped [1, length], a batch of one. The run result is
 * closed by use, and the three input tensors are closed in finally even when run or extraction
 * throws. close releases the wrapped session.
 */
package com.torvalia.app.data

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession

import java.nio.LongBuffer

internal class OrtParsBertInferenceSession(
    private val environment: OrtEnvironment,
    private val session: OrtSession,
) : ParsBertInferenceSession {
    override fun run(input: ParsBertTokenizer.EncodedInput): FloatArray {
        val inputIds = OnnxTensor.createTensor(
            environment,
            LongBuffer.wrap(input.inputIds),
            longArrayOf(1L, input.inputIds.size.toLong()),
        )
        val attentionMask = OnnxTensor.createTensor(
            environment,
            LongBuffer.wrap(input.attentionMask),
            longArrayOf(1L, input.attentionMask.size.toLong()),
        )
        val tokenTypeIds = OnnxTensor.createTensor(
            environment,
            LongBuffer.wrap(input.tokenTypeIds),
            longArrayOf(1L, input.tokenTypeIds.size.toLong()),
        )
        try {
            return session.run(
                mapOf(
                    "input_ids" to inputIds,
                    "attention_mask" to attentionMask,
                    "token_type_ids" to tokenTypeIds,
                ),
            ).use { result ->
                val logits = result["logits"].orElseGet { result[0] }.value
                // A [1, labels] output arrives as an array of FloatArray, so its first row is
                // taken; any other shape fails with IllegalStateException.
                when (logits) {
                    is FloatArray -> logits
                    is Array<*> -> logits.firstOrNull() as? FloatArray
                    else -> null
                } ?: error("ONNX logits output is not a float array")
            }
        } finally {
            inputIds.close()
            attentionMask.close()
            tokenTypeIds.close()
        }
    }

    override fun close() {
        session.close()
    }
}
