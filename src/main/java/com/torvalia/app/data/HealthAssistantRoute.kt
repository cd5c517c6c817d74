/*
 * Processing routes; NONE is the only route a blocked outcome may use.
 */
package com.torvalia.app.data

enum class HealthAssistantRoute { DEVICE, SERVER, OPENAI, NONE }
