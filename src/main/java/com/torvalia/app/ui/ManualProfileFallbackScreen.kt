package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.CurrentTrainingStatus
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.ProfileLimitation
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.normalizeCustomEquipmentNames

/**
 * Kept in a top-level val so every use shares one lambda instance instead of building a new one.
 */
private val manualProfileBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

private val manualProfileNameQuestionLabel: @Composable () -> Unit = {
    Text("نامی که صدایتان کنیم")
}

private val manualProfileDeleteSecondGoalLabel: @Composable RowScope.() -> Unit = {
    Text("حذف هدف دوم")
}

private val manualProfileOtherEquipmentLabel: @Composable () -> Unit = {
    Text("وسایل دیگر، جداشده با ویرگول (اختیاری)")
}

private val manualProfileLimitLabel: @Composable () -> Unit = {
    Text("محدودیت یا نکته ایمنی اختیاری")
}

/**
 * Bold, unlike the other labels here, to mark the main action; the RowScope receiver fits button
 * content.
 */
private val manualProfileResumeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "ذخیره پروفایل و ادامه انتخاب برنامه",
        fontWeight = FontWeight.Bold
    )
}

/*
 * Collects a fitness profile through a single scrolling form and hands a FitnessProfile to onSave
 * once every field passes validation. Each input lives in rememberSaveable state as a raw string,
 * an enum name or a set of ids, so it survives configuration changes. Every recomposition rebuilds
 * typed values from that state and falls back to defaults for unknown names. One when-chain turns
 * those values into at most one error message, which is shown under the form and also disables the
 * save button. Private helpers draw titled sections, chip rows for any item type and numeric
 * fields, while the toggle rules for each chip row live in the onSelect lambdas here.
 */


/**
 * Days are offered starting from Saturday. selectedTrainingDays filters this list, so the saved
 * set follows this order, and any stored id that matches no day here is ignored.
 */
private val manualProfileDayOrder = listOf(
    WorkoutDay.SATURDAY,
    WorkoutDay.SUNDAY,
    WorkoutDay.MONDAY,
    WorkoutDay.TUESDAY,
    WorkoutDay.WEDNESDAY,
    WorkoutDay.THURSDAY,
    WorkoutDay.FRIDAY,
)

/**
 * BODYWEIGHT and USER_DEFINED are never offered as chips. Equipment the user types in is passed
 * separately, as customEquipmentNames.
 */
private val manualEquipmentOptions = AvailableEquipment.entries.filter {
    it != AvailableEquipment.BODYWEIGHT && it != AvailableEquipment.USER_DEFINED
}

@Composable
fun ManualProfileFallbackScreen(
    language: AppLanguage,
    onSave: (FitnessProfile) -> Unit,
    onBack: () -> Unit,
) {
    // System back calls onBack, the same callback as the arrow button, and nothing entered is
    // saved.
    BackHandler(onBack = onBack)

    // All state is held as strings or sets of strings so rememberSaveable can keep it. The typed
    // values below are derived again on every recomposition rather than stored.
    var name by rememberSaveable { mutableStateOf("") }
    var genderName by rememberSaveable { mutableStateOf(ProfileGender.PREFER_NOT_TO_SAY.name) }
    var ageText by rememberSaveable { mutableStateOf("") }
    var heightText by rememberSaveable { mutableStateOf("") }
    var weightText by rememberSaveable { mutableStateOf("") }
    var bodyFatText by rememberSaveable { mutableStateOf("") }
    var goalWeightText by rememberSaveable { mutableStateOf("") }
    // Session length starts at 45, inside the 10..240 range that validation requires.
    var durationText by rememberSaveable { mutableStateOf("45") }
    var goalName by rememberSaveable { mutableStateOf(FitnessGoal.MUSCLE_GAIN.name) }
    // An empty string means no secondary goal, because no FitnessGoal entry has that name.
    var secondaryGoalName by rememberSaveable { mutableStateOf("") }
    var experienceName by rememberSaveable { mutableStateOf(TrainingExperience.BEGINNER.name) }
    var statusName by rememberSaveable { mutableStateOf(CurrentTrainingStatus.STARTING.name) }
    // Saturday is selected from the first frame, so the form starts with one training day and the
    // day toggle never lets the set become empty.
    var trainingDayIds by rememberSaveable { mutableStateOf(setOf(WorkoutDay.SATURDAY.stableId)) }
    var equipmentNames by rememberSaveable { mutableStateOf(setOf<String>()) }
    var customEquipmentText by rememberSaveable { mutableStateOf("") }
    var limitationNames by rememberSaveable { mutableStateOf(setOf<String>()) }
    var constraintsText by rememberSaveable { mutableStateOf("") }

    // A name that matches no entry falls back to the same default the state started with, so each
    // single-choice row always shows exactly one checked chip.
    val gender = ProfileGender.entries.firstOrNull { it.name == genderName } ?: ProfileGender.PREFER_NOT_TO_SAY
    val goal = FitnessGoal.entries.firstOrNull { it.name == goalName } ?: FitnessGoal.MUSCLE_GAIN
    val secondaryGoal = FitnessGoal.entries.firstOrNull { it.name == secondaryGoalName }
    val experience = TrainingExperience.entries.firstOrNull { it.name == experienceName } ?: TrainingExperience.BEGINNER
    val status = CurrentTrainingStatus.entries.firstOrNull { it.name == statusName } ?: CurrentTrainingStatus.STARTING
    // Filtering the ordered list rather than mapping the ids keeps day order stable. For example,
    // ids for Monday and Saturday give the set Saturday, Monday.
    val selectedTrainingDays = manualProfileDayOrder
        .filter { it.stableId in trainingDayIds }
        .toSet()
    // Stored names that match no AvailableEquipment entry are dropped instead of failing.
    val equipment = equipmentNames
        .mapNotNull { name -> AvailableEquipment.entries.firstOrNull { it.name == name } }
        .toSet()
    // The text is split on commas, the Arabic comma and newlines, and the pieces go to
    // normalizeCustomEquipmentNames. For example, "bench, rope" yields the pieces "bench" and "
    // rope".
    val customEquipment = normalizeCustomEquipmentNames(
        customEquipmentText.split(',', '،', '\n')
    )
    val limitations = limitationNames
        .mapNotNull { name -> ProfileLimitation.entries.firstOrNull { it.name == name } }
        .toSet()
    val age = ageText.trim().toIntOrNull()
    // A decimal comma is accepted, so "72,5" becomes 72.5. Text that still fails to parse gives
    // null, which validation then reports as out of range.
    val height = heightText.trim().replace(',', '.').toDoubleOrNull()
    val weight = weightText.trim().replace(',', '.').toDoubleOrNull()
    // Blank body-fat text gives null, meaning not provided. Validation checks body fat only when
    // the raw text is non-blank, so a typed value that fails to parse is still reported.
    val bodyFat = bodyFatText.trim().replace(',', '.').takeIf { it.isNotEmpty() }?.toDoubleOrNull()
    // Blank goal-weight text gives null, and validation then skips the target-weight range check.
    val targetWeight = goalWeightText.trim()
        .takeIf { it.isNotEmpty() }
        ?.replace(',', '.')
        ?.toDoubleOrNull()
    val duration = durationText.trim().toIntOrNull()
    // Blank notes become null, so the profile gets no empty string.
    val notes = constraintsText.trim().takeIf { it.isNotEmpty() }
    // Rules are checked in order and only the first failure is reported. For example, name "A"
    // with an empty age shows only the name message, and the age message appears once the trimmed
    // name has two characters. All ranges are inclusive: an age of 13 or 100 passes, while 12
    // fails.
    val validationError = when {
        name.trim().length < 2 -> "نام را وارد کنید."
        age == null || age !in 13..100 -> "سن باید بین ۱۳ تا ۱۰۰ سال باشد."
        height == null || height !in 80.0..250.0 -> "قد باید بین ۸۰ تا ۲۵۰ سانتی\u200cمتر باشد."
        weight == null || weight !in 20.0..400.0 -> "وزن باید بین ۲۰ تا ۴۰۰ کیلوگرم باشد."
        bodyFatText.isNotBlank() && (bodyFat == null || bodyFat !in 2.0..70.0) ->
            "درصد چربی بدن باید بین ۲ تا ۷۰ باشد."
        goalWeightText.isNotBlank() && (targetWeight == null || targetWeight !in 20.0..400.0) ->
            "وزن هدف باید بین ۲۰ تا ۴۰۰ کیلوگرم باشد."
        duration == null || duration !in 10..240 -> "مدت جلسه باید بین ۱۰ تا ۲۴۰ دقیقه باشد."
        // The day chips never remove the last day, so this rule only guards the derived set
        // against stored ids that match no listed day.
        selectedTrainingDays.isEmpty() -> "حداقل یک روز تمرین را انتخاب کنید."
        else -> null
    }

    Surface(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Only this column scrolls vertically. Each chip row scrolls horizontally on its own, so
        // long option lists never widen the page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = onBack) {
                    Text(
                        text = "←",
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = "ساخت پروفایل اولیه",
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(80) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("نام") },
                singleLine = true,
            )

            ManualProfileSection(title = "جنسیت") {
                ManualProfileOptions(
                    items = ProfileGender.entries,
                    selected = setOf(gender),
                    label = { option -> option.label },
                    onSelect = { option -> genderName = option.name },
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The take limits only cap how much can be typed. The keyboard type is just a hint
                // and does not block other characters, so parsing and range checks are left to
                // validationError.
                ManualNumberField(
                    label = "سن",
                    value = ageText,
                    onValueChange = { ageText = it.take(3) },
                    keyboardType = KeyboardType.Number,
                    modifier = Modifier.weight(1f),
                )
                // Six characters leave room for values such as "180.55".
                ManualNumberField(
                    label = "قد (cm)",
                    value = heightText,
                    onValueChange = { heightText = it.take(6) },
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
                ManualNumberField(
                    label = "وزن (kg)",
                    value = weightText,
                    onValueChange = { weightText = it.take(6) },
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
            }

            // This field is optional. Leaving it blank passes validation, while any text it holds
            // must parse to a value from 2 to 70.
            ManualNumberField(
                label = "درصد چربی بدن (اختیاری)",
                value = bodyFatText,
                onValueChange = { bodyFatText = it.take(5) },
                keyboardType = KeyboardType.Decimal,
                modifier = Modifier.fillMaxWidth(),
            )

            ManualProfileSection(
                title = "هدف اصلی",
            ) {
                ManualProfileOptions(
                    items = FitnessGoal.entries,
                    selected = setOf(goal),
                    label = { option -> option.label },
                    onSelect = { option -> goalName = option.name },
                )
            }

            ManualProfileSection(
                title = "هدف دوم (اختیاری)",
            ) {
                ManualProfileOptions(
                    items = FitnessGoal.entries,
                    selected = setOfNotNull(secondaryGoal),
                    label = { option -> option.label },
                    onSelect = {
                        // Tapping the selected secondary goal again clears it
                        secondaryGoalName = if (it.name == secondaryGoalName) "" else it.name
                    },
                )
                // Gives an explicit way to clear the secondary goal, besides tapping the checked
                // chip again.
                if (secondaryGoal != null) {
                    OutlinedButton(onClick = { secondaryGoalName = "" }) {
                        Text("حذف هدف دوم")
                    }
                }
            }

            ManualProfileSection(title = "سطح تجربه") {
                ManualProfileOptions(
                    items = TrainingExperience.entries,
                    selected = setOf(experience),
                    label = { option -> option.label },
                    onSelect = { option -> experienceName = option.name },
                )
            }

            ManualProfileSection(
                title = "وضعیت تمرین فعلی",
            ) {
                ManualProfileOptions(
                    items = CurrentTrainingStatus.entries,
                    selected = setOf(status),
                    label = { option -> option.label },
                    onSelect = { option -> statusName = option.name },
                )
            }

            ManualProfileSection(title = "روزهای تمرین") {
                ManualProfileOptions(
                    items = manualProfileDayOrder,
                    selected = selectedTrainingDays,
                    label = { day -> day.title },
                    onSelect = { day ->
                        // At least one training day always stays selected
                        trainingDayIds = if (day.stableId in trainingDayIds) {
                            // With only Saturday selected, tapping Saturday leaves the set
                            // unchanged. With Saturday and Monday selected, it leaves just Monday.
                            if (trainingDayIds.size > 1) trainingDayIds - day.stableId else trainingDayIds
                        } else {
                            trainingDayIds + day.stableId
                        }
                    },
                )
            }

            ManualProfileSection(title = "تجهیزات") {
                ManualProfileOptions(
                    items = manualEquipmentOptions,
                    selected = equipment,
                    label = { option -> option.label },
                    onSelect = { option ->
                        // A full gym excludes the other equipment choices and vice versa
                        equipmentNames = if (option == AvailableEquipment.GYM) {
                            // Tapping GYM makes it the only selection and drops every other
                            // choice. Tapping it again empties the set.
                            if (option.name in equipmentNames) emptySet() else setOf(option.name)
                        } else {
                            // Picking any other option first removes GYM. For example, tapping
                            // another option while only GYM is selected leaves just that option.
                            if (option.name in equipmentNames) {
                                equipmentNames - option.name
                            } else {
                                (equipmentNames - AvailableEquipment.GYM.name) + option.name
                            }
                        }
                    },
                )
                // The hint sits under the chips because an empty equipment set is allowed and
                // passes validation.
                Text(
                    text = "اگر وسیله\u200cای انتخاب نشود، برنامه با وزن بدن و جایگزین\u200cهای ساده ساخته می\u200cشود.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
                // Input is capped at 240 characters. Splitting and normalization happen in
                // customEquipment above on every recomposition, not in this callback.
                OutlinedTextField(
                    value = customEquipmentText,
                    onValueChange = { customEquipmentText = it.take(240) },
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text(
                            "سایر تجهیزات (با کاما یا خط جدید جدا شود)",
                        )
                    },
                    singleLine = true,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Three digits are enough for the 240-minute maximum that validation allows.
                ManualNumberField(
                    label = "مدت جلسه (دقیقه)",
                    value = durationText,
                    onValueChange = { durationText = it.take(3) },
                    keyboardType = KeyboardType.Number,
                    modifier = Modifier.weight(1f),
                )
                // Six characters match the cap on the weight field, and the same 20..400 range
                // applies once a value is entered.
                ManualNumberField(
                    label = "وزن هدف اختیاری",
                    value = goalWeightText,
                    onValueChange = { goalWeightText = it.take(6) },
                    keyboardType = KeyboardType.Decimal,
                    modifier = Modifier.weight(1f),
                )
            }

            ManualProfileSection(
                title = "محدودیت ساختاریافته (اختیاری)",
            ) {
                ManualProfileOptions(
                    items = ProfileLimitation.entries,
                    selected = limitations,
                    label = { option -> option.label },
                    onSelect = { option ->
                        // At most three limitations can be selected
                        limitationNames = if (option.name in limitationNames) {
                            limitationNames - option.name
                        } else if (limitationNames.size < 3) {
                            limitationNames + option.name
                        } else {
                            limitationNames
                        }
                    },
                )
            }

            // Notes are capped at 240 characters and trimmed before saving, with blank notes saved
            // as null.
            OutlinedTextField(
                value = constraintsText,
                onValueChange = { constraintsText = it.take(240) },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        "یادداشت اختیاری برای وضعیت برنامه\u200cریزی",
                    )
                },
                minLines = 2,
            )

            // Only the first failing rule's message is shown, and it changes as the user fixes
            // fields from the top down.
            if (validationError != null) {
                Text(
                    text = validationError,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp,
                )
            }

            // The click handler repeats the enabled check, so onSave is never called while
            // validationError is set.
            Button(
                onClick = {
                    if (validationError == null) {
                        // Values are passed exactly as derived in this composition: the name is
                        // trimmed, and the optional body fat, target weight, secondary goal and
                        // notes arrive as null when left blank.
                        onSave(
                            FitnessProfile(
                                goal = goal,
                                experience = experience,
                                currentTrainingStatus = status,
                                trainingDays = selectedTrainingDays,
                                equipment = equipment,
                                targetWeightKg = targetWeight,
                                optionalLimitations = notes,
                                displayName = name.trim(),
                                gender = gender,
                                heightCm = height,
                                weightKg = weight,
                                ageYears = age,
                                bodyFatPercentage = bodyFat,
                                sessionDurationMinutes = duration,
                                secondaryGoal = secondaryGoal,
                                customEquipment = customEquipment,
                                structuredLimitations = limitations,
                            ),
                        )
                    }
                },
                enabled = validationError == null,
                modifier = Modifier.fillMaxWidth().height(54.dp),
            ) {
                Text(
                    text = "ساخت برنامه تمرینی",
                    fontWeight = FontWeight.Black,
                )
            }
            // Leaves space below the save button at the end of the scrolling content.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * Stacks a bold title above the section content with 6 dp between them. It holds no state and only
 * lays out what the caller passes in.
 */
@Composable
private fun ManualProfileSection(
    title: String,
    content: @Composable () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = title, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * Draws any list as a horizontally scrolling row of tappable chips, where a chip looks checked
 * when its item is in selected, compared with equals. The row never changes the selection itself;
 * it only reports taps through onSelect. Single choice, toggling and limits are therefore decided
 * by the caller. For example, passing a one-element set and replacing it on tap gives radio-style
 * behaviour.
 */
@Composable
private fun <T> ManualProfileOptions(
    items: List<T>,
    selected: Set<T>,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // Each chip's look comes only from whether it is in selected. Checked chips get the
        // primary container fill, a primary border and bold text, while unchecked chips use the
        // surface colour with an outline-variant border.
        items(items) { item ->
            val checked = item in selected
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = if (checked) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
                border = BorderStroke(
                    width = 1.dp,
                    color = if (checked) MaterialTheme.colorScheme.primary else {
                        MaterialTheme.colorScheme.outlineVariant
                    },
                ),
            ) {
                TextButton(onClick = { onSelect(item) }) {
                    Text(
                        text = label(item),
                        color = if (checked) {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        fontWeight = if (checked) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/**
 * Wraps OutlinedTextField as a single-line field with a small label and the given keyboard type.
 * Text passes through unchanged, so length caps belong in the caller's onValueChange and parsing
 * belongs to the screen.
 */
@Composable
private fun ManualNumberField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType,
    modifier: Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label, fontSize = 11.sp) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
    )
}
