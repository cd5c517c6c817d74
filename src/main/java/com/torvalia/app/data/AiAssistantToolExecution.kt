/*
 * Pairs a tool's JSON output with an optional AiAssistantProposal.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal data class AiAssistantToolExecution(
    val output: JSONObject,
    val proposal: AiAssistantProposal? = null
)
