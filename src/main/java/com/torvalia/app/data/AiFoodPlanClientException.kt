/*
 * Message-only exception that AiFoodPlanClient throws for its failures.
 */
package com.torvalia.app.data

class AiFoodPlanClientException(message: String) : Exception(message)
