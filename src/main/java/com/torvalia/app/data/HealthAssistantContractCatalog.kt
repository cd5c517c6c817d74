/*
 * Holds the assistant contract version as a compile-time constant.
 */
package com.torvalia.app.data

object HealthAssistantContractCatalog {
    const val CURRENT_VERSION = 1
}
