/*
 * Shows a dialog that builds a weekly food plan by hand, one meal per day and meal slot, and then
 * hands the finished plan to onSave. Draft meals live in a map keyed by manualMealKey, seeded from
 * the given plan. The edit fields are reloaded whenever the selected day or slot changes. Catalog
 * foods allowed in the slot are searched, ranked by manualFoodScore and scored by MealFitScorer
 * against a per-meal target taken from the daily targets. saveMeal writes the fields into the map,
 * and savePlan groups the map into days in week order and attaches a shopping list built by
 * manualShoppingList.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.torvalia.app.domain.LocalFoodCatalogSearch
import com.torvalia.app.domain.LocalFoodNutritionCalculator
import com.torvalia.app.domain.MealFitScorer
import com.torvalia.app.domain.MealTargetAllocator
import com.torvalia.app.domain.WorkoutDayClassifier
import com.torvalia.app.model.DailyMood
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodShoppingListItem
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutDayType

import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The plan argument only seeds the draft and, when it is a manual plan, supplies the saved id.
 * Nothing reaches the caller except through onSave, which receives a new WeeklyFoodPlan and is
 * called only from savePlan.
 */
@Composable
fun ManualFoodPlanDialog(
    plan: WeeklyFoodPlan?,
    program: WeeklyProgram,
    catalogFoods: List<LocalFood>,
    targets: NutritionTargets? = null,
    onDismiss: () -> Unit,
    onSave: (WeeklyFoodPlan) -> Unit
) {
    // Keyed on program, so day types are recomputed only when a different program is passed in.
    val dayTypes = remember(program) { WorkoutDayClassifier.typesByDay(program) }
    // Day and slot are held as stableId strings so rememberSaveable can keep them; they are
    // resolved back to enums below.
    var selectedDayId by rememberSaveable { mutableStateOf(WorkoutDayClassifier.persianWeekOrder.first().stableId) }
    var selectedSlotId by rememberSaveable { mutableStateOf(MealTimeSlot.BREAKFAST.stableId) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // The draft is keyed on plan?.id, so passing a plan with another id discards every unsaved
    // draft meal and reloads from that plan.
    var meals by remember(plan?.id) { mutableStateOf(manualMealMap(plan)) }
    // Every day starts as NEUTRAL. Moods only feed the fit scores and are never written into the
    // saved plan.
    var dailyMoods by remember(plan?.id) { mutableStateOf(WorkoutDayClassifier.persianWeekOrder.associate { it.stableId to DailyMood.NEUTRAL.stableId }) }
    var feedback by remember { mutableStateOf<String?>(null) }
    // An id that no longer resolves falls back to the first day of the week order, or to BREAKFAST
    // for the slot.
    val selectedDay = WorkoutDay.fromId(selectedDayId) ?: WorkoutDayClassifier.persianWeekOrder.first()
    val selectedSlot = MealTimeSlot.fromStableId(selectedSlotId) ?: MealTimeSlot.BREAKFAST
    // This key has the form "dayStableId:slotStableId". It differs from the PlannedMeal id built
    // in saveMeal, which joins the same parts with an underscore.
    val selectedMealKey = manualMealKey(selectedDay, selectedSlot)
    val currentMeal = meals[selectedMealKey]
    // A day missing from the classifier result is treated as a rest day for ranking, scoring and
    // labels.
    val selectedDayType = dayTypes[selectedDay] ?: WorkoutDayType.REST
    val selectedMood = DailyMood.fromStableId(dailyMoods[selectedDayId].orEmpty()) ?: DailyMood.NEUTRAL
    // The result is null when there are no targets, when any of the four daily values is missing,
    // or when building DailyNutritionTarget throws. Otherwise the allocator splits the day and the
    // share for the selected slot is used, so changing slot or day type recomputes it.
    val mealTarget = remember(targets, selectedDayType, selectedSlot) {
        targets?.let {
            val calories = it.caloriesKcal
            val protein = it.proteinGrams
            val carbohydrates = it.carbohydratesGrams
            val fat = it.fatGrams
            if (
                calories == null ||
                protein == null ||
                carbohydrates == null ||
                fat == null
            ) {
                null
            } else {
                runCatching {
                    DailyNutritionTarget(
                        selectedDayType,
                        calories,
                        protein,
                        carbohydrates,
                        fat
                    )
                }.getOrNull()
                    ?.let { MealTargetAllocator.allocate(it).meals[selectedSlot] }
            }
        }
    }
    // Each field is keyed on selectedMealKey. Picking another day or slot reloads the fields from
    // the stored meal, or blanks them, and any unsaved typing for the previous meal is lost.
    // Numbers are held as text and parsed only when used.
    var name by remember(selectedMealKey) { mutableStateOf(currentMeal?.name.orEmpty()) }
    var portion by remember(selectedMealKey) { mutableStateOf(currentMeal?.portion.orEmpty()) }
    var portionGrams by remember(selectedMealKey) { mutableStateOf(currentMeal?.portionGrams?.toString().orEmpty()) }
    var calories by remember(selectedMealKey) { mutableStateOf(currentMeal?.caloriesKcal?.toString().orEmpty()) }
    var protein by remember(selectedMealKey) { mutableStateOf(currentMeal?.proteinGrams?.toString().orEmpty()) }
    var carbs by remember(selectedMealKey) { mutableStateOf(currentMeal?.carbohydratesGrams?.toString().orEmpty()) }
    var fat by remember(selectedMealKey) { mutableStateOf(currentMeal?.fatGrams?.toString().orEmpty()) }
    var selectedFoodId by remember(selectedMealKey) { mutableStateOf(currentMeal?.catalogFoodId) }
    // This is null when no food is chosen or when the stored catalog id is no longer in
    // catalogFoods.
    val selectedFood = catalogFoods.firstOrNull { it.id == selectedFoodId }
    // The food's alternative ids are resolved in their listed order, unknown ids are dropped, and
    // only foods allowed in the current slot are kept, up to six.
    val alternatives = selectedFood?.alternativeFoodIds?.mapNotNull { alternativeId ->
        catalogFoods.firstOrNull { it.id == alternativeId }
    }?.filter { it.mealSlots.contains(selectedSlot) }?.take(6).orEmpty()
    // Recomputed only when one of these keys changes. The slot filter runs before the text search,
    // so a query can never surface a food that is not allowed in the slot.
    val suggestions = remember(
        catalogFoods,
        selectedSlot,
        searchQuery,
        selectedDayType,
        selectedMood,
        mealTarget
    ) {
        // The search result, called with 16, is re-sorted by manualFoodScore for the day type,
        // highest first. Ties go by Persian name, and the first 8 are kept.
        LocalFoodCatalogSearch.search(
            catalogFoods.filter { it.mealSlots.contains(selectedSlot) },
            searchQuery,
            16
        ).sortedWith(
            compareByDescending<LocalFood> {
                manualFoodScore(it, selectedDayType)
            }.thenBy { it.nameFa }
        ).take(8)
    }
    // The typed grams are used only if they parse and lie in 1..10000. For example, "150" gives
    // 150, while "", "abc" or "0" fall back to the food's typical portion, so a score still shows
    // while the field is being edited.
    val scoredFood = selectedFood?.let {
        MealFitScorer.scoreFood(
            it,
            portionGrams.toDoubleOrNull()?.takeIf { grams ->
                grams in 1.0..10_000.0
            } ?: it.typicalPortionGrams,
            selectedDayType,
            selectedSlot,
            selectedMood,
            mealTarget
        )
    }
    // Fills every field from the food at its typical portion and links the food by id. It does not
    // touch the draft map, so the meal is stored only when saveMeal runs. The grams field receives
    // the Double's text, for example "150.0".
    fun applyFood(food: com.torvalia.app.model.LocalFood) {
        val entry = LocalFoodNutritionCalculator.toFoodLogEntryInput(food, food.typicalPortionGrams)
        selectedFoodId = food.id
        name = entry.name
        portionGrams = food.typicalPortionGrams.toString()
        portion = entry.serving
        calories = entry.caloriesKcal.toString()
        protein = entry.proteinGrams.toString()
        carbs = entry.carbohydratesGrams.toString()
        fat = entry.fatGrams.toString()
        feedback = null
    }
    // When a catalog food is linked and the grams parse, the nutrients are recalculated from the
    // catalog at those grams and the typed numbers are ignored. Otherwise each typed number is
    // parsed and becomes null if invalid. Any exception thrown while building PlannedMeal is
    // caught by runCatching and turned into the error message below.
    fun saveMeal() {
        val saved = runCatching {
            val grams = portionGrams.toDoubleOrNull()
            val entry = selectedFood?.let { food ->
                grams?.let { LocalFoodNutritionCalculator.toFoodLogEntryInput(food, it) }
            }
            // Re-saving an existing meal keeps its id. A new meal gets "dayStableId_slotStableId".
            PlannedMeal(
                currentMeal?.id ?: "${selectedDay.stableId}_${selectedSlot.stableId}",
                selectedSlot,
                name.trim(),
                portion.trim(),
                selectedFoodId,
                scoredFood?.value,
                scoredFood?.reasons.orEmpty(),
                grams,
                entry?.caloriesKcal ?: calories.toIntOrNull(),
                entry?.proteinGrams ?: protein.toDoubleOrNull(),
                entry?.carbohydratesGrams ?: carbs.toDoubleOrNull(),
                entry?.fatGrams ?: fat.toDoubleOrNull(),
                if (selectedFoodId != null) {
                    "غذای انتخاب\u200cشده از کاتالوگ محلی"
                } else {
                    "وعده ثبت\u200cشده دستی"
                }
            )
        }.getOrNull()
        if (saved == null) {
            feedback = "نام و مقدار وعده را کامل کنید؛ مقدار گرم و مواد مغذی باید عدد معتبر باشند."
            return
        }
        // Adding with the same key replaces the earlier meal for this day and slot, so each day
        // and slot holds at most one meal.
        meals = meals + (selectedMealKey to saved)
        // This message and the one in removeMeal begin with the same word that the feedback
        // display tests to choose the success color. The error messages begin differently and are
        // shown in the error color.
        feedback = "وعده برای ${selectedDay.title}، ${selectedSlot.label} در پیش\u200cنویس ثبت شد."
    }
    // Besides dropping the stored meal, every field and the food link are blanked, because the
    // fields stay keyed on the same selectedMealKey and would otherwise keep the removed values.
    fun removeMeal() {
        meals = meals - selectedMealKey
        name = ""
        portion = ""
        portionGrams = ""
        calories = ""
        protein = ""
        carbs = ""
        fat = ""
        selectedFoodId = null
        feedback = "وعده از پیش\u200cنویس حذف شد."
    }
    // Days follow persianWeekOrder and meals follow MealTimeSlot.entries order within a day. Days
    // with no meals are left out. A day with only lunch, for example, becomes a FoodPlanDay
    // holding that single meal.
    fun savePlan() {
        val days = WorkoutDayClassifier.persianWeekOrder.mapNotNull { day ->
            val mealsForDay = MealTimeSlot.entries.mapNotNull { slot -> meals[manualMealKey(day, slot)] }
            if (mealsForDay.isEmpty()) null else FoodPlanDay(day.stableId, day.title, mealsForDay)
        }
        if (days.isEmpty()) {
            feedback = "حداقل یک وعده به برنامه اضافه کنید."
            return
        }
        // The existing id is kept only when the incoming plan is itself manual. Editing a plan
        // from any other source saves a new plan whose id is built from the current time.
        val savedPlan = WeeklyFoodPlan(
            id = if (plan?.source == FoodPlanSource.MANUAL) plan.id else "manual_food_${System.currentTimeMillis()}",
            title = "برنامه غذایی دستی",
            description = "برنامه\u200cای که کاربر برای روزها و وعده\u200cهای انتخاب\u200cشده ساخته است.",
            source = FoodPlanSource.MANUAL,
            days = days,
            rationale = listOf("وعده\u200cها به\u200cصورت دستی و با پیشنهادهای کاتالوگ محلی انتخاب شده\u200cاند."),
            disclaimer = "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
        )
        // The shopping list is filled after construction because manualShoppingList reads the
        // finished plan's days.
        onSave(savedPlan.copy(shoppingList = manualShoppingList(savedPlan, catalogFoods)))
    }
    // The confirm button is disabled while the draft is empty, and savePlan still checks for the
    // case where no day has meals.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = ::savePlan,
                enabled = meals.isNotEmpty()
            ) { Text("ذخیره برنامه") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
        title = { Text("برنامه غذایی دستی") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.heightIn(max = 650.dp).verticalScroll(rememberScrollState())
            ) {
                Text(
                    "روز هفته را انتخاب کنید؛ هفته\u0654 برنامه از شنبه شروع می\u200cشود.",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    WorkoutDayClassifier.persianWeekOrder.forEach { day ->
                        FilterChip(
                            selected = day.stableId == selectedDayId,
                            onClick = { selectedDayId = day.stableId },
                            label = { Text(day.shortTitle) }
                        )
                    }
                }
                Text("${selectedDay.title} · ${selectedDayTypeLabel(selectedDayType)}", fontWeight = FontWeight.Bold)
                Text("حال این روز", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A mood chip changes only the mood of the selected day, which then changes
                    // selectedMood, the suggestion ranking inputs and every displayed score.
                    DailyMood.entries.forEach { mood ->
                        FilterChip(
                            selected = mood == selectedMood,
                            onClick = {
                                dailyMoods = dailyMoods + (selectedDayId to mood.stableId)
                            },
                            label = { Text(manualMoodLabel(mood)) }
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    MealTimeSlot.entries.forEach { slot ->
                        FilterChip(
                            selected = slot.stableId == selectedSlotId,
                            onClick = { selectedSlotId = slot.stableId },
                            label = { Text(slot.label) }
                        )
                    }
                }
                Text("وعده ${selectedSlot.label}", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                // Name and portion text are cut to 120 characters as typed. The grams field below
                // has no length limit, and its decimal keyboard does not stop other text from
                // being entered; saveMeal validates it.
                OutlinedTextField(value = name, onValueChange = { name = it.take(120) }, modifier = Modifier.fillMaxWidth(), label = { Text("نام وعده") }, singleLine = true)
                OutlinedTextField(value = portion, onValueChange = { portion = it.take(120) }, modifier = Modifier.fillMaxWidth(), label = { Text("مقدار وعده") }, singleLine = true)
                OutlinedTextField(
                    value = portionGrams,
                    onValueChange = { portionGrams = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("گرم") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                Text(
                    "پیشنهاد غذای محلی برای ${selectedDayTypeLabel(selectedDayType)}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
                // The query is cut to 80 characters. Each change recomputes the suggestion list
                // through its remember key.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it.take(80) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("جست‌وجوی غذای محلی") },
                    singleLine = true
                )
                // Each suggestion is scored at its typical portion, not at the typed grams. This
                // is computed during composition rather than remembered.
                suggestions.forEach { suggestion ->
                    val suggestionScore = MealFitScorer.scoreFood(
                        suggestion,
                        suggestion.typicalPortionGrams,
                        selectedDayType,
                        selectedSlot,
                        selectedMood,
                        mealTarget
                    )
                    TextButton(
                        onClick = { applyFood(suggestion) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                            Text(suggestion.nameFa, fontWeight = FontWeight.Bold)
                            Text(
                                "${suggestion.name} · ${suggestion.typicalPortionGrams.roundToInt()} گرم" +
                                    (suggestion.typicalPortionLabelFa?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()),
                                style = MaterialTheme.typography.labelSmall
                            )
                            // A score of 85 or more adds the extra note and switches to the
                            // primary color. The same threshold is used for the selected meal's
                            // score below.
                            Text(
                                "امتیاز تناسب: ${suggestionScore.value}/100" +
                                    if (suggestionScore.value >= 85) " · بهتر است نگه دارید" else "",
                                color = if (suggestionScore.value >= 85) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
                // This block appears only while the linked catalog id resolves to a food in
                // catalogFoods.
                selectedFood?.let { food ->
                    Text(
                        "انتخاب محلی: ${food.nameFa}؛ جایگزین\u200cها:",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // scoredFood is non-null whenever selectedFood is, so the score and its
                    // reasons are shown under the same condition as the selected-food heading.
                    scoredFood?.let { score ->
                        Text(
                            "امتیاز این وعده: ${score.value}/100" +
                                if (score.value >= 85) " · بهتر است نگه دارید" else "",
                            color = if (score.value >= 85) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            fontWeight = FontWeight.Bold
                        )
                        score.reasons.forEach { reason ->
                            Text(
                                "• $reason",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    // Tapping an alternative calls applyFood, which replaces the linked food and
                    // overwrites every field with that food's typical-portion values.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        alternatives.forEach { alternative ->
                            FilterChip(
                                selected = alternative.id == selectedFoodId,
                                onClick = { applyFood(alternative) },
                                label = { Text(alternative.nameFa) }
                            )
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = ::saveMeal, modifier = Modifier.weight(1f)) { Text("ثبت وعده") }
                    // currentMeal is read from the draft map, so the remove button appears right
                    // after a first save and disappears after removal.
                    if (currentMeal != null) {
                        OutlinedButton(onClick = ::removeMeal, modifier = Modifier.weight(1f)) { Text("حذف وعده") }
                    }
                }
                // The count covers stored draft meals across all days, not meals on the selected
                // day.
                Text(
                    "وعده\u200cهای آماده در پیش\u200cنویس: ${meals.size}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // The color is picked from the message's first word, so a new success message must
                // start with that same word to be shown in the primary color.
                feedback?.let {
                    Text(
                        it,
                        color = if (it.startsWith("وعده")) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.error
                        },
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}

/**
 * Meals of days whose dayId does not resolve are dropped. If a day lists two meals for the same
 * slot, associate keeps the later one. A null plan gives an empty draft.
 */
private fun manualMealMap(plan: WeeklyFoodPlan?): Map<String, PlannedMeal> =
    plan?.days?.flatMap { day ->
        WorkoutDay.fromId(day.dayId)?.let { workoutDay ->
            day.meals.map { meal -> manualMealKey(workoutDay, meal.slot) to meal }
        }.orEmpty()
    }?.associate { it } ?: emptyMap()

/**
 * This key is used only inside this dialog, to index the draft map.
 */
private fun manualMealKey(day: WorkoutDay, slot: MealTimeSlot): String =
    "${day.stableId}:${slot.stableId}"

// Ranks catalog foods for the selected day type; higher scores are suggested first.
private fun manualFoodScore(food: LocalFood, dayType: WorkoutDayType): Double {
    // All three inputs are per-100g values, so the score ranks foods by composition and ignores
    // portion size.
    val protein = food.proteinGramsPer100g
    val carbohydrates = food.carbohydratesGramsPer100g
    val fiber = food.fiberGramsPer100g
    // For example, a food with 20g protein, 10g carbohydrates and 4g fiber per 100g scores 25 + 6
    // − 1 = 30 on a rest day and 27 + 11 = 38 on a high-volume or lower-body day. The when is
    // exhaustive, so a new WorkoutDayType needs its own branch here and in selectedDayTypeLabel.
    return when (dayType) {
        WorkoutDayType.REST -> protein * 1.25 + fiber * 1.5 - carbohydrates * 0.1
        WorkoutDayType.LIGHT_TRAINING -> protein * 1.2 + carbohydrates * 0.55 + fiber * 0.3
        WorkoutDayType.NORMAL_TRAINING, WorkoutDayType.UPPER_BODY -> protein * 1.3 + carbohydrates * 0.8
        WorkoutDayType.HIGH_VOLUME_TRAINING, WorkoutDayType.LOWER_BODY -> protein * 1.35 + carbohydrates * 1.1
    }
}

/**
 * These labels are shown in the dialog and inside the suggestion heading; each day type maps to
 * exactly one label.
 */
private fun selectedDayTypeLabel(type: WorkoutDayType): String = when (type) {
    WorkoutDayType.REST -> "استراحت"
    WorkoutDayType.LIGHT_TRAINING -> "تمرین سبک"
    WorkoutDayType.NORMAL_TRAINING -> "تمرین معمولی"
    WorkoutDayType.UPPER_BODY -> "تمرین بالاتنه"
    WorkoutDayType.HIGH_VOLUME_TRAINING -> "تمرین پ\u064fرحجم"
    WorkoutDayType.LOWER_BODY -> "تمرین پایین\u200cتنه"
}

/**
 * Every DailyMood entry gets a label here, and a new entry needs its own branch because the when
 * is exhaustive.
 */
private fun manualMoodLabel(mood: DailyMood): String = when (mood) {
    DailyMood.ENERGETIC -> "پرانرژی"
    DailyMood.MOTIVATED -> "باانگیزه"
    DailyMood.CALM -> "آرام"
    DailyMood.NEUTRAL -> "معمولی"
    DailyMood.TIRED -> "خسته"
    DailyMood.STRESSED -> "پراسترس"
    DailyMood.ANGRY -> "عصبانی"
    DailyMood.SAD -> "ناراحت"
}

// Sums the grams of every catalog food used in the plan and lists where each one is eaten.
private fun manualShoppingList(plan: WeeklyFoodPlan, catalog: List<LocalFood>): List<FoodShoppingListItem> {
    // Keyed by food id, so every use of the same food across all days and slots is summed into one
    // item.
    val accumulators = LinkedHashMap<String, ManualShoppingAccumulator>()
    for (day in plan.days) {
        for (meal in day.meals) {
            // Meals typed by hand without a catalog link, and links whose food is no longer in the
            // catalog, are left off the list.
            val catalogFoodId = meal.catalogFoodId ?: continue
            val food = catalog.firstOrNull { it.id == catalogFoodId } ?: continue
            val accumulator = accumulators.getOrPut(food.id) { ManualShoppingAccumulator(food) }
            // A meal saved without grams counts as one typical portion of its food.
            accumulator.totalGrams += meal.portionGrams ?: food.typicalPortionGrams
            // One label is added per use, so a food eaten at the same slot on three days gets
            // three labels.
            accumulator.usageLabels.add("${day.label} · ${meal.slot.label}")
        }
    }
    // The number to buy is the total divided by the typical portion, rounded up and clamped to
    // 1..10000. For example, three 150g uses of a food with a 200g typical portion give 450 / 200
    // = 2.25, which becomes 3.
    return accumulators.values.map { accumulator ->
        val food = accumulator.food
        FoodShoppingListItem(
            food.id,
            food.name,
            food.nameFa,
            food.category,
            accumulator.totalGrams,
            food.typicalPortionGrams,
            food.typicalPortionLabelFa,
            ceil(accumulator.totalGrams / food.typicalPortionGrams).toInt().coerceIn(1, 10_000),
            accumulator.usageLabels.toList()
        )
    }.sortedWith(compareBy<FoodShoppingListItem> { it.category }.thenBy { it.foodNameFa })
}
