/*
 * Holds fixed button, label, hint and dialog text as composable lambdas in one object, so each
 * lambda is created once when the object initializes and every screen that passes it into a slot
 * reuses that same instance. Lambdas with a RowScope receiver fit row-scoped content slots such as
 * button bodies, those with LazyItemScope fit lazy list items, and those without a receiver fit
 * plain composable slots. Colors and typography are read from MaterialTheme during composition, so
 * they follow whatever theme encloses the call site. A few values are exposed again through getter
 * aliases that return the very same instance. No state is shared and no call order is required.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable lambda singletons that draw the text of several buttons and labels
// in the gym app screens.
// Named without the "$": the Compose compiler generates ComposableSingletons$GymAppKt for GymApp.kt.
object ComposableSingletonsGymApp {

    /**
     * There is no receiver, so this fits any slot typed as a plain composable lambda. The literal
     * is written as escape sequences rather than raw characters, so edit it in that form.
     */
    val oneTimeSearchLabel: @Composable () -> Unit = {
        Text("\u062c\u0633\u062a\u200c\u0648\u062c\u0648\u06cc \u062d\u0631\u06a9\u062a \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647")
    }

    val oneTimeSearchPlaceholder: @Composable () -> Unit = {
        Text("\u0645\u062b\u0644\u0627\u064b \u0627\u0633\u06a9\u0648\u0627\u062a \u06cc\u0627 \u0634\u0646\u0627")
    }

    /**
     * The RowScope receiver means this can only be passed where the caller supplies a row scope,
     * such as a button's content slot. Inside it, only the text is drawn.
     */
    val openFullListLabel: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u0641\u0647\u0631\u0633\u062a \u06a9\u0627\u0645\u0644")
    }

    val startOneTimeSetLabel: @Composable RowScope.() -> Unit = {
        Text("\u0634\u0631\u0648\u0639 \u06cc\u06a9 \u0633\u062a")
    }

    val cancelRoutineDialogLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    val saveTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647 \u0642\u0627\u0644\u0628")
    }

    val applyTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0639\u0645\u0627\u0644")
    }

    val copyTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u06a9\u067e\u06cc")
    }

    val renameTemplateLabel: @Composable RowScope.() -> Unit = {
        Text("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645")
    }

    /**
     * The color is read from the theme's error role at composition time, so it tracks whichever
     * color scheme is active without storing a color here.
     */
    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641", color = MaterialTheme.colorScheme.error)
    }

    /**
     * The lambda takes no parameters, so callers cannot change this padding, color or weight. The
     * 8dp horizontal and 2dp vertical padding enlarges the text's own bounds around the glyph.
     */
    val backArrowLabel: @Composable () -> Unit = {
        Text(
            "\u2190",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black
        )
    }

    // Empty content slot.
    val emptyContent: @Composable () -> Unit = {}

    /**
     * Both fontWeight and letterSpacing are passed explicitly next to the labelSmall style. Its
     * padding is 8dp by 5dp, against 12dp by 9dp with a fixed 12sp size in manualLogChip further
     * down.
     */
    val manualLogBadge: @Composable () -> Unit = {
        Text(
            "\u062b\u0628\u062a \u062f\u0633\u062a\u06cc",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }

    val createSupersetLabel: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u0648\u067e\u0631\u0633\u062a")
    }

    val createCircuitLabel: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u06cc\u0631\u06a9\u06cc\u062a")
    }

    val ungroupLabel: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u06af\u0631\u0648\u0647")
    }

    /**
     * This holds the same literal as cancelLabel, but as a separate instance, so editing one
     * changes only the screens that reference it.
     */
    internal val cancelWorkoutLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف"
        )
    }
    internal val useBackCameraLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "استفاده از دوربین پشت",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * This value is private, and no getter in this object exposes it, so only code inside the
     * object can reference it.
     */
    private val tryAgainLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
    }
    internal val beginSetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Begin set",
            fontWeight = FontWeight.Bold
        )
    }
    internal val externalLoadLabel: @Composable () -> Unit = {
        Text(
            text = "External load (kg) — optional"
        )
    }
    internal val externalLoadHint: @Composable () -> Unit = {
        Text(
            text = "Leave blank for bodyweight or no external load."
        )
    }
    internal val actualRepsLabel: @Composable () -> Unit = {
        Text(
            text = "Actual reps"
        )
    }
    internal val repsInReserveLabel: @Composable () -> Unit = {
        Text(
            text = "RIR — reps in reserve (optional)"
        )
    }
    /**
     * This shares the error color with endAndSaveWorkoutLabel below. The two are independent
     * values, so a style change must be made in both.
     */
    private val endAndSaveEarlierSetsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save earlier set logs",
            color = MaterialTheme.colorScheme.error
        )
    }
    internal val endAndSaveWorkoutLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save logged workout",
            color = MaterialTheme.colorScheme.error
        )
    }
    /**
     * This is a larger tappable-looking variant of manualLogBadge. It uses an explicit 12sp font
     * size instead of the labelSmall style, and wider 12dp by 9dp padding.
     */
    private val manualLogChip: @Composable () -> Unit = {
        Text(
            text = "ثبت دستی",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
    private val enableCameraLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "فعال\u200cکردن دوربین",
            fontWeight = FontWeight.Bold
        )
    }
    private val journalLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "روزنگار"
        )
    }
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "بازگشت"
        )
    }
    internal val workoutHistoryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "تاریخچه تمرین"
        )
    }
    private val bodyLogLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "ثبت بدن"
        )
    }

    val updateAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = "به‌روزرسانی")
    }

    val bazaarAutoUpdateTitle: @Composable () -> Unit = {
        Text(text = "به‌روزرسانی خودکار بازار")
    }

    val chooseFirstExerciseLabel: @Composable () -> Unit = {
        Text(text = "انتخاب حرکت اول")
    }

    /**
     * A 12sp font with an 18sp line height gives a 1.5 ratio, which spaces the wrapped lines of
     * this long hint. The muted onSurfaceVariant role sets it apart from the list items around it.
     */
    val quickStartHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "یک حرکت را انتخاب کنید؛ یک ست ۸ تکراری برای امروز ساخته می‌شود و تمرین فوراً شروع می‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val updateLaterLabel: @Composable RowScope.() -> Unit = {
        Text(text = "بعداً")
    }

    val bazaarAutoUpdateMessage: @Composable () -> Unit = {
        Text(text = "می‌توانید به بازار اجازه دهید نسخه‌های جدید WellO را روزانه بررسی و در صورت امکان خودکار دریافت کند.")
    }

    /**
     * This is styled exactly like quickStartHint (12sp, 18sp line height, onSurfaceVariant).
     * Changing the look of one does not change the other.
     */
    val exercisePickerHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت را خودتان انتخاب کنید؛ بعد از افزودن، ست، تکرار و وزن هدف را تنظیم کنید. دامنهٔ حرکت و کیفیت فقط هنگام اجرای MediaPipe ثبت می‌شود و از قبل در برنامه تنظیم نمی‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val newVersionTitle: @Composable () -> Unit = {
        Text(text = "نسخهٔ جدید WellO")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * Same text as cancelLabel but a separate value, so editing one leaves the other unchanged.
     */
    val otherCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * This uses the LazyItemScope receiver, so it is meant as the body of a lazy list item. The
     * Black weight makes it read as a section header rather than an entry.
     */
    val liveCountedExercisesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های قابل شمارش با MediaPipe",
            fontWeight = FontWeight.Black,
        )
    }

    val enableInBazaarLabel: @Composable RowScope.() -> Unit = {
        Text(text = "فعال‌سازی در بازار")
    }

    /**
     * This is styled the same as liveCountedExercisesHeader, so the two section headers match only
     * as long as both are edited together.
     */
    val manualExercisesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های ثبت دستی",
            fontWeight = FontWeight.Black,
        )
    }

    val updateNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "فعلاً نه")
    }

    /**
     * The leading underscore marks the private backing value. Unlike _sendSummaryTitle, this one
     * has no alias getter in this object.
     */
    private val _checkmarkIcon: @Composable () -> Unit =
        @Composable {
            // The plain Modifier sets no size, so the Box wraps the glyph. Center alignment only
            // has a visible effect when the parent imposes minimum constraints larger than the
            // text.
            Box(modifier = Modifier, contentAlignment = Alignment.Center) {
                Text(text = "✓", fontWeight = FontWeight.Black, fontSize = 34.sp)
            }
        }

    internal val backToPlanLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "بازگشت به برنامه",
                fontWeight = FontWeight.Bold,
            )
        }

    internal val askSmartCoachLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Review and ask Smart Coach",
                fontWeight = FontWeight.Bold,
            )
        }

    internal val removeCoachResultLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Remove coach result",
            )
        }

    internal val sendSummaryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "Send summary")
        }

    internal val cancelSendSummaryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "Cancel")
        }

    private val _sendSummaryTitle: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Send workout summary?",
            )
        }

    /**
     * The literal states which data is and is not sent. It is plain text, so nothing in this
     * object enforces it, and it has to be kept in line with whatever builds the outgoing summary.
     */
    internal val sendSummaryMessage: @Composable () -> Unit =
        @Composable {
            Text(
                text = "WellO will send a compact local coach context through its authenticated secure gateway: your goal and training profile, today's plan, up to four previous workout summaries, equipment and coaching preferences, current logged load/reps/RIR/rest, local tempo/ROM/symmetry observations, missed sets, interruptions, and this week's adherence and muscle volume. If Health Connect is enabled, it may also include today’s aggregate step total; raw Health Connect records are not sent. It will not send camera video or frames, pose landmarks, progress photos, journal data, nutrition, notes, or body measurements. Connection credentials stay on the secure server and are not part of this payload.",
            )
        }

    /**
     * This getter has no backing field and returns the existing applyTemplateLabel instance on
     * every read. Both names therefore refer to one identical lambda object.
     */
    internal val applyTemplateLabelAlias: @Composable RowScope.() -> Unit
        get() = applyTemplateLabel

    internal val renameTemplateLabelAlias: @Composable RowScope.() -> Unit
        get() = renameTemplateLabel

    internal val createSupersetLabelAlias: @Composable RowScope.() -> Unit
        get() = createSupersetLabel

    /**
     * This returns the same empty lambda as emptyContent, so passing either name into a slot draws
     * nothing.
     */
    internal val emptyContentAlias: @Composable () -> Unit
        get() = emptyContent

    /**
     * This is the only way outside this object to reach the private _sendSummaryTitle. Each read
     * returns that same instance.
     */
    internal val sendSummaryTitle: @Composable () -> Unit
        get() = _sendSummaryTitle
}
