/*
 * Ignores its argument and returns null for every input.
 */
package com.torvalia.app.ui

private val RoutineBuilderScreenNoKey: (Any?) -> Any? = { null }
