/*
 * Closeable model session that turns one encoded input into float scores.
 */
package com.torvalia.app.data

import java.io.Closeable

interface ParsBertInferenceSession : Closeable {
    fun run(input: ParsBertTokenizer.EncodedInput): FloatArray
}
