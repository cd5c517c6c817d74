/*
 * A lambda that ignores its argument and always returns null, whatever the input.
 */
package com.torvalia.app.ui

internal val roomNoKey: (Any?) -> Any? = { null }
