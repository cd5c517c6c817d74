/*
 * Wraps a GymViewModel as a (List<String>) -> Unit handing the path list to
 * requestLabReportExtraction unchanged.
 */
package com.torvalia.app.ui

private class RequestLabReportExtractionRef(private val viewModel: GymViewModel) : (List<String>) -> Unit {
    override fun invoke(paths: List<String>) {
        viewModel.requestLabReportExtraction(paths)
    }
}
