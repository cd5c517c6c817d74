/*
 * Exception that holds only a message, with no cause attached.
 */
package com.torvalia.app.data

class AiWorkoutCoachClientException(message: String) : Exception(message)
