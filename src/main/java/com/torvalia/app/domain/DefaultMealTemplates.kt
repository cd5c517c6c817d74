/*
 * Supplies a fixed catalogue of twelve meal templates: two breakfasts, four lunches, four dinners
 * and two snacks. Each template pairs a unique id, a title and a MealTimeSlot with a list of
 * ingredients. Each ingredient is named by a string id and given a gram amount. The object holds
 * no other state and exposes one read-only list with no lookup of its own.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MealTemplate
import com.torvalia.app.model.MealTemplateIngredient
import com.torvalia.app.model.MealTimeSlot

object DefaultMealTemplates {
    /**
     * Built once when the object is first accessed, and kept in declaration order. Only olive oil
     * and almonds set minimumGrams and maximumGrams, with bounds of 5 to 25 and 10 to 40 around
     * defaults of 10 and 20. Every other ingredient relies on the MealTemplateIngredient defaults
     * for those bounds.
     */
    val all: List<MealTemplate> = listOf(
        MealTemplate(
            id = "breakfast_oats_yogurt_banana",
            title = "جو دوسر، ماست و موز",
            slot = MealTimeSlot.BREAKFAST,
            ingredients = listOf(
                MealTemplateIngredient("oats", 60.0),
                MealTemplateIngredient("greek_yogurt", 200.0),
                MealTemplateIngredient("banana", 100.0),
            ),
        ),
        MealTemplate(
            id = "breakfast_eggs_bread_tomato",
            title = "تخم\u200cمرغ، نان و گوجه",
            slot = MealTimeSlot.BREAKFAST,
            ingredients = listOf(
                MealTemplateIngredient("egg_whole", 100.0),
                MealTemplateIngredient("whole_wheat_bread", 80.0),
                MealTemplateIngredient("tomato", 100.0),
            ),
        ),
        MealTemplate(
            id = "lunch_chicken_rice_vegetables",
            title = "مرغ، برنج و سبزیجات",
            slot = MealTimeSlot.LUNCH,
            ingredients = listOf(
                MealTemplateIngredient("chicken_breast", 150.0),
                MealTemplateIngredient("brown_rice_cooked", 180.0),
                MealTemplateIngredient("mixed_vegetables", 150.0),
                MealTemplateIngredient("olive_oil", 10.0, minimumGrams = 5.0, maximumGrams = 25.0),
            ),
        ),
        MealTemplate(
            id = "lunch_lentil_rice_yogurt",
            title = "عدس، برنج و ماست",
            slot = MealTimeSlot.LUNCH,
            ingredients = listOf(
                MealTemplateIngredient("lentils_cooked", 180.0),
                MealTemplateIngredient("brown_rice_cooked", 150.0),
                MealTemplateIngredient("greek_yogurt", 100.0),
            ),
        ),
        MealTemplate(
            id = "lunch_lentil_rice_tomato",
            title = "عدس، برنج و گوجه",
            slot = MealTimeSlot.LUNCH,
            ingredients = listOf(
                MealTemplateIngredient("lentils_cooked", 180.0),
                MealTemplateIngredient("brown_rice_cooked", 150.0),
                MealTemplateIngredient("tomato", 120.0),
            ),
        ),
        MealTemplate(
            id = "lunch_tuna_bread_tomato",
            title = "تن ماهی، نان و گوجه",
            slot = MealTimeSlot.LUNCH,
            ingredients = listOf(
                MealTemplateIngredient("tuna_canned_water", 100.0),
                MealTemplateIngredient("whole_wheat_bread", 100.0),
                MealTemplateIngredient("tomato", 120.0),
            ),
        ),
        MealTemplate(
            id = "dinner_lentil_potato_egg",
            title = "عدس، سیب\u200cزمینی و تخم\u200cمرغ",
            slot = MealTimeSlot.DINNER,
            ingredients = listOf(
                MealTemplateIngredient("lentils_cooked", 180.0),
                MealTemplateIngredient("potato_boiled", 250.0),
                MealTemplateIngredient("egg_whole", 50.0),
                MealTemplateIngredient("mixed_vegetables", 150.0),
                MealTemplateIngredient("olive_oil", 10.0, minimumGrams = 5.0, maximumGrams = 25.0),
            ),
        ),
        MealTemplate(
            id = "dinner_lentil_potato_vegetables",
            title = "عدس، سیب\u200cزمینی و سبزیجات",
            slot = MealTimeSlot.DINNER,
            ingredients = listOf(
                MealTemplateIngredient("lentils_cooked", 180.0),
                MealTemplateIngredient("potato_boiled", 250.0),
                MealTemplateIngredient("mixed_vegetables", 150.0),
            ),
        ),
        MealTemplate(
            id = "dinner_salmon_potato_spinach",
            title = "ماهی، سیب\u200cزمینی و اسفناج",
            slot = MealTimeSlot.DINNER,
            ingredients = listOf(
                MealTemplateIngredient("salmon", 150.0),
                MealTemplateIngredient("potato_boiled", 250.0),
                MealTemplateIngredient("spinach", 100.0),
                MealTemplateIngredient("olive_oil", 10.0, minimumGrams = 5.0, maximumGrams = 25.0),
            ),
        ),
        MealTemplate(
            id = "dinner_cottage_bread_tomato",
            title = "پنیر کاتیج، نان و گوجه",
            slot = MealTimeSlot.DINNER,
            ingredients = listOf(
                MealTemplateIngredient("cottage_cheese", 150.0),
                MealTemplateIngredient("whole_wheat_bread", 100.0),
                MealTemplateIngredient("tomato", 120.0),
            ),
        ),
        MealTemplate(
            id = "snack_yogurt_almonds_apple",
            title = "ماست، بادام و سیب",
            slot = MealTimeSlot.SNACK,
            ingredients = listOf(
                MealTemplateIngredient("greek_yogurt", 200.0),
                MealTemplateIngredient("almonds", 20.0, minimumGrams = 10.0, maximumGrams = 40.0),
                MealTemplateIngredient("apple", 150.0),
            ),
        ),
        MealTemplate(
            id = "snack_egg_white_banana",
            title = "سفیده تخم\u200cمرغ و موز",
            slot = MealTimeSlot.SNACK,
            ingredients = listOf(
                MealTemplateIngredient("egg_white", 100.0),
                MealTemplateIngredient("banana", 100.0),
            ),
        ),
    )
}
