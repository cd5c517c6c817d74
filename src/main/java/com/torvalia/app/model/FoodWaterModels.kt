package com.torvalia.app.model

/**
 * Rejects NaN, infinities and anything outside 0 to 1000 inclusive.
 */
private fun requireMacro(value: Double) {
    require(value.isFinite() && value in 0.0..1000.0)
}

private fun requireNutrient(value: Double, maximum: Double) {
    require(value.isFinite() && value in 0.0..maximum)
}

private fun requireMacroOrNull(value: Double?) {
    if (value != null) requireMacro(value)
}
