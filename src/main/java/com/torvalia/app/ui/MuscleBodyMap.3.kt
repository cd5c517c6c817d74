package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleDetails
import com.torvalia.app.model.MuscleHierarchyNode

// Content of the muscle details dialog, laid out as a scrollable column of sections.
@Composable
private fun MuscleDetailsDialogContent(
    details: MuscleDetails,
    subMuscles: List<MuscleHierarchyNode>,
    relatedExercises: List<ExerciseType>,
    mapLabel: String,
    credits: Double,
    onExerciseClick: (ExerciseType) -> Unit
) {
    // The 560 dp cap gives verticalScroll a bounded height, so content taller than that scrolls
    // inside the dialog instead of stretching it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 560.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(details.overview, lineHeight = 20.sp)

        // The heading, the explanation and the cards are all skipped when there are no
        // sub-muscles, so no empty section is left behind.
        if (subMuscles.isNotEmpty()) {
            Text(
                text = "زیرگروه‌های آناتومیک",
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "این ناحیه در ساختار آموزشی برنامه به اجزای زیر تقسیم شده است.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
            subMuscles.forEach { node ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = node.label,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Both names are always shown, joined by a middle dot, even if one of them
                        // is blank.
                        Text(
                            text = "${node.englishName} · ${node.latinName}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "در این نقشه",
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = mapLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                // The credits line appears only for positive values; zero, negative and NaN
                // credits all hide it.
                if (credits > 0.0) {
                    Text(
                        text = "${formatMuscleCredits(credits)} اعتبار نمایش‌داده‌شده",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp
                    )
                }
            }
        }

        MuscleDetailList("کارکردهای اصلی", details.primaryFunctions)
        MuscleDetailList("الگوهای حرکتی", details.movementPatterns)
        MuscleDetailList("نکات اجرای بهتر", details.coachingCues)
        MuscleDetailList("خطاهای رایج", details.commonErrors)

        Text(
            text = "حرکت‌های مرتبط",
            fontWeight = FontWeight.Bold
        )
        // Unlike the sub-muscle section, this heading is always shown; an empty list gets a
        // placeholder message instead.
        if (relatedExercises.isEmpty()) {
            Text(
                text = "برای این ناحیه هنوز حرکت نگاشت‌شده‌ای در کاتالوگ نیست.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        } else {
            relatedExercises.forEach { exercise ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives the text column all width left after the button, so long
                        // titles wrap rather than pushing the button off the row.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Text(
                                text = exercise.title,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = "وسیله: ${ExerciseEquipmentCatalog.label(exercise)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        }
                        // Keyed on the callback and the exercise's ordinal, the same lambda
                        // instance survives recomposition, so the button can skip recomposing; a
                        // new one is made only when either key changes.
                        ExerciseDetailsButton(
                            exerciseName = exercise.title,
                            onClick = remember(onExerciseClick, exercise.ordinal) {
                                { onExerciseClick(exercise) }
                            }
                        )
                    }
                }
            }
        }

        Text(
            text = "بازیابی و ایمنی",
            fontWeight = FontWeight.Bold
        )
        Text(
            text = details.recoveryNote,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
        // This disclaimer does not depend on any input, so it appears for every muscle, last and
        // in the error colour.
        Text(
            text = "این اطلاعات آموزشی عمومی است و فعال‌سازی واقعی عضله، ریکاوری یا خطر آسیب را اندازه‌گیری نمی‌کند. در درد تیز، بی‌حسی، تورم یا درد ماندگار تمرین را متوقف کنید و از متخصص کمک بگیرید.",
            color = MaterialTheme.colorScheme.error,
            fontSize = 11.sp,
            lineHeight = 17.sp
        )
    }
}
