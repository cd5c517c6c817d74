/*
 * Exception type that carries only a message string, with no cause.
 */
package com.torvalia.app.data

class PhotoTrainingCheckException(message: String) : Exception(message)
