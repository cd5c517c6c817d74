/*
 * Lists the states AppStateCard renders, and each one needs a color and a glyph there.
 */
package com.torvalia.app.ui

enum class AppStateKind {
    LOADING,
    EMPTY,
    OFFLINE,
    PERMISSION_DENIED,
    SUCCESS,
    SERVER_FAILURE
}
