/*
 * Pairs a role string with the text of one history entry.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatHistoryMessage(val role: String, val text: String)
