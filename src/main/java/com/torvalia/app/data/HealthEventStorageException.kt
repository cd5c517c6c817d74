/*
 * An IOException signalling a health event storage failure, with an optional cause.
 */
package com.torvalia.app.data

import java.io.IOException

class HealthEventStorageException(
    message: String,
    cause: Throwable? = null
) : IOException(message, cause)
