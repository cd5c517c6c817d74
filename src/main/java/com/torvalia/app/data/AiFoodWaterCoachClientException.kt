/*
 * Exception type that carries only a message for the food-water coach client.
 */
package com.torvalia.app.data

class AiFoodWaterCoachClientException(message: String) : Exception(message)
