/*
 * Builds the Learn tab as one scrolling list: a localized header, then three cards for muscles,
 * exercises and nutrition, each wrapped in the shared titled card. Each section keeps its own
 * search text and selection in rememberSaveable state, so the sections stay independent and keep
 * their state across configuration changes. Each derives its results with remember keyed on that
 * state. The muscle section ties a search row, a 3D model viewer and two dialogs together through
 * four shared selection values and reports picks back through the plan callbacks. The exercise
 * section filters the exercise catalogs, and the nutrition section filters nutrition topics by
 * text and category.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.MuscleHierarchyCatalog
import com.torvalia.app.model.MuscleModelAnatomyMapping
import com.torvalia.app.model.MuscleSearchCatalog
import com.torvalia.app.model.MuscleWikiCatalog
import com.torvalia.app.model.NutritionLearningCatalog
import com.torvalia.app.model.NutritionLearningCategory
import com.torvalia.app.model.NutritionLearningEntry
import com.torvalia.app.model.WorkoutDay

import java.util.Locale

/**
 * Holds no state of its own. The selected day and the plan callbacks go only to the muscle
 * section, and the move-details callback goes to the muscle and exercise sections. The language
 * reaches only the header and the nutrition section, so the muscle and exercise cards show the
 * same fixed Persian text for every language.
 */
@Composable
fun LearnScreen(
    language: AppLanguage,
    selectedDay: WorkoutDay,
    onAddToPlan: (WorkoutDay, ExerciseType) -> Unit,
    onAddCustomToPlan: (WorkoutDay, String) -> Unit,
    onOpenMoveDetails: (ExerciseType) -> Unit,
) {
    // Contains four items: the header and one item per section card. Each whole card is a single
    // item, so each card is composed as one unit rather than row by row.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text(
                when (language) {
                    AppLanguage.PERSIAN -> "یادگیری"
                    AppLanguage.ENGLISH -> "Learn"
                    AppLanguage.GERMAN -> "Lernen"
                    AppLanguage.ARABIC -> "التعلم"
                },
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Black,
            )
            Text(
                when (language) {
                    AppLanguage.PERSIAN -> "شناخت عضلات و راهنمای حرکت‌ها"
                    AppLanguage.ENGLISH -> "Muscles and exercise guidance"
                    AppLanguage.GERMAN -> "Muskeln und Übungsanleitungen"
                    AppLanguage.ARABIC -> "العضلات وإرشادات التمارين"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }

        item {
            // Gets the currently selected workout day, so any exercise added from a muscle profile
            // goes to that day's plan.
            MuscleLearningSection(
                day = selectedDay,
                onAddToPlan = onAddToPlan,
                onAddCustomToPlan = onAddCustomToPlan,
                onOpenMoveDetails = onOpenMoveDetails,
            )
        }
        item {
            ExerciseLearningSection(onOpenMoveDetails = onOpenMoveDetails)
        }
        item {
            NutritionLearningSection(language = language)
        }
    }
}

/**
 * Shared frame for all three sections: a rounded elevated card with a title, a muted subtitle and
 * an 8dp gap before the caller's content.
 */
@Composable
private fun LearnSectionCard(
    title: String,
    subtitle: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(8.dp))
            // The content runs inside this Column, so its children get the 4dp spacing and can use
            // ColumnScope modifiers such as weight.
            content()
        }
    }
}

/**
 * Coordinates search chips, the model viewer and two dialogs through shared state. A chip tap
 * opens the profile dialog directly. A model tap opens the detail dialog first. Leaving the detail
 * dialog either returns to nothing or falls through to the profile dialog, depending on whether
 * selectedId is kept.
 */
@Composable
private fun MuscleLearningSection(
    day: WorkoutDay,
    onAddToPlan: (WorkoutDay, ExerciseType) -> Unit,
    onAddCustomToPlan: (WorkoutDay, String) -> Unit,
    onOpenMoveDetails: (ExerciseType) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Profile id of the chosen muscle. While it is non-null and the detail dialog is closed, the
    // profile dialog is shown.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedBroad by rememberSaveable { mutableStateOf<MuscleGroup?>(null) }
    // Muscle name as reported by the viewer. It drives the model highlight and the detail dialog's
    // mapping lookup, and it is cleared when a search chip is picked.
    var selectedModelMuscle by rememberSaveable { mutableStateOf<String?>(null) }
    var showMuscleDetails by rememberSaveable { mutableStateOf(false) }
    // The search reruns only when the query changes and returns at most 16 matches. While the
    // query is blank the results row is not shown at all.
    val results = remember(query) { MuscleSearchCatalog.search(query, limit = 16) }

    LearnSectionCard(
        title = "شناخت عضلات",
        subtitle = "مدل سه‌بعدی را بچرخان یا نام عضله را جست‌وجو کن",
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("جست‌وجوی عضله") },
            placeholder = { Text("مثلاً جلو بازو، جلســ‌ران یا پشتران پایین") },
            singleLine = true,
        )
        // Both counts are read from the catalogs on every composition, so the line follows
        // whatever the hierarchy and mapping tables hold.
        Text(
            "${MuscleHierarchyCatalog.muscles.size} پروفایل کامل · ${MuscleModelAnatomyMapping.entries.size} بخش عضلانی قابل انتخاب",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
        if (query.isNotBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
            if (results.isEmpty()) {
                Text(
                    "عضله‌ای با این نام پیدا نشد.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                LazyRow(
                    contentPadding = PaddingValues(end = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chip keys must be unique within the row or the lazy row throws. A tap
                    // selects the profile, clears any model highlight, moves the viewer to the
                    // profile's broad group and sets showMuscleDetails to false, so the else
                    // branch below opens the profile dialog at once.
                    items(results, key = { it.stableKey }) { result ->
                        FilterChip(
                            selected = result.profile.stableId == selectedId,
                            onClick = {
                                selectedId = result.profile.stableId
                                selectedModelMuscle = null
                                selectedBroad = result.profile.broadGroup
                                showMuscleDetails = false
                            },
                            label = {
                                Text(
                                    result.modelEntry?.displayName ?: result.profile.label,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Shown in textured mode, focused on the selected broad group, with the tapped muscle
        // highlighted. A tap always opens the detail dialog, even when the name has no mapping.
        MuscleModelViewer(
            modifier = Modifier
                .fillMaxWidth()
                .height(330.dp),
            mode = MuscleModelDisplayMode.TEXTURED,
            group = selectedBroad,
            highlightedSourceGroup = selectedModelMuscle,
            onMuscleSelected = { modelMuscleName ->
                selectedModelMuscle = modelMuscleName
                MuscleModelAnatomyMapping.broadGroupFor(modelMuscleName)?.let { group ->
                    selectedBroad = group
                    // When the name maps to a broad group, the profile id comes from the direct
                    // mapping, or else from the first profile of that group. If the group has no
                    // profiles it becomes null. When the name has no group, the previous group and
                    // id stay as they were.
                    selectedId = MuscleModelAnatomyMapping.detailIdFor(modelMuscleName)
                        ?: MuscleWikiCatalog.profilesForBroadGroup(group).firstOrNull()?.muscleId
                }
                showMuscleDetails = true
            },
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "این بخش مدل طبیعیِ بافت‌دار و نورپردازی‌شده است؛ رنگ عضلات در Learn بر اساس حجم تمرین تغییر نمی‌کند. زرد فقط عضله‌ای است که لمس کرده‌اید.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
    }

    // The two dialogs never show together. The detail dialog wins while showMuscleDetails is true,
    // and the profile dialog can appear only once that flag is false.
    if (showMuscleDetails) {
        // Null when nothing was tapped on the model or the name has no mapping entry. In that case
        // the title falls back to the broad group label and then to a fixed caption.
        val mapping = selectedModelMuscle?.let { MuscleModelAnatomyMapping.entryFor(it) }
        // This dialog repeats the viewer's selection logic but leaves the flag set, so tapping
        // inside the dialog stays in it. Dismissing clears selectedId so nothing opens next.
        // Opening the profile keeps selectedId, and clearing the flag then lets the else branch
        // show that profile.
        MuscleModelDetailDialog(
            title = mapping?.displayName ?: selectedBroad?.label ?: "عضلهٔ انتخاب‌شده",
            subtitle = mapping?.englishName ?: "نمایش جداگانهٔ عضله در مدل آناتومیک",
            muscleKey = selectedModelMuscle,
            onMuscleSelected = { modelMuscleName ->
                selectedModelMuscle = modelMuscleName
                MuscleModelAnatomyMapping.broadGroupFor(modelMuscleName)?.let { group ->
                    selectedBroad = group
                    selectedId = MuscleModelAnatomyMapping.detailIdFor(modelMuscleName)
                        ?: MuscleWikiCatalog.profilesForBroadGroup(group).firstOrNull()?.muscleId
                }
            },
            onDismiss = {
                showMuscleDetails = false
                selectedId = null
            },
            onOpenProfile = { showMuscleDetails = false },
        )
    } else {
        // Closing the profile dialog clears the id. The add callbacks bind the day passed in, so
        // additions always go to the day that was selected when the section was composed.
        selectedId?.let { id ->
            MuscleProfileDialog(
                profile = MuscleWikiCatalog.profile(id),
                onDismiss = { selectedId = null },
                onOpenExercise = onOpenMoveDetails,
                onAddExercise = { exercise -> onAddToPlan(day, exercise) },
                onAddCustom = { title -> onAddCustomToPlan(day, title) },
            )
        }
    }
}

/**
 * Lists every catalog exercise in a horizontal row and filters it by a free-text query against the
 * exercise id, title, subtitle and target muscle names.
 */
@Composable
private fun ExerciseLearningSection(onOpenMoveDetails: (ExerciseType) -> Unit) {
    var query by rememberSaveable { mutableStateOf("") }
    // Remembered with no keys, so the merged list is built once while this section stays composed.
    // distinctBy keeps the first entry for each stableId, so a live exercise wins over a manual
    // one with the same id, and the row keys below stay unique.
    val exercises = remember {
        (ExerciseCatalog.liveExercises + ExerciseCatalog.manualExercises).distinctBy { it.stableId }
    }
    // Only the query is normalized; the joined text is only lowercased. For example, a query of "
    // Squat " becomes "squat" and matches a title such as "Back Squat" through the lowercased
    // join. A blank query keeps every exercise.
    val results = remember(query, exercises) {
        val normalized = normalizeLearnSearch(query)
        exercises.filter { exercise ->
            normalized.isBlank() || listOf(
                exercise.stableId,
                exercise.title,
                exercise.subtitle,
                ExerciseCatalog.exerciseTargets(exercise).joinToString(" ") { it.muscle.label },
            ).joinToString(" ").lowercase(Locale.ROOT).contains(normalized)
        }
    }

    LearnSectionCard(
        title = "یادگیری حرکت‌ها",
        subtitle = "برای راهنمای کامل هر حرکت روی علامت ? بزن",
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("جست‌وجوی حرکت یا گروه عضلانی") },
            placeholder = { Text("مثلاً اسکوات، پرس سینه یا پشت بازو") },
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Empty only when nothing matched, or when both catalogs are empty.
        if (results.isEmpty()) {
            Text(
                "حرکتی با این نام پیدا نشد.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            LazyRow(
                contentPadding = PaddingValues(end = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(results, key = { it.stableId }) { exercise ->
                    ExerciseItem(
                        type = exercise,
                        onOpenMoveDetails = onOpenMoveDetails,
                    )
                }
            }
        }
    }
}

@Composable
private fun NutritionLearningSection(language: AppLanguage) {
    // Every language except Persian gets the English text, including German and Arabic.
    val isEnglish = language != AppLanguage.PERSIAN
    var query by rememberSaveable { mutableStateOf("") }
    var selectedCategoryId by rememberSaveable { mutableStateOf<String?>(null) }
    var openEntryId by rememberSaveable { mutableStateOf<String?>(null) }
    // The category is stored as its id string and resolved again on each composition. An id that
    // matches no category resolves to null, which selects the All chip and drops the filter.
    val selectedCategory = NutritionLearningCategory.entries.firstOrNull { it.id == selectedCategoryId }
    // Recomputed only when the query or the resolved category changes. A null category searches
    // across all topics.
    val results = remember(query, selectedCategory) {
        NutritionLearningCatalog.search(query, selectedCategory)
    }

    LearnSectionCard(
        title = if (isEnglish) "Nutrition library" else "کتابخانهٔ تغذیه",
        subtitle = if (isEnglish) {
            "Search the guide, choose a topic, and expand any card for the full explanation."
        } else {
            "در راهنما جست‌وجو کن، موضوع را انتخاب کن و برای توضیح کامل هر کارت را باز کن."
        },
    ) {
        // Any edit also closes the open card, so an entry expanded under an old query does not
        // stay open in a new result list.
        OutlinedTextField(
            value = query,
            onValueChange = {
                query = it
                openEntryId = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(if (isEnglish) "Search nutrition" else "جست‌وجو در تغذیه") },
            placeholder = {
                Text(
                    if (isEnglish) "Try protein, fiber, BCAA, omega-3..."
                    else "مثلاً پروتئین، فیبر، BCAA یا امگا۳",
                )
            },
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(8.dp))
        LazyRow(
            contentPadding = PaddingValues(end = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // Chosen whenever no category resolves. Like every chip, a tap also collapses the
                // open card.
                FilterChip(
                    selected = selectedCategory == null,
                    onClick = {
                        selectedCategoryId = null
                        openEntryId = null
                    },
                    label = { Text(if (isEnglish) "All" else "همه") },
                )
            }
            items(NutritionLearningCategory.entries, key = { it.id }) { category ->
                FilterChip(
                    selected = selectedCategory == category,
                    onClick = {
                        selectedCategoryId = category.id
                        openEntryId = null
                    },
                    label = {
                        Text(
                            if (isEnglish) category.titleEn else category.titleFa,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                )
            }
        }
        // Only the topic count is computed. The amino-acid part of the caption is fixed text.
        Text(
            if (isEnglish) {
                "${results.size} topics · includes all 20 standard amino acids"
            } else {
                "${results.size} موضوع · شامل هر ۲۰ اسید آمینهٔ استاندارد"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
        Spacer(modifier = Modifier.height(8.dp))

        if (results.isEmpty()) {
            Text(
                if (isEnglish) "No nutrition topic matched your search."
                else "موضوعی با این جست‌وجو پیدا نشد.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // A plain Column composes every matching card at once. This works because a vertically
            // scrolling lazy list inside an item of the outer LazyColumn would get unbounded
            // height.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tapping the open card closes it, and tapping any other card opens that one and
                // closes the previous one, because openEntryId holds a single id.
                results.forEach { entry ->
                    NutritionLearningEntryCard(
                        entry = entry,
                        isEnglish = isEnglish,
                        expanded = openEntryId == entry.id,
                        onClick = {
                            openEntryId = if (openEntryId == entry.id) null else entry.id
                        },
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))
        Text(
            if (isEnglish) {
                "Education only: this library does not diagnose deficiencies or replace a clinician. " +
                    "Ask a professional before changing supplements or nutrition for kidney/liver disease, " +
                    "diabetes, pregnancy, allergies, or eating-disorder recovery."
            } else {
                "این بخش آموزشی است و کمبود را تشخیص نمی‌دهد یا جایگزین متخصص نیست. " +
                    "پیش از تغییر مکمل یا تغذیه در بیماری کلیه/کبد، دیابت، بارداری، آلرژی یا دورهٔ بهبود اختلال " +
                    "خوردن با متخصص مشورت کنید."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            lineHeight = 17.sp,
        )
        Text(
            if (isEnglish) {
                "Reference basis: NIH MedlinePlus and dietary-guideline education; individual needs vary."
            } else {
                "پایهٔ آموزشی: منابع NIH MedlinePlus و راهنماهای تغذیه‌ای؛ نیاز هر فرد متفاوت است."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
        )
    }
}

@Composable
private fun NutritionLearningEntryCard(
    entry: NutritionLearningEntry,
    isEnglish: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Only the header row is clickable, so taps on the expanded text do not collapse the
            // card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) makes the titles take the remaining width, which keeps the plus or
                // minus sign at the end of the row even with long titles.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        if (isEnglish) entry.titleEn else entry.titleFa,
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                    )
                    Text(
                        if (isEnglish) entry.subtitleEn else entry.subtitleFa,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                }
                Text(
                    if (expanded) "−" else "+",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // An entry with no sections still shows the divider and the closing caption when
            // expanded.
            if (expanded) {
                HorizontalDivider()
                entry.sections.forEach { section ->
                    Text(
                        if (isEnglish) section.titleEn else section.titleFa,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        if (isEnglish) section.bodyEn else section.bodyFa,
                        fontSize = 12.sp,
                        lineHeight = 19.sp,
                    )
                    // Picks the bullets for the chosen language. An empty list simply adds no
                    // rows.
                    val bullets = if (isEnglish) section.bulletsEn else section.bulletsFa
                    bullets.forEach { bullet ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text("•", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                            Text(
                                bullet,
                                modifier = Modifier.weight(1f),
                                fontSize = 12.sp,
                                lineHeight = 18.sp,
                            )
                        }
                    }
                }
                Text(
                    if (isEnglish) "Reference topic · expand another card to compare concepts"
                    else "موضوع مرجع آموزشی · برای مقایسه، کارت دیگری را باز کنید",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

// Maps Arabic letter variants to their Persian forms and collapses whitespace so searches match either spelling.
private fun normalizeLearnSearch(value: String): String = value.trim()
    .lowercase(Locale.ROOT)
    .replace('ي', 'ی')
    .replace('ى', 'ی')
    .replace('ك', 'ک')
    .replace(Regex("\\s+"), " ")
