/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to deleteLabResult.
 */
package com.torvalia.app.ui

private class DeleteLabResultRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deleteLabResult(id)
    }
}
