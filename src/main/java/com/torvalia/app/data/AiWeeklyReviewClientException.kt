/*
 * Message-only exception for failures of the weekly review client.
 */
package com.torvalia.app.data

class AiWeeklyReviewClientException(message: String) : Exception(message)
