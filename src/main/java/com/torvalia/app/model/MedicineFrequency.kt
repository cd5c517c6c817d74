/*
 * Scheduling kind; MedicineRecord ties each value to a timesOfDay rule.
 */
package com.torvalia.app.model

enum class MedicineFrequency { DAILY, AS_NEEDED }
