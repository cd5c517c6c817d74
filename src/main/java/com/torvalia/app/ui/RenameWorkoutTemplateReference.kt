/*
 * Passes the current name, then newName, to GymViewModel.renameWorkoutTemplate; both are Strings,
 * so swapped arguments still compile.
 */
package com.torvalia.app.ui

internal class RenameWorkoutTemplateReference(
    private val viewModel: GymViewModel,
) : (String, String) -> Unit {
    override fun invoke(name: String, newName: String) {
        viewModel.renameWorkoutTemplate(name, newName)
    }
}
