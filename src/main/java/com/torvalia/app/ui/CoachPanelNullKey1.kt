/*
 * A key function that ignores its argument and always returns null.
 */
package com.torvalia.app.ui

private val CoachPanelNullKey1: (Any) -> Any? = { null }
