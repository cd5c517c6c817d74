/*
 * Renders an editable quick profile form in Compose and hands a finished QuickProfile to the
 * caller through onSave. The skip and back controls only invoke their callbacks.
 * QuickProfileScreen seeds local Compose state from the incoming profile, and the chip groups and
 * the custom-equipment field change that state. A new profile is built from the state only when
 * the save button is pressed. QuickChoiceChips and QuickProfileSection are stateless layout
 * helpers, while the private quickLabel and AppLanguage extensions supply the text for four
 * languages. Today's weekday comes from the device Calendar, and the day chips are rotated so that
 * today appears first.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.EquipmentCatalog
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.QuickProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.normalizeCustomEquipmentNames
import com.torvalia.app.model.normalizedEquipment
import com.torvalia.app.model.toggleAvailableEquipment
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Owns all editing state for the form and persists nothing itself, so edits reach the rest of the
 * app only through onSave. The remember keys mean a new profile instance discards every
 * in-progress choice, including text typed into the custom equipment field, and re-seeds from that
 * profile. A null profile falls back to muscle gain, beginner, today only and no equipment.
 */
@Composable
fun QuickProfileScreen(
    language: AppLanguage,
    profile: QuickProfile?,
    onSave: (QuickProfile) -> Unit,
    onSkip: () -> Unit,
    onBack: () -> Unit = {}
) {
    // Routes the system back gesture to the same callback as the on-screen back button. With the
    // default no-op onBack, the gesture is intercepted and does nothing.
    BackHandler(onBack = onBack)
    // The goal is a single value, so selecting a goal chip replaces it, and tapping the chip that
    // is already selected keeps it selected.
    var goal by remember(profile) { mutableStateOf(profile?.goal ?: FitnessGoal.MUSCLE_GAIN) }
    var experience by remember(profile) { mutableStateOf(profile?.experience ?: TrainingExperience.BEGINNER) }
    // Computed on every recomposition rather than remembered. If the date rolls over while the
    // screen is open, the next recomposition yields a new day, which re-keys the day order and the
    // default day selection.
    val today = currentWorkoutDay()
    val daysFromToday = remember(today) { workoutDaysStartingWith(today) }
    // Keyed on today as well as profile. With no saved profile, the default selection follows the
    // current day; with a saved profile, the stored days are restored whenever either key changes.
    var trainingDays by remember(profile, today) {
        mutableStateOf(profile?.trainingDays ?: setOf(today))
    }
    var equipment by remember(profile) {
        // Incoming equipment passes through normalizedEquipment before it becomes state, so the
        // chips compare against the normalized set rather than the stored one.
        mutableStateOf((profile?.equipment ?: emptySet()).normalizedEquipment())
    }
    var customEquipment by remember(profile) {
        mutableStateOf(normalizeCustomEquipmentNames(profile?.customEquipment ?: emptyList()))
    }
    // The in-progress name starts empty and is cleared again whenever a different profile arrives.
    var customEquipmentName by remember(profile) { mutableStateOf("") }
    // Fixed display order of the goal chips, which are laid out two per row in this sequence.
    val goalOptions = listOf(
        FitnessGoal.MUSCLE_GAIN,
        FitnessGoal.WEIGHT_GAIN,
        FitnessGoal.STRENGTH,
        FitnessGoal.FITNESS,
        FitnessGoal.WEIGHT_LOSS,
        FitnessGoal.MOBILITY
    )
    // Experience chips follow the enum's declaration order, unlike the hand-ordered goal list.
    val experienceOptions = TrainingExperience.entries.toList()

    // Sets the layout direction from the chosen language instead of the device setting. This also
    // mirrors the auto-mirrored back arrow and every Start alignment below.
    CompositionLocalProvider(
        LocalLayoutDirection provides if (language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The whole form scrolls as one column. Navigation bar padding sits inside the
            // scrolled content, so the final buttons can scroll clear of the system bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // دکمه‌ی برگشت
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
                    Spacer(Modifier.width(6.dp))
                }

                Text(
                    language.quickProfileTitle(),
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text(
                    language.quickProfileSubtitle(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    lineHeight = 21.sp
                )
                Card(
                    Modifier.fillMaxWidth(),
                    RoundedCornerShape(18.dp),
                    CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Text(
                        language.quickProfilePrivacyNote(),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontSize = 13.sp,
                        lineHeight = 20.sp
                    )
                }

                QuickProfileSection(language.quickProfileGoalLabel()) {
                    QuickChoiceChips(goalOptions, { it == goal }, { it.quickLabel(language) }, { goal = it })
                }
                QuickProfileSection(language.quickProfileExperienceLabel()) {
                    QuickChoiceChips(
                        experienceOptions,
                        { it == experience },
                        { it.quickLabel(language) },
                        { experience = it }
                    )
                }

                // The summary card above the day chips recomputes its count from
                // trainingDays.size, so it updates as soon as a chip is toggled.
                QuickProfileSection(language.quickProfileDaysLabel()) {
                    Card(
                        Modifier.fillMaxWidth(),
                        RoundedCornerShape(14.dp),
                        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Combines today's localized weekday label with the full localized
                            // date from localizedToday.
                            Text(
                                language.quickProfileToday(today, language.localizedToday()),
                                color = MaterialTheme.colorScheme.onSecondaryContainer,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                language.quickProfileDaysCount(trainingDays.size),
                                color = MaterialTheme.colorScheme.onSecondaryContainer,
                                fontSize = 13.sp
                            )
                        }
                    }
                    // Keeps the selection between one day and the total number of WorkoutDay
                    // entries. Example: with only Monday selected, tapping Monday leaves the set
                    // as it is; with Monday and Friday selected, tapping Friday leaves Monday
                    // alone.
                    QuickChoiceChips(
                        daysFromToday,
                        { it in trainingDays },
                        { it.quickLabel(language) },
                        { day ->
                            trainingDays = when {
                                // A day is removed only while at least two remain, so the built
                                // profile never carries an empty set of training days.
                                day in trainingDays && trainingDays.size > 1 -> trainingDays - day
                                // A day is added only while the set is below the total day count.
                                // Otherwise the set is reassigned with the same value.
                                day !in trainingDays && trainingDays.size < WorkoutDay.entries.size ->
                                    trainingDays + day

                                else -> trainingDays
                            }
                        }
                    )
                    Text(
                        language.quickProfileDaysNote(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }
                QuickProfileSection(language.quickProfileEquipmentLabel()) {
                    // BODYWEIGHT and USER_DEFINED never get chips; the equipment note tells users
                    // to select nothing when they have no equipment. Each tap replaces the whole
                    // set with the result of toggleAvailableEquipment.
                    QuickChoiceChips(
                        AvailableEquipment.entries.filter {
                            it != AvailableEquipment.BODYWEIGHT &&
                                it != AvailableEquipment.USER_DEFINED
                        },
                        { it in equipment },
                        { it.quickLabel(language) },
                        { option ->
                            equipment = toggleAvailableEquipment(equipment, option)
                        }
                    )
                    // An edit that would make the text longer than 60 characters is rejected whole
                    // rather than truncated. For example, pasting a 61-character name leaves the
                    // field at its previous value.
                    OutlinedTextField(
                        value = customEquipmentName,
                        onValueChange = { value ->
                            if (value.length <= 60) customEquipmentName = value
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(language.quickProfileCustomEquipmentLabel()) },
                        singleLine = true
                    )
                    // The typed name goes through the same normalization as the stored list, and
                    // nothing changes if normalization yields no name. A name already present,
                    // compared case-insensitively, is not added and the field keeps its text; for
                    // example, "ez bar" is refused when "EZ Bar" exists.
                    Button(
                        onClick = {
                            normalizeCustomEquipmentNames(listOf(customEquipmentName))
                                .firstOrNull()
                                ?.let { name ->
                                    if (customEquipment.none { it.equals(name, ignoreCase = true) }) {
                                        // The combined list is normalized again so the stored list
                                        // stays in the form that normalizeCustomEquipmentNames
                                        // produces. The field is cleared only after a successful
                                        // add.
                                        customEquipment =
                                            normalizeCustomEquipmentNames(customEquipment + name)
                                        customEquipmentName = ""
                                    }
                                }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(language.quickProfileAddCustomEquipment())
                    }
                    // Each custom name appears as an already-selected chip. Tapping the chip
                    // removes that name from the list, as the note text below tells the user.
                    customEquipment.forEach { name ->
                        FilterChip(
                            selected = true,
                            onClick = { customEquipment = customEquipment - name },
                            label = { Text("× $name", maxLines = 1) }
                        )
                    }
                    // Joins the two notes with a single space into one paragraph.
                    Text(
                        language.quickProfileEquipmentNote() + " " + language.quickProfileCustomEquipmentNote(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }

                // Builds the profile positionally from the current state, so this argument order
                // must stay in step with the QuickProfile constructor. The custom names are
                // normalized once more before being handed to onSave.
                Button(
                    onClick = {
                        onSave(
                            QuickProfile(
                                goal,
                                experience,
                                trainingDays,
                                equipment,
                                normalizeCustomEquipmentNames(customEquipment)
                            )
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text(language.quickProfileSave())
                }
                // Only calls onSkip and builds no QuickProfile, so choices made on this screen are
                // not passed on.
                OutlinedButton(
                    onClick = onSkip,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text(language.quickProfileSkip())
                }
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

/**
 * Wraps a titled group in a full-width card. The content is emitted into the same column, so its
 * children are spaced 10 dp apart and below the title.
 */
@Composable
private fun QuickProfileSection(
    title: String,
    content: @Composable () -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            content()
        }
    }
}

/**
 * Persian text comes from the enum's own label property, and the other languages are written out
 * here. Both when expressions are exhaustive with no else branch, so adding a FitnessGoal or
 * AppLanguage entry stops compilation until a label is added.
 */
private fun FitnessGoal.quickLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> label
    AppLanguage.ENGLISH -> when (this) {
        FitnessGoal.MUSCLE_GAIN -> "Muscle gain"
        FitnessGoal.WEIGHT_GAIN -> "Weight gain"
        FitnessGoal.STRENGTH -> "Strength"
        FitnessGoal.FITNESS -> "Fitness"
        FitnessGoal.WEIGHT_LOSS -> "Weight loss"
        FitnessGoal.MOBILITY -> "Mobility"
    }

    AppLanguage.GERMAN -> when (this) {
        FitnessGoal.MUSCLE_GAIN -> "Muskelaufbau"
        FitnessGoal.WEIGHT_GAIN -> "Gewichtszunahme"
        FitnessGoal.STRENGTH -> "Kraft"
        FitnessGoal.FITNESS -> "Fitness"
        FitnessGoal.WEIGHT_LOSS -> "Gewichtsverlust"
        FitnessGoal.MOBILITY -> "Beweglichkeit"
    }

    AppLanguage.ARABIC -> when (this) {
        FitnessGoal.MUSCLE_GAIN -> "بناء العضلات"
        FitnessGoal.WEIGHT_GAIN -> "زيادة الوزن"
        FitnessGoal.STRENGTH -> "القوة"
        FitnessGoal.FITNESS -> "اللياقة"
        FitnessGoal.WEIGHT_LOSS -> "خسارة الوزن"
        FitnessGoal.MOBILITY -> "الحركة"
    }
}

/**
 * Every language is written out here, Persian included, with the same exhaustive when expressions
 * as the goal labels.
 */
private fun TrainingExperience.quickLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> when (this) {
        TrainingExperience.BEGINNER -> "تازه‌کار"
        TrainingExperience.INTERMEDIATE -> "متوسط"
        TrainingExperience.ADVANCED -> "پیشرفته"
        TrainingExperience.PRO -> "حرفه‌ای"
    }

    AppLanguage.ENGLISH -> when (this) {
        TrainingExperience.BEGINNER -> "Beginner"
        TrainingExperience.INTERMEDIATE -> "Intermediate"
        TrainingExperience.ADVANCED -> "Advanced"
        TrainingExperience.PRO -> "Pro"
    }

    AppLanguage.GERMAN -> when (this) {
        TrainingExperience.BEGINNER -> "Anfänger"
        TrainingExperience.INTERMEDIATE -> "Mittelstufe"
        TrainingExperience.ADVANCED -> "Fortgeschritten"
        TrainingExperience.PRO -> "Profi"
    }

    AppLanguage.ARABIC -> when (this) {
        TrainingExperience.BEGINNER -> "مبتدئ"
        TrainingExperience.INTERMEDIATE -> "متوسط"
        TrainingExperience.ADVANCED -> "متقدم"
        TrainingExperience.PRO -> "محترف"
    }
}

/**
 * Only six entries have written-out English, German and Arabic text; any other entry goes to else.
 * English and German both fall back to the catalog's englishName and then to the enum constant's
 * name, whereas Arabic falls back to the label property that Persian uses. Because of the else
 * branches, new equipment entries compile without a translation.
 */
private fun AvailableEquipment.quickLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> label
    AppLanguage.ENGLISH -> when (this) {
        AvailableEquipment.BODYWEIGHT -> "No equipment"
        AvailableEquipment.GYM -> "Gym (all equipment)"
        AvailableEquipment.DUMBBELLS -> "Dumbbells"
        AvailableEquipment.BARBELL -> "Barbell"
        AvailableEquipment.BENCH_OR_MACHINE -> "Bench or machine"
        AvailableEquipment.PULL_UP_BAR -> "Pull-up bar"
        else -> EquipmentCatalog.forSelection(this)?.englishName ?: name
    }

    AppLanguage.GERMAN -> when (this) {
        AvailableEquipment.BODYWEIGHT -> "Ohne Geräte"
        AvailableEquipment.GYM -> "Fitnessstudio (alle Geräte)"
        AvailableEquipment.DUMBBELLS -> "Kurzhanteln"
        AvailableEquipment.BARBELL -> "Langhantel"
        AvailableEquipment.BENCH_OR_MACHINE -> "Bank oder Gerät"
        AvailableEquipment.PULL_UP_BAR -> "Klimmzugstange"
        else -> EquipmentCatalog.forSelection(this)?.englishName ?: name
    }

    AppLanguage.ARABIC -> when (this) {
        AvailableEquipment.BODYWEIGHT -> "بدون معدات"
        AvailableEquipment.GYM -> "النادي الرياضي (كل المعدات)"
        AvailableEquipment.DUMBBELLS -> "دمبل"
        AvailableEquipment.BARBELL -> "بار حديدي"
        AvailableEquipment.BENCH_OR_MACHINE -> "مقعد أو جهاز"
        AvailableEquipment.PULL_UP_BAR -> "عقلة"
        else -> label
    }
}

/**
 * Rotates the day list so that currentDay comes first while keeping the cyclic order. Example: for
 * the entry at ordinal 2, the result is entries 2 to 6 followed by entries 0 and 1.
 */
internal fun workoutDaysStartingWith(currentDay: WorkoutDay): List<WorkoutDay> =
    WorkoutDay.entries.drop(currentDay.ordinal) + WorkoutDay.entries.take(currentDay.ordinal)

/**
 * Reads the weekday in the device's default time zone and locale through Calendar.getInstance.
 */
private fun currentWorkoutDay(): WorkoutDay {
    // Calendar.MONDAY maps to the first WorkoutDay entry.
    val calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    // Adding the entry count before the modulo keeps the index non-negative, because Kotlin's %
    // takes the sign of the dividend. With seven entries, Monday (2) gives 0, Sunday (1) gives (1
    // - 2 + 7) % 7 = 6, and Saturday (7) gives 5.
    val index = (calendarDay - Calendar.MONDAY + WorkoutDay.entries.size) % WorkoutDay.entries.size
    return WorkoutDay.entries[index]
}

/**
 * Lays out any option list as a two-column grid of filter chips. It holds no state, so selection
 * comes entirely from isSelected and changes only when the caller's onToggle updates the caller's
 * own state.
 */
@Composable
private fun <T> QuickChoiceChips(
    options: List<T>,
    isSelected: (T) -> Boolean,
    label: (T) -> String,
    onToggle: (T) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Example: the seven day options form rows of 2, 2, 2 and 1.
        options.chunked(2).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { option ->
                    FilterChip(
                        selected = isSelected(option),
                        onClick = { onToggle(option) },
                        label = { Text(label(option)) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // A lone chip in the last row gets an equal-weight spacer beside it, so it keeps
                // half the width instead of stretching across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Persian uses the enum's title property, and the other languages are written out, exhaustively
 * over both enums.
 */
private fun WorkoutDay.quickLabel(language: AppLanguage): String = when (language) {
    AppLanguage.PERSIAN -> title
    AppLanguage.ENGLISH -> when (this) {
        WorkoutDay.SATURDAY -> "Saturday"
        WorkoutDay.SUNDAY -> "Sunday"
        WorkoutDay.MONDAY -> "Monday"
        WorkoutDay.TUESDAY -> "Tuesday"
        WorkoutDay.WEDNESDAY -> "Wednesday"
        WorkoutDay.THURSDAY -> "Thursday"
        WorkoutDay.FRIDAY -> "Friday"
    }

    AppLanguage.GERMAN -> when (this) {
        WorkoutDay.SATURDAY -> "Samstag"
        WorkoutDay.SUNDAY -> "Sonntag"
        WorkoutDay.MONDAY -> "Montag"
        WorkoutDay.TUESDAY -> "Dienstag"
        WorkoutDay.WEDNESDAY -> "Mittwoch"
        WorkoutDay.THURSDAY -> "Donnerstag"
        WorkoutDay.FRIDAY -> "Freitag"
    }

    AppLanguage.ARABIC -> when (this) {
        WorkoutDay.SATURDAY -> "السبت"
        WorkoutDay.SUNDAY -> "الأحد"
        WorkoutDay.MONDAY -> "الاثنين"
        WorkoutDay.TUESDAY -> "الثلاثاء"
        WorkoutDay.WEDNESDAY -> "الأربعاء"
        WorkoutDay.THURSDAY -> "الخميس"
        WorkoutDay.FRIDAY -> "الجمعة"
    }
}

private fun AppLanguage.quickProfileDaysLabel(): String = when (this) {
    AppLanguage.PERSIAN -> "روزهای تمرین"
    AppLanguage.ENGLISH -> "Choose workout days"
    AppLanguage.GERMAN -> "Trainingstage auswählen"
    AppLanguage.ARABIC -> "اختر أيام التمرين"
}

/**
 * The date argument is inserted as given; only the weekday label is localized here.
 */
private fun AppLanguage.quickProfileToday(day: WorkoutDay, date: String): String = when (this) {
    AppLanguage.PERSIAN -> "امروز: ${day.quickLabel(this)} · $date"
    AppLanguage.ENGLISH -> "Today: ${day.quickLabel(this)} · $date"
    AppLanguage.GERMAN -> "Heute: ${day.quickLabel(this)} · $date"
    AppLanguage.ARABIC -> "اليوم: ${day.quickLabel(this)} · $date"
}

/**
 * The total of 7 is a literal in each string and is not derived from WorkoutDay.entries. Persian
 * and Arabic pass the count through localizedNumber so its digits match the script, while English
 * and German show it unchanged.
 */
private fun AppLanguage.quickProfileDaysCount(count: Int): String = when (this) {
    AppLanguage.PERSIAN -> "${localizedNumber(count)} از ۷ روز انتخاب شده"
    AppLanguage.ENGLISH -> "$count of 7 days selected"
    AppLanguage.GERMAN -> "$count von 7 Tagen ausgewählt"
    AppLanguage.ARABIC -> "تم اختيار ${localizedNumber(count)} من ٧ أيام"
}

private fun AppLanguage.quickProfileDaysNote(): String = when (this) {
    AppLanguage.PERSIAN -> "امروز اول نمایش داده می‌شود. حداقل یک و حداکثر ۷ روز را انتخاب کنید."
    AppLanguage.ENGLISH -> "Today is shown first. Select at least one and up to 7 days."
    AppLanguage.GERMAN -> "Heute wird zuerst angezeigt. Wählen Sie mindestens einen und bis zu 7 Tage."
    AppLanguage.ARABIC -> "يظهر اليوم أولاً. اختر يوماً واحداً على الأقل وما يصل إلى ٧ أيام."
}

/**
 * Formats the current date in the long style of the language's locale, then converts ASCII digits
 * for Persian and Arabic. Because it runs on every call, the text follows the clock on each
 * recomposition.
 */
private fun AppLanguage.localizedToday(): String {
    val date = DateFormat.getDateInstance(DateFormat.LONG, locale).format(Date())
    return localizedNumberText(date)
}

private fun AppLanguage.localizedNumber(value: Int): String = localizedNumberText(value.toString())

/**
 * Replaces each ASCII digit with the character at the same index in the script's digit string, and
 * every other character passes through unchanged, including digits already written in another
 * script. Example: for Arabic, "12" becomes the characters at indices 1 and 2 of arabicDigits. map
 * yields a list of characters, which joinToString("") turns back into a string.
 */
private fun AppLanguage.localizedNumberText(value: String): String {
    val persianDigits = "۰۱۲۳۴۵۶۷۸۹"
    val arabicDigits = "٠١٢٣٤٥٦٧٨٩"
    return value.map { char ->
        when (this) {
            // char - '0' gives the digit value 0 to 9, which indexes the ten-character string.
            AppLanguage.PERSIAN -> if (char in '0'..'9') persianDigits[char - '0'] else char
            AppLanguage.ARABIC -> if (char in '0'..'9') arabicDigits[char - '0'] else char
            AppLanguage.ENGLISH, AppLanguage.GERMAN -> char
        }
    }.joinToString("")
}

/**
 * This and the following AppLanguage text helpers are exhaustive when expressions with no else
 * branch. A new language must therefore be given a string in each of them before the file
 * compiles.
 */
private fun AppLanguage.quickProfileTitle(): String = when (this) {
    AppLanguage.PERSIAN -> "پروفایل سریع"
    AppLanguage.ENGLISH -> "Quick profile"
    AppLanguage.GERMAN -> "Schnellprofil"
    AppLanguage.ARABIC -> "الملف السريع"
}

private fun AppLanguage.quickProfileSubtitle(): String = when (this) {
    AppLanguage.PERSIAN -> "چند انتخاب کوتاه برای شروع ساده‌تر. بعداً می‌توانید آن را کامل یا ویرایش کنید."
    AppLanguage.ENGLISH -> "A few quick choices for an easier start. You can complete or edit your profile later."
    AppLanguage.GERMAN -> "Ein paar kurze Angaben für einen leichteren Start. Später können Sie das Profil vervollständigen oder ändern."
    AppLanguage.ARABIC -> "اختيارات سريعة لتسهيل البداية. يمكنك إكمال ملفك أو تعديله لاحقًا."
}

/**
 * Display text only; on this screen, the profile leaves only through the onSave callback.
 */
private fun AppLanguage.quickProfilePrivacyNote(): String = when (this) {
    AppLanguage.PERSIAN -> "این اطلاعات فقط روی همین دستگاه ذخیره می‌شود و برای پیشنهادهای تمرینی عمومی استفاده می‌شود؛ تفسیر پزشکی نیست."
    AppLanguage.ENGLISH -> "This information stays on this device and is used for general workout suggestions; it is not a medical assessment."
    AppLanguage.GERMAN -> "Diese Angaben bleiben auf diesem Gerät und dienen allgemeinen Trainingsvorschlägen; sie sind keine medizinische Einschätzung."
    AppLanguage.ARABIC -> "تبقى هذه المعلومات على هذا الجهاز وتُستخدم لاقتراحات تمرين عامة؛ وليست تقييمًا طبيًا."
}

private fun AppLanguage.quickProfileGoalLabel(): String = when (this) {
    AppLanguage.PERSIAN -> "هدف اصلی"
    AppLanguage.ENGLISH -> "Main goal"
    AppLanguage.GERMAN -> "Hauptziel"
    AppLanguage.ARABIC -> "الهدف الأساسي"
}

private fun AppLanguage.quickProfileExperienceLabel(): String = when (this) {
    AppLanguage.PERSIAN -> "سطح تجربه"
    AppLanguage.ENGLISH -> "Experience level"
    AppLanguage.GERMAN -> "Erfahrungsstufe"
    AppLanguage.ARABIC -> "مستوى الخبرة"
}

private fun AppLanguage.quickProfileEquipmentLabel(): String = when (this) {
    AppLanguage.PERSIAN -> "تجهیزات در دسترس"
    AppLanguage.ENGLISH -> "Available equipment"
    AppLanguage.GERMAN -> "Verfügbare Geräte"
    AppLanguage.ARABIC -> "المعدات المتاحة"
}

private fun AppLanguage.quickProfileEquipmentNote(): String = when (this) {
    AppLanguage.PERSIAN -> "اگر وسیله‌ای ندارید، هیچ گزینه‌ای انتخاب نکنید؛ برنامه به‌صورت خودکار تمرین‌های وزن بدن را در نظر می‌گیرد."
    AppLanguage.ENGLISH -> "If you have no equipment, select nothing; the plan will use bodyweight exercises automatically."
    AppLanguage.GERMAN -> "Wenn Sie keine Geräte haben, wählen Sie nichts; der Plan verwendet automatisch Körpergewichtsübungen."
    AppLanguage.ARABIC -> "إذا لم تكن لديك معدات، لا تختر شيئًا؛ ستستخدم الخطة تمارين وزن الجسم تلقائيًا."
}

private fun AppLanguage.quickProfileCustomEquipmentLabel(): String = when (this) {
    AppLanguage.PERSIAN -> "نام وسیلهٔ دیگر (مثلاً هالتر EZ یا دمبل قابل تنظیم)"
    AppLanguage.ENGLISH -> "Other equipment name (for example, EZ bar or adjustable dumbbell)"
    AppLanguage.GERMAN -> "Name eines anderen Geräts (z. B. EZ-Stange)"
    AppLanguage.ARABIC -> "اسم معدات أخرى (مثل قضيب EZ)"
}

private fun AppLanguage.quickProfileAddCustomEquipment(): String = when (this) {
    AppLanguage.PERSIAN -> "افزودن وسیله"
    AppLanguage.ENGLISH -> "Add equipment"
    AppLanguage.GERMAN -> "Gerät hinzufügen"
    AppLanguage.ARABIC -> "إضافة معدات"
}

/**
 * Appended to the equipment note in the equipment section rather than shown on its own.
 */
private fun AppLanguage.quickProfileCustomEquipmentNote(): String = when (this) {
    AppLanguage.PERSIAN -> "برای حذف، روی نام وسیله بزنید."
    AppLanguage.ENGLISH -> "Tap a custom name to remove it."
    AppLanguage.GERMAN -> "Zum Entfernen auf einen eigenen Namen tippen."
    AppLanguage.ARABIC -> "اضغط على الاسم المخصص لحذفه."
}

private fun AppLanguage.quickProfileSave(): String = when (this) {
    AppLanguage.PERSIAN -> "ذخیره و شروع"
    AppLanguage.ENGLISH -> "Save and start"
    AppLanguage.GERMAN -> "Speichern und starten"
    AppLanguage.ARABIC -> "حفظ وبدء"
}

/**
 * Label of the button that only calls onSkip.
 */
private fun AppLanguage.quickProfileSkip(): String = when (this) {
    AppLanguage.PERSIAN -> "رد کردن فعلاً"
    AppLanguage.ENGLISH -> "Skip for now"
    AppLanguage.GERMAN -> "Vorerst überspringen"
    AppLanguage.ARABIC -> "تخطي الآن"
}
