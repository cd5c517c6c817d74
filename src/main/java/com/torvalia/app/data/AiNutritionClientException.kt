/*
 * Exception that carries a message about an AI nutrition client failure.
 */
package com.torvalia.app.data

class AiNutritionClientException(message: String) : Exception(message)
