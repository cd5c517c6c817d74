/*
 * Supplies a tokenizer; the classifier accepts one in place of its asset loader.
 */
package com.torvalia.app.data

fun interface ParsBertTokenizerLoader {
    fun load(): ParsBertTokenizer
}
