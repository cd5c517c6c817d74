/*
 * Range checks for macro values: finite, 0 to 1000 inclusive, while null passes.
 */
package com.torvalia.app.model

internal fun requireMacro(value: Double) {
    require(value.isFinite() && value in 0.0..1000.0)
}

internal fun Double?.requireMacroOrNull() {
    if (this != null) requireMacro(this)
}
