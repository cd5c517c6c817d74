/*
 * Holds fixed identifiers and a version number for assistant contracts as compile-time constants.
 */
package com.torvalia.app.data

object OpenAiDirectContracts {
    const val TEXT_MODEL = "server-owned"
    const val PROFILE_ONBOARDING_CONTRACT = "profile_onboarding"
    const val FOOD_WEEKLY_PLAN_CONTRACT = "food_weekly_plan"
    const val ASSISTANT_CONTRACT_VERSION = 1
}
