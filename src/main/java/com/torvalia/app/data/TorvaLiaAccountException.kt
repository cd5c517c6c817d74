/*
 * An exception with a message and an optional HTTP status, which defaults to null.
 */
package com.torvalia.app.data

class TorvaLiaAccountException(message: String, val httpStatus: Int? = null) : Exception(message)
