/*
 * Adds a JSON field, storing a Kotlin null as JSONObject.NULL.
 */
package com.torvalia.app.data

import org.json.JSONObject

private fun JSONObject.putNullable(
    name: String,
    value: Any?,
): JSONObject = put(name, value ?: JSONObject.NULL)
