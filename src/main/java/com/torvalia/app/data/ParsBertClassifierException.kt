/*
 * An IllegalStateException carrying a string code, such as "model_invalid", next to its message.
 */
package com.torvalia.app.data

class ParsBertClassifierException(
    val code: String,
    override val message: String,
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
