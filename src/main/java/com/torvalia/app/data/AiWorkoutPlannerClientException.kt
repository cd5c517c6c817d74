/*
 * Error type that the planner client throws; it carries only a message string.
 */
package com.torvalia.app.data

class AiWorkoutPlannerClientException(
    message: String,
) : Exception(message)
