/*
 * Wraps a GymViewModel as a function passing a whole list of HealthLabResult to saveLabResults,
 * returning Unit.
 */
package com.torvalia.app.ui

private class SaveLabResultsRef(private val viewModel: GymViewModel) : (List<com.torvalia.app.model.HealthLabResult>) -> Unit {
    override fun invoke(results: List<com.torvalia.app.model.HealthLabResult>) {
        viewModel.saveLabResults(results)
    }
}
