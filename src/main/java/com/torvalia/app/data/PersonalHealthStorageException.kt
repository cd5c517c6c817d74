/*
 * An IOException subtype with a message and an optional cause, for storage failures.
 */
package com.torvalia.app.data

import java.io.IOException

class PersonalHealthStorageException(
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)
