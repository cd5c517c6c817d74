/*
 * Runtime settings for a ParsBERT session: an execution provider name, an options hook that does
 * nothing by default, and a sequence length that must be one the tokenizer supports.
 */
package com.torvalia.app.data

data class ParsBertOnnxRuntimeConfig(
    val executionProviderName: String = "CPUExecutionProvider",
    val providerConfigurator: ParsBertExecutionProviderConfigurator =
        ParsBertExecutionProviderConfigurator {},
    val maximumSequenceLength: Int = 64,
) {
    init {
        require(executionProviderName.isNotBlank()) {
            "executionProviderName must not be blank"
        }
        require(maximumSequenceLength in ParsBertTokenizer.SUPPORTED_SEQUENCE_LENGTHS) {
            "ParsBERT sequence length must be 32 or 64"
        }
    }
}
