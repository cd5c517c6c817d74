package com.torvalia.app.data

private const val REQUIRED_LOGITS_OUTPUT = "logits"

private const val DEFAULT_LABELS_ASSET_PATH =
    "local_ai/parsbert-intent-fa/labels.json"

/**
 * Keep equal to the config default and within SUPPORTED_SEQUENCE_LENGTHS.
 */
private const val DEFAULT_MAX_SEQUENCE_LENGTH = 64
