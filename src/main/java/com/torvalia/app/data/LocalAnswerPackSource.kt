/*
 * Records whether an answer pack came from app assets or from a download.
 */
package com.torvalia.app.data

enum class LocalAnswerPackSource {
    BUNDLED,
    DOWNLOADED
}
