package com.torvalia.app.data

import org.json.JSONObject

/**
 * Writes JSONObject.NULL so the key stays present, because put with a null value removes the key.
 */
private fun JSONObject.putNullable(name: String, value: Any?): JSONObject =
    put(name, value ?: JSONObject.NULL)
