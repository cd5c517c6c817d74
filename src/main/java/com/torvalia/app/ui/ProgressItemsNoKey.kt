/*
 * Ignores index and returns null for every position.
 */
package com.torvalia.app.ui

@Suppress("UNUSED_PARAMETER")
private fun ProgressItemsNoKey(index: Int): Nothing? = null
