/*
 * Marks whether an entry was typed, AI-estimated or catalog-sourced.
 */
package com.torvalia.app.model

enum class FoodEntrySource { MANUAL, AI_ESTIMATE, LOCAL_CATALOG }
