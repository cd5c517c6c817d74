/*
 * Fixed identifiers that pin the intent model build, tokenizer, label set and single supported
 * language to contract version 1.
 */
package com.torvalia.app.data

/** Shared on-device AI contract version and artifact identity metadata. */
object LocalAiContractCatalog {
    const val CURRENT_CONTRACT_VERSION = 1
    const val PARSBERT_INTENT_MODEL_ID = "parsbert-intent-fa"
    const val PARSBERT_INTENT_MODEL_VERSION = "parsbert-intent-2000-dev-int8-static"
    const val PARSBERT_TOKENIZER_VERSION = "sha256-a3a2152827d67418"
    const val PARSBERT_LABELS_VERSION = "labels-0.1.0-dev"
    const val PARSBERT_SUPPORTED_LANGUAGE = "fa"
}
