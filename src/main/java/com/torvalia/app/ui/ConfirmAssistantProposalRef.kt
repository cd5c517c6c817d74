/*
 * Wraps viewModel.confirmAssistantProposal as a function that passes scope, then action, through
 * unchanged.
 */
package com.torvalia.app.ui

private class ConfirmAssistantProposalRef(private val viewModel: GymViewModel) : (String, String) -> Unit {
    override fun invoke(scope: String, action: String) = viewModel.confirmAssistantProposal(scope, action)
}
