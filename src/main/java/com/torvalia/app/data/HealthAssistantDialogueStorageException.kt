/*
 * An IOException subtype that carries a message and an optional cause.
 */
package com.torvalia.app.data

import java.io.IOException

class HealthAssistantDialogueStorageException(
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)
