/*
 * Renders a scrollable form for editing a fitness profile and turns its contents into a
 * FitnessProfile when the user saves. The form's initial values come from the saved profile first,
 * then the quick profile, then fixed defaults, and each field is held in remembered Compose state.
 * Chip helpers, text fields and the custom-equipment list update that state directly. On save,
 * profileFromForm parses the target weight and builds the profile, keeping fields this screen does
 * not edit from the existing profile. Only a successful build triggers the save callback, followed
 * by opening the planner.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.QuickProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.normalizeCustomEquipmentNames
import com.torvalia.app.model.normalizedEquipment
import com.torvalia.app.model.toggleAvailableEquipment

@Composable
fun FitnessProfileScreen(
    profile: FitnessProfile?,
    quickProfile: QuickProfile? = null,
    onSaveProfile: (FitnessProfile) -> Unit,
    onOpenWorkoutPlanner: () -> Unit,
    onBack: () -> Unit
) {
    // These states are keyed on both profile and quickProfile, so supplying a new instance of
    // either discards unsaved edits. The value comes from profile, then quickProfile, then the
    // default, in that order.
    var goal by remember(profile, quickProfile) { mutableStateOf(profile?.goal ?: quickProfile?.goal ?: FitnessGoal.MUSCLE_GAIN) }
    var experience by remember(profile, quickProfile) { mutableStateOf(profile?.experience ?: quickProfile?.experience ?: TrainingExperience.BEGINNER) }
    var days by remember(profile, quickProfile) {
        mutableStateOf(profile?.trainingDays ?: quickProfile?.trainingDays ?: setOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.FRIDAY))
    }
    // Equipment and custom names are normalized on load, so both the chips and the duplicate check
    // start from the same canonical form the save path produces.
    var equipment by remember(profile, quickProfile) { mutableStateOf((profile?.equipment ?: quickProfile?.equipment ?: emptySet()).normalizedEquipment()) }
    var customEquipment by remember(profile, quickProfile) {
        mutableStateOf(normalizeCustomEquipmentNames(profile?.customEquipment ?: quickProfile?.customEquipment ?: emptyList()))
    }
    var customEquipmentInput by remember(profile, quickProfile) { mutableStateOf("") }
    // Target weight and notes are keyed only on profile, so a new quickProfile leaves what the
    // user typed here unchanged.
    var targetWeight by remember(profile) { mutableStateOf(profile?.targetWeightKg?.toString().orEmpty()) }
    var limitations by remember(profile) { mutableStateOf(profile?.optionalLimitations.orEmpty()) }
    // The error is remembered without keys, so a message survives when the profile inputs change
    // and clears only when one of the handlers below resets it.
    var error by remember { mutableStateOf<String?>(null) }
    val padding = PaddingValues(start = 20.dp, top = 28.dp, end = 20.dp, bottom = 36.dp)

    // At least one day always stays selected.
    fun toggleDay(day: WorkoutDay) {
        // If MONDAY is the only selected day, tapping it falls through to the else branch and the
        // set stays {MONDAY}. If the set is {MONDAY, FRIDAY}, the tap removes MONDAY. Tapping an
        // unselected day always adds it.
        days = when {
            day in days && days.size > 1 -> days - day
            day !in days -> days + day
            else -> days
        }
    }

    LazyColumn(
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
    ) {
        item { FitnessProfileHero(onOpenWorkoutPlanner) }
        item {
            Text(
                "این اطلاعات برای ساخت برنامهٔ تمرینی متناسب با شما استفاده می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }
        item {
            ProfileSection("هدف اصلی") {
                ChoiceChips(FitnessGoal.entries, goal, { it.label }) { goal = it }
            }
        }
        item {
            ProfileSection("سطح تجربه") {
                ChoiceChips(TrainingExperience.entries, experience, { it.label }) { experience = it }
            }
        }
        item {
            ProfileSection("روزهای تمرین") {
                // toggleDay is passed as a function reference, so the one-day minimum applies to
                // every chip tap.
                DayChips(days, ::toggleDay)
                Text("حداقل یک روز را انتخاب کنید. این روزها همان روزهای برنامهٔ پیشنهادی خواهند بود.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        item {
            ProfileSection("تجهیزات در دسترس") {
                MultiChoiceChips(
                    AvailableEquipment.entries.filter { it != AvailableEquipment.BODYWEIGHT && it != AvailableEquipment.USER_DEFINED },
                    equipment,
                    { it.label }
                ) { equipment = toggleAvailableEquipment(equipment, it) }
                // The input that would exceed 60 characters is rejected as a whole, so a longer
                // paste leaves the field unchanged instead of being cut short.
                OutlinedTextField(
                    value = customEquipmentInput,
                    onValueChange = { if (it.length <= 60) customEquipmentInput = it },
                    label = { Text("تجهیزات خاص جدید را اضافه کنید") },
                    supportingText = { Text("حداکثر ۶۰ نویسه") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Button(onClick = {
                    val normalized = normalizeCustomEquipmentNames(listOf(customEquipmentInput)).firstOrNull()
                    when {
                        normalized == null -> error = "نام وسیله را وارد کنید."
                        // The duplicate check ignores case, so a name matching an existing entry
                        // in any letter case is rejected with an error.
                        customEquipment.any { it.equals(normalized, ignoreCase = true) } -> error = "این وسیله قبلاً اضافه شده است."
                        else -> {
                            // The whole list is normalized again after appending, so the stored
                            // list stays in the same normalized form as the one loaded. The input
                            // and error are cleared only on this success path.
                            customEquipment = normalizeCustomEquipmentNames(customEquipment + normalized)
                            customEquipmentInput = ""
                            error = null
                        }
                    }
                }, modifier = Modifier.fillMaxWidth()) { Text("افزودن وسیلهٔ خاص") }
                // Custom items are laid out two per row. With three items the rows are [a, b] and
                // [c], and the spacer fills the empty half so c keeps the same width as the
                // others.
                customEquipment.chunked(2).forEach { rowItems ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                        rowItems.forEach { item ->
                            FilterChip(
                                selected = true,
                                onClick = { customEquipment = customEquipment - item },
                                label = { Text("× $item", maxLines = 1) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        if (rowItems.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
                Text("اگر وسیله‌ای ندارید، هیچ گزینه‌ای انتخاب نکنید؛ برنامه به‌صورت خودکار تمرین‌های وزن بدن را در نظر می‌گیرد. با انتخاب «باشگاه» همه تجهیزات برای پیشنهاد حرکت در دسترس فرض می‌شوند.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        item {
            ProfileSection("وزن هدف و یادداشت اختیاری") {
                OutlinedTextField(
                    value = targetWeight,
                    onValueChange = { targetWeight = it; error = null },
                    label = { Text(if (goal == FitnessGoal.WEIGHT_GAIN) "وزن هدف برای افزایش وزن (کیلوگرم، اختیاری)" else "وزن هدف (کیلوگرم، اختیاری)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = limitations,
                    onValueChange = { if (it.length <= 240) limitations = it },
                    label = { Text("محدودیت یا یادداشت اختیاری") },
                    supportingText = { Text("مثلاً کمردرد خفیف، تجربهٔ کم در اسکوات") },
                    minLines = 3,
                    maxLines = 5,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        item {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            // profileFromForm reports its own errors through setError and returns null. The
            // callbacks run only on a non-null result, saving first and then opening the planner,
            // so the planner sees the stored profile.
            Button(
                onClick = {
                    val resolved = profileFromForm(
                        targetWeight = targetWeight,
                        setError = { error = it },
                        existing = profile,
                        goal = goal,
                        experience = experience,
                        trainingDays = days,
                        availableEquipment = equipment,
                        optionalLimitations = limitations,
                        customEquipment = customEquipment
                    )
                    if (resolved != null) {
                        error = null
                        onSaveProfile(resolved)
                        onOpenWorkoutPlanner()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(54.dp)
            ) {
                Text("ذخیره و ساخت یا تنظیم برنامه", fontWeight = FontWeight.Black)
            }
        }

    }
}

/**
 * Header card with a title, a subtitle and one tonal button that invokes whatever callback is
 * passed as onPlan.
 */
@Composable
private fun FitnessProfileHero(onPlan: () -> Unit) {
    ElevatedCard(
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("پروفایل بدنسازی", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(6.dp))
                Text("برنامه‌ای متناسب با هدف، زمان و تجهیزات شما", color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = 13.sp)
            }
            FilledTonalButton(onClick = onPlan) { Text("برنامهٔ من") }
        }
    }
}

/**
 * Wraps each form group in a padded card with a bold title above the supplied content.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable () -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
            content()
        }
    }
}

/**
 * Single-choice chips laid out two per row. A chip shows as selected by equality with the selected
 * value, so exactly the matching entry is highlighted.
 */
@Composable
private fun <T> ChoiceChips(items: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.chunked(2).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                rowItems.forEach { item ->
                    FilterChip(selected = item == selected, onClick = { onSelect(item) }, label = { Text(label(item)) })
                }
            }
        }
    }
}

@Composable
private fun DayChips(days: Set<WorkoutDay>, onDay: (WorkoutDay) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // All WorkoutDay entries are listed two per row with equal weights. With an odd count, the
        // last row gets a spacer so its chip keeps half the width.
        WorkoutDay.entries.chunked(2).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                rowItems.forEach { day ->
                    FilterChip(selected = day in days, onClick = { onDay(day) }, label = { Text(day.title, maxLines = 1) }, modifier = Modifier.weight(1f))
                }
                if (rowItems.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun <T> MultiChoiceChips(items: List<T>, selected: Set<T>, label: (T) -> String, onToggle: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.chunked(2).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rowItems.forEach { item ->
                    FilterChip(selected = item in selected, onClick = { onToggle(item) }, label = { Text(label(item)) })
                }
            }
        }
    }
}

private fun parseLocalizedDouble(value: String): Double? =
    value.replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3')
        .replace('۴', '4').replace('۵', '5').replace('۶', '6').replace('۷', '7')
        .replace('۸', '8').replace('۹', '9').replace('٫', '.')
        .toDoubleOrNull()

private fun profileFromForm(
    targetWeight: String,
    setError: (String?) -> Unit,
    existing: FitnessProfile?,
    goal: FitnessGoal,
    experience: TrainingExperience,
    trainingDays: Set<WorkoutDay>,
    availableEquipment: Set<AvailableEquipment>,
    optionalLimitations: String,
    customEquipment: List<String>
): FitnessProfile? {
    // Input that is empty after trimming gives a null target with no error, so "  " clears the
    // target weight. Non-blank text that fails to parse, such as "abc", triggers the error below.
    val targetValue = targetWeight.trim().takeIf { it.isNotEmpty() }?.let(::parseLocalizedDouble)
    if (targetWeight.isNotBlank() && targetValue == null) {
        setError("وزن هدف را به‌صورت عدد معتبر وارد کنید یا خالی بگذارید.")
        return null
    }
    // Any exception thrown while constructing the profile is caught here, reported with a general
    // message, and turned into a null result, so the caller never saves or navigates in that case.
    return runCatching {
        FitnessProfile(
            goal = goal,
            experience = experience,
            currentTrainingStatus = existing?.currentTrainingStatus,
            trainingDays = trainingDays,
            equipment = availableEquipment,
            targetWeightKg = targetValue,
            optionalLimitations = optionalLimitations.trim().takeIf { it.isNotEmpty() },
            customEquipment = normalizeCustomEquipmentNames(customEquipment),
            displayName = existing?.displayName,
            gender = existing?.gender,
            heightCm = existing?.heightCm,
            weightKg = existing?.weightKg,
            ageYears = existing?.ageYears,
            bodyFatPercentage = existing?.bodyFatPercentage,
            sessionDurationMinutes = existing?.sessionDurationMinutes,
            secondaryGoal = existing?.secondaryGoal,
            structuredLimitations = existing?.structuredLimitations.orEmpty()
        )
    }.onFailure {
        // The same message is used whatever the exception was, so the specific cause is not shown
        // to the user.
        setError("حداقل یک روز تمرین انتخاب کنید و موارد واردشده را بررسی کنید.")
    }.getOrNull()
}
