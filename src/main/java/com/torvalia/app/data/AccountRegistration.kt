/*
 * Trims and lowercases a registration role and keeps it only when it is athlete or coach.
 */
package com.torvalia.app.data

const val ATHLETE_ACCOUNT_ROLE = "athlete"
const val COACH_ACCOUNT_ROLE = "coach"

const val INVALID_ACCOUNT_ROLE_MESSAGE = "نوع حساب باید ورزشکار یا مربی باشد."

fun normalizeRegistrationRole(role: String): String? =
    role.trim().lowercase().takeIf { it == ATHLETE_ACCOUNT_ROLE || it == COACH_ACCOUNT_ROLE }
