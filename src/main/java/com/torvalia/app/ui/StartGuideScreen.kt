/*
 * Builds a scrollable start guide that helps a user prepare before training. StartGuideScreen
 * stacks a header with a close button, the safety note, a gesture-control section, the basic
 * concepts with two cards of training terms, the camera-angle introduction and one card for each
 * live exercise. Each exercise card reads that exercise's definition to show its
 * camera view, orientation, required framing and the first setup cues, plus a drawn sketch of
 * where to place the camera. The settings supply the language for labels, and the two callbacks
 * pass navigation back to the caller.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.model.CameraView
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType

/**
 * The caller owns all navigation. onBack closes the guide, and onOpenMoveDetails receives the
 * exercise whose card was tapped.
 */
@Composable
fun StartGuideScreen(
    settings: AppSettings,
    onOpenMoveDetails: (ExerciseType) -> Unit,
    onBack: () -> Unit
) {
    // spacedBy(14.dp) puts the gap between list items. The padding keeps the first and last cards
    // clear of the screen edges.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(start = 20.dp, top = 28.dp, end = 20.dp, bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { GuideHero(onBack = onBack) }
        item(content = trainingTermsCardItem)
        // Only this section reads the language setting. The hero, the section titles and the terms
        // card always use fixed Persian text.
        item {
            GuideSectionTitle("کنترل با حرکت دست")
            BodyGestureGuideCard(settings.language)
        }
        item(content = basicConceptsItem)
        item { ElevatedCard(Modifier.fillMaxWidth(), content = guideTermsContent) }
        // The heading sits in its own item, so the exercise cards below can be keyed individually.
        item { GuideSectionTitle("راهنمای سریع موبایل و دوربین") }
        item(content = cameraAngleSectionItem)
        // A lazy list rejects duplicate keys, so each stableId in liveExercises must be unique.
        // The key also keeps each card's state tied to its exercise if the catalog order changes.
        items(ExerciseCatalog.liveExercises, key = { it.stableId }) { type ->
            MovementCameraGuideCard(type, settings) { onOpenMoveDetails(type) }
        }
    }
}

/**
 * Both texts default to fixed Persian strings, so callers usually pass only onBack.
 */
@Composable
private fun GuideHero(
    title: String = "راهنمای شروع",
    subtitle: String = "با آمادگی و زاویه\u0654 درست تمرین کنید",
    onBack: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width the close button does not use, so a long
            // subtitle wraps instead of pushing the button off.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 13.sp
                )
            }
            FilledTonalButton(onClick = onBack) { Text("بستن") }
        }
    }
}

/**
 * Shows four fixed term and explanation pairs under a bold heading. None of it depends on settings
 * or the exercise.
 */
@Composable
internal fun TrainingTermsCard() {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "دیکشنری تمرینی",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Black
            )
            GuideTerm(
                "کالیبراسیون",
                "مطابق فرم فعلی بدن، فاصله، نور و زاویهٔ دوربین تنظیم می‌شود تا شمارش پایدار بماند."
            )
            GuideTerm(
                "تشخیص فرم",
                "سیستم بر اساس زاویه و آستانهٔ هر حرکت، شروع حرکت و رسیدن به نقطهٔ مطلوب را می‌شناسد."
            )
            // This entry tells the user that a repetition counts only after a full return to the
            // start position.
            GuideTerm(
                "ثبت تکرار",
                "تکار تنها پس از برگشت کامل به وضعیت شروع ثبت می‌شود؛ بنابراین حرکت ناقص یا تکان ناخواسته شمرده نمی‌شود."
            )
            GuideTerm(
                "سری تمرینی",
                "چند حرکت بعد از کشش شروع تکرار و استراحت کوتاه به ترتیب اجرا می‌شوند."
            )
        }
    }
}

/**
 * Emits three children straight into the caller's Column rather than its own container. Inside
 * TrainingTermsCard, spacedBy(12.dp) therefore also applies around the 3dp spacer, leaving 12 + 3
 * + 12 = 27dp between a term and its detail.
 */
@Composable
internal fun GuideTerm(term: String, detail: String) {
    Text(term, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
    Spacer(Modifier.height(3.dp))
    Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 20.sp)
}

/**
 * onClick is wired only to the details button, not to the whole card.
 */
@Composable
private fun MovementCameraGuideCard(
    type: ExerciseType,
    settings: AppSettings,
    onClick: () -> Unit
) {
    // The definition is read once here. It feeds the badges, the illustration, the framing line
    // and the cues.
    val definition = type.definition
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(type.title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                    Text(type.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
                ExerciseDetailsButton(type.title, onClick)
                // Two stacked, right-aligned badges. The top one shows the camera view and the
                // lower one the camera orientation, both in the settings language.
                Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Surface(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        Text(
                            definition.cameraView.localizedLabel(settings.language),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Surface(
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        Text(
                            definition.cameraOrientation.userLabel(settings.language),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            // Draws the sketch from the same cameraView shown in the top badge, so the badge and
            // the picture always agree.
            CameraAngleIllustration(definition.cameraView)
            Text(
                "کادر لازم: ${definition.calibration.framing.label}",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // Shows at most the first two setup cues. A shorter list shows all of its cues, and an
            // empty list shows none.
            definition.calibration.setupCues.take(2).forEach { cue ->
                Text(
                    "• $cue",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * Sketches a camera, a stick figure, the floor and a line of sight. Positions are fractions of the
 * canvas size, but the vertical offsets from headTop are fixed pixel amounts.
 */
@Composable
private fun CameraAngleIllustration(view: CameraView) {
    // The theme colors are read here, outside the Canvas, because the draw block is not a
    // composable scope and cannot read MaterialTheme.
    val primary = MaterialTheme.colorScheme.primary
    val onSurface = MaterialTheme.colorScheme.onSurface
    val outline = MaterialTheme.colorScheme.outline
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .padding(10.dp)
        ) {
            // Any view that includes a side angle counts as side. In that case the camera and
            // figure are drawn apart, otherwise both share the centre line.
            val side = view == CameraView.SIDE || view == CameraView.SIDE_OR_45
            // With a 300px-wide canvas, a side view puts the camera at 48px and the figure at
            // 204px, and a front view puts both at 150px.
            val cameraX = if (side) size.width * 0.16f else size.width * 0.50f
            val personX = if (side) size.width * 0.68f else size.width * 0.50f
            // The canvas height is 150dp less 10dp padding on each side. The floor sits at 84% of
            // the remaining 130dp.
            val floorY = size.height * 0.84f
            val headTop = size.height * 0.16f

            // Camera body.
            drawRoundRect(
                color = primary.copy(alpha = 0.17f),
                topLeft = Offset(cameraX - size.width * 0.06f, headTop + 20f),
                size = Size(size.width * 0.12f, size.height * 0.46f),
                cornerRadius = CornerRadius(12f, 12f)
            )
            // The same rectangle is drawn again as a 4px outline over the translucent fill from
            // the previous call.
            drawRoundRect(
                color = primary,
                topLeft = Offset(cameraX - size.width * 0.06f, headTop + 20f),
                size = Size(size.width * 0.12f, size.height * 0.46f),
                cornerRadius = CornerRadius(12f, 12f),
                style = Stroke(width = 4f)
            )
            // Draws a small dot near the top of the camera body as its lens.
            drawCircle(primary, 4f, Offset(cameraX, headTop + 34f))

            // User figure.
            val head = Offset(personX, headTop + 18f)
            val shoulder = Offset(personX, headTop + 47f)
            val hip = Offset(personX, headTop + 92f)
            drawCircle(onSurface, 13f, head, style = Stroke(5f))
            drawLine(onSurface, shoulder, hip, strokeWidth = 7f, cap = StrokeCap.Round)
            // The single arm points back toward the camera in side views (−11% of the width) and
            // to the right in front views (+13%).
            drawLine(
                onSurface,
                shoulder,
                Offset(personX + if (side) -size.width * 0.11f else size.width * 0.13f, headTop + 72f),
                strokeWidth = 7f,
                cap = StrokeCap.Round
            )
            drawLine(onSurface, hip, Offset(personX - size.width * 0.10f, floorY), strokeWidth = 7f, cap = StrokeCap.Round)
            drawLine(onSurface, hip, Offset(personX + size.width * 0.10f, floorY), strokeWidth = 7f, cap = StrokeCap.Round)

            // Floor line and line of sight from camera to user.
            drawLine(outline, Offset(size.width * 0.10f, floorY + 4f), Offset(size.width * 0.90f, floorY + 4f), strokeWidth = 3f)
            // Both 45° views use one fixed diagonal, from 12% of the width right of the camera to
            // 7% left of the figure. For FRONT_OR_45 at 300px wide, that runs from 186px back to
            // 129px.
            if (view == CameraView.FRONT_OR_45 || view == CameraView.SIDE_OR_45) {
                drawLine(
                    primary,
                    Offset(cameraX + size.width * 0.12f, headTop + 86f),
                    Offset(personX - size.width * 0.07f, headTop + 77f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round
                )
            } else {
                // In a side view the sight line spans the gap between the camera and the figure.
                // In a front view both x offsets are 0, leaving a short 9px vertical stroke at the
                // centre.
                drawLine(
                    primary,
                    Offset(cameraX + if (side) size.width * 0.12f else 0f, headTop + 86f),
                    Offset(personX - if (side) size.width * 0.09f else 0f, headTop + 77f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

/**
 * Gives every section heading the same title style and black weight.
 */
@Composable
internal fun GuideSectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
}

@Composable
private fun BodyGestureGuideCard(language: AppLanguage) {
    val copy = GestureGuideCopy.forLanguage(language)
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            GuideTerm(copy.startTitle, copy.startBody)
            GuideTerm(copy.pauseTitle, copy.pauseBody)
            GuideTerm(copy.armsTitle, copy.armsBody)
            GuideTerm(copy.voiceTitle, copy.voiceBody)
            Text(copy.holdNote, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 20.sp)
        }
    }
}
