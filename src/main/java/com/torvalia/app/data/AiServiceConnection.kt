/*
 * Connection states an AI service check can report.
 */
package com.torvalia.app.data

enum class AiServiceConnection { DISABLED, UNCONFIGURED, CHECKING, CONNECTED, NOT_READY, UNAVAILABLE }
