package com.torvalia.app.data

enum class CloudSyncCategory(val stableId: String) {
    WORKOUTS("workouts"),
    WELLNESS("wellness"),
    FOOD_WATER("food_water"),
    PROGRESS_PHOTOS("progress_photos"),
    PROFILE("profile");

    companion object {
        val DEFAULT_IDS: Set<String> = entries.map(CloudSyncCategory::stableId).toSet()
        fun valid(value: String): Boolean = value in DEFAULT_IDS
    }
}
