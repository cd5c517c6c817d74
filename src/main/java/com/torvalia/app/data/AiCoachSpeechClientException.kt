/*
 * Exception carrying only a message, with no cause attached.
 */
package com.torvalia.app.data

class AiCoachSpeechClientException(message: String) : Exception(message)
