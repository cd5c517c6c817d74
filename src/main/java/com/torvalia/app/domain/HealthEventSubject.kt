package com.torvalia.app.domain

/** The person or entity to whom a health-event statement applies. */
enum class HealthEventSubject { USER, OTHER_PERSON, UNKNOWN }
