/*
 * Exception type that carries only a message for the lab report client.
 */
package com.torvalia.app.data

class AiLabReportClientException(message: String) : Exception(message)
