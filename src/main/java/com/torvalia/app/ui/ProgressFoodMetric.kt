/*
 * Lists the nutrition metrics a user can pick, pairing each title and unit with a way to read that
 * metric from a daily nutrition record. A caller picks an entry and calls value on each
 * ProgressFoodNutritionDay, which gives a series of Double values for any metric through one code
 * path.
 */
package com.torvalia.app.ui

/**
 * title and unit are display text only, and value does not read them.
 */
enum class ProgressFoodMetric(
    val title: String,
    val unit: String,
) {
    /**
     * The unit here is a count of rows, not a physical measure.
     */
    FOOD_COUNT(title = "غذاها", unit = "ردیف"),
    CALORIES(title = "کالری", unit = "kcal"),
    PROTEIN(title = "پروتئین", unit = "g"),
    CARBOHYDRATES(title = "کربوهیدرات", unit = "g"),
    FAT(title = "چربی", unit = "g"),
    CREATINE(title = "کراتین", unit = "g"),
    WATER(title = "آب", unit = "ml"),
    FIBER(title = "فیبر", unit = "g"),
    SUGAR(title = "قند", unit = "g"),
    SATURATED_FAT(title = "چربی اشباع", unit = "g"),
    SODIUM(title = "سدیم", unit = "mg"),
    POTASSIUM(title = "پتاسیم", unit = "mg"),
    CHOLESTEROL(title = "کلسترول", unit = "mg"),
    CALCIUM(title = "کلسیم", unit = "mg"),
    IRON(title = "آهن", unit = "mg"),
    /**
     * Vitamins A, D and B12 are in micrograms and vitamin C in milligrams, so their numbers need
     * conversion before they can be compared.
     */
    VITAMIN_A(title = "ویتامین A", unit = "µg"),
    VITAMIN_C(title = "ویتامین C", unit = "mg"),
    VITAMIN_D(title = "ویتامین D", unit = "µg"),
    VITAMIN_B12(title = "ویتامین B12", unit = "µg");

    fun value(day: ProgressFoodNutritionDay): Double = when (this) {
        FOOD_COUNT -> day.foodCount.toDouble()
        CALORIES -> day.caloriesKcal
        PROTEIN -> day.proteinGrams
        CARBOHYDRATES -> day.carbohydratesGrams
        FAT -> day.fatGrams
        CREATINE -> day.creatineGrams
        WATER -> day.waterMilliliters
        FIBER -> day.fiberGrams
        SUGAR -> day.sugarGrams
        SATURATED_FAT -> day.saturatedFatGrams
        SODIUM -> day.sodiumMilligrams
        POTASSIUM -> day.potassiumMilligrams
        CHOLESTEROL -> day.cholesterolMilligrams
        CALCIUM -> day.calciumMilligrams
        IRON -> day.ironMilligrams
        VITAMIN_A -> day.vitaminAMicrograms
        VITAMIN_C -> day.vitaminCMilligrams
        VITAMIN_D -> day.vitaminDMicrograms
        VITAMIN_B12 -> day.vitaminB12Micrograms
    }
}
