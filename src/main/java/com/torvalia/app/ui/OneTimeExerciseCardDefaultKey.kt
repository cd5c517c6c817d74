/*
 * A key function that returns null for every item, so it supplies no explicit key.
 */
package com.torvalia.app.ui

internal object OneTimeExerciseCardDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
