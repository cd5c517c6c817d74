/*
 * Supplies a label map; the classifier accepts one in place of its asset loader.
 */
package com.torvalia.app.data

fun interface ParsBertLabelMapLoader {
    fun load(): ParsBertLabelMap
}
