/*
 * Records a proposal as pending, paired with the id of the chat turn it belongs to.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AiAssistantProposal

private class ProposalRequest(
    private val turn: AssistantChatMessage,
    private val pendingProposal: MutableState<Pair<String, AiAssistantProposal>?>
) : (AiAssistantProposal) -> Unit {
    @Suppress("unused")
    override fun invoke(proposal: AiAssistantProposal) {
        // Overwrites any earlier pending pair, so only the latest proposal is held.
        pendingProposal.value = turn.id to proposal
    }
}
