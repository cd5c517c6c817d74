/*
 * A key function that ignores any input and always yields null.
 */
package com.torvalia.app.ui

private val CoachPanelNullKey5: (Any) -> Any? = { null }
