/*
 * Lets the user explore muscles and their exercises, driven by three saved local values: the
 * search query, the selected muscle group and the equipment filter. Search results appear as
 * chips, and tapping one selects its broad muscle group. That is the same value the body map reads
 * and writes, so chips, map and exercise list stay in step. The exercise list is computed for the
 * selected group and filtered by the profile's equipment when asked. Adding, starting and opening
 * move details are all passed to the caller's callbacks.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.MuscleDetailsCatalog
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.MuscleSearchCatalog
import com.torvalia.app.model.WorkoutDay

/**
 * The body map to explore muscles: search by name, tap a region for its details, and the
 * exercises of the chosen region, all or only those the profile's equipment allows, to add to
 * the day or start once.
 */
@Composable
fun MuscleExplorerScreen(
    profile: FitnessProfile?,
    selectedDay: WorkoutDay,
    onAdd: (WorkoutDay, ExerciseType) -> Unit,
    onStartOnce: (ExerciseType) -> Unit,
    onOpenMoveDetails: (ExerciseType) -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    // rememberSaveable keeps the query, selection and filter across recomposition and recreation
    // of the screen.
    var query by rememberSaveable { mutableStateOf("") }
    var selectedMuscle by rememberSaveable { mutableStateOf<MuscleGroup?>(null) }
    var onlyMyEquipment by rememberSaveable { mutableStateOf(false) }
    // The search reruns only when the query changes, not on every recomposition.
    val results = remember(query) { MuscleSearchCatalog.search(query) }
    // No selected muscle gives an empty list. Otherwise every exercise for the muscle is kept when
    // the filter is off or there is no profile, and only those the profile's equipment supports
    // when it is on.
    val exercises = selectedMuscle?.let { muscle ->
        ExerciseCatalog.exercisesForMuscle(muscle).filter { exercise ->
            !onlyMyEquipment || profile == null ||
                ExerciseEquipmentCatalog.isSupportedByOwnedEquipment(exercise, profile.equipment)
        }
    }.orEmpty()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsMuscleExplorerScreenKt.backLabel) }
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletonsMuscleExplorerScreenKt.muscleSearchLabel,
                placeholder = ComposableSingletonsMuscleExplorerScreenKt.muscleSearchPlaceholder,
                leadingIcon = ComposableSingletonsMuscleExplorerScreenKt.searchIcon,
                trailingIcon = if (query.isNotEmpty()) {
                    { TextButton(onClick = { query = "" }, content = ComposableSingletonsMuscleExplorerScreenKt.clearSearchLabel) }
                } else {
                    null
                },
                singleLine = true,
            )
        }
        // The chip row appears only when the search returned something.
        if (results.isNotEmpty()) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip counts as selected when its result's broad group equals the
                    // selection, so several results in one group all show as selected. The label
                    // uses the model entry's display name when there is one, otherwise the profile
                    // label.
                    items(results, key = { it.stableKey }) { result ->
                        FilterChip(
                            selected = result.profile.broadGroup == selectedMuscle,
                            onClick = { selectedMuscle = result.profile.broadGroup },
                            label = { Text(result.modelEntry?.displayName ?: result.profile.label) },
                        )
                    }
                }
            }
        }
        // This chip clears the selection, which hides the exercise section and brings back the
        // start hint.
        item {
            FilterChip(
                selected = selectedMuscle == null,
                onClick = { selectedMuscle = null },
                label = ComposableSingletonsMuscleExplorerScreenKt.allRegionsLabel,
            )
        }
        // The hint shows only while no muscle is selected.
        if (selectedMuscle == null) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = ComposableSingletonsMuscleExplorerScreenKt.mapStartHint,
                )
            }
        }
        // Keyed, so the list keeps the map (and the details dialog it holds) in view when the
        // hint above it goes away.
        item(key = "body_map") {
            // The map reads and sets the same selectedMuscle as the chips. Its detail text is the
            // muscle's catalog overview, with the second argument ignored, and exercises tapped on
            // the map open their move details.
            InteractiveMuscleBodyMap(
                values = emptyMap(),
                value = 0.0,
                selectedDetail = { muscle, _ -> MuscleDetailsCatalog.details(muscle).overview },
                group = selectedMuscle,
                onMuscleSelected = { selectedMuscle = it },
                onExerciseSelected = onOpenMoveDetails,
            )
        }
        // The heading, filter chips and exercise list appear only for a selected muscle.
        selectedMuscle?.let { muscle ->
            item {
                Text(muscle.label, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The two chips work as a pair: each sets the filter to its own value, so
                    // exactly one shows as selected.
                    FilterChip(
                        selected = onlyMyEquipment,
                        onClick = { onlyMyEquipment = true },
                        label = ComposableSingletonsMuscleExplorerScreenKt.myEquipmentOnlyLabel,
                    )
                    FilterChip(
                        selected = !onlyMyEquipment,
                        onClick = { onlyMyEquipment = false },
                        label = ComposableSingletonsMuscleExplorerScreenKt.allEquipmentLabel,
                    )
                }
            }
            // The empty card also shows when the muscle has exercises but the equipment filter
            // removed all of them.
            if (exercises.isEmpty()) {
                item(content = ComposableSingletonsMuscleExplorerScreenKt.noExercisesCard)
            }
            // Keyed by stableId, so a card keeps its place when the filter adds or removes others.
            items(exercises, key = { it.stableId }) { exercise ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(exercise.title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        ExerciseDetailsButton(exercise.title, { onOpenMoveDetails(exercise) })
                    }
                    Text(
                        "وسیله: ${ExerciseEquipmentCatalog.label(exercise)}",
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                    Row {
                        TextButton(
                            onClick = { onStartOnce(exercise) },
                            content = ComposableSingletonsMuscleExplorerScreenKt.startOnceLabel,
                        )
                        // Adds to the selectedDay given by the caller.
                        TextButton(
                            onClick = { onAdd(selectedDay, exercise) },
                            content = ComposableSingletonsMuscleExplorerScreenKt.addToTodayLabel,
                        )
                    }
                }
            }
        }
    }
}
