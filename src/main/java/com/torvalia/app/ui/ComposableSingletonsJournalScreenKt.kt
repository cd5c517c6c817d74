/*
 * Each composable lambda here is stored once as a val on an object, so every caller reuses the
 * same instance instead of building a new one on each recomposition. The journal screen passes
 * these values into content slots. The receiver type of each val sets where it fits: RowScope for
 * row-style content such as Material3 button content, LazyItemScope for lazy list items, and no
 * receiver for plain label or hint slots.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared, capture-free composable lambdas used by the journal screen. */
internal object ComposableSingletonsJournalScreenKt {
    /**
     * The RowScope receiver is unused in the body, but it gives this val the function type that
     * RowScope content slots expect.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("Back")
    }

    internal val dismissNoticeLabel: @Composable RowScope.() -> Unit = {
        Text("Dismiss")
    }

    /**
     * The date is read from the clock each time this lambda composes, not when the object is
     * created. The shared instance therefore shows the composition-time date, and after midnight
     * the label updates only on a later recomposition.
     */
    internal val todaySectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("TODAY", journalDateLabel(System.currentTimeMillis()))
    }

    /**
     * Unlike the Today header, the subtitles here and in the headers below are fixed strings, so
     * these lambdas depend on no state.
     */
    internal val cardioSectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel(
            "CARDIO & MANUAL EXERCISE",
            "Treadmill, bicycle, outdoor run, and dance",
        )
    }

    internal val measurementsSectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("MEASUREMENTS", "Manual cm check-ins")
    }

    internal val progressPhotosSectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("PROGRESS PHOTOS", "Private until you choose an audience")
    }

    internal val privacySectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("PRIVACY & SHARING", "Choose who can see each item")
    }

    internal val coachSharingSectionHeader: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("COACH SHARING", "Explicit only")
    }

    internal val logWeightLabel: @Composable RowScope.() -> Unit = {
        Text("Log")
    }

    /**
     * This lambda, removeRecipientLabel and deleteCardioLabel render the same text but are
     * separate instances, so editing one leaves the others unchanged.
     */
    internal val deleteWeightLabel: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    /**
     * This label and the next are written as Unicode escapes rather than literal text, so edit
     * them as escapes.
     */
    internal val saveMeasurementsLabel: @Composable RowScope.() -> Unit = {
        Text("\u062b\u0628\u062a")
    }

    internal val deleteMeasurementsLabel: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641")
    }

    internal val logNutritionTodayLabel: @Composable RowScope.() -> Unit = {
        Text("Log today")
    }

    internal val deleteTodayTotalLabel: @Composable RowScope.() -> Unit = {
        Text("Delete today's total")
    }

    internal val smartMealEstimateLabel: @Composable RowScope.() -> Unit = {
        Text("Smart meal estimate")
    }

    internal val addCardioLabel: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    internal val deleteLatestCheckInLabel: @Composable RowScope.() -> Unit = {
        Text("Delete latest check-in")
    }

    /**
     * The color is read from MaterialTheme when the lambda composes, so it follows whichever theme
     * surrounds the call site.
     */
    internal val photoAngleHint: @Composable () -> Unit = {
        Text(
            "Use Front, Side, Back, or Other labels so comparisons stay organized.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val changeSharingLabel: @Composable RowScope.() -> Unit = {
        Text("Change")
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text("Save")
    }

    /**
     * This value and cancelLabel are separate instances with identical text.
     */
    internal val cancelShareLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val recipientIdLabel: @Composable () -> Unit = {
        Text("Add another account ID")
    }

    internal val recipientIdHint: @Composable () -> Unit = {
        Text("Use a WellO account ID (UUID) when sharing with another user.")
    }

    internal val addRecipientLabel: @Composable RowScope.() -> Unit = {
        Text("Add recipient")
    }

    internal val removeRecipientLabel: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    internal val bodyweightFieldLabel: @Composable () -> Unit = {
        Text("Bodyweight (kg)")
    }

    /**
     * This only shows the range as text, and nothing in this lambda checks an entered value.
     */
    internal val bodyweightRangeHint: @Composable () -> Unit = {
        Text("15\u2013500 kg")
    }

    internal val mealDescriptionLabel: @Composable () -> Unit = {
        Text("Meal description")
    }

    /**
     * The character limit is displayed only and is not applied to any input here.
     */
    internal val mealDescriptionHint: @Composable () -> Unit = {
        Text("Up to 2,000 characters. Estimates are reviewable, not prescriptions.")
    }

    /**
     * The 12.sp size sets this warning smaller than the default text, and it uses the same padding
     * and color as photoAngleHint.
     */
    internal val shareForwardingWarning: @Composable () -> Unit = {
        Text(
            "The receiving app or person may save or forward what you share. WellO cannot revoke copies after you choose a destination.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }

    internal val deleteCardioLabel: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val privateNoteLabel: @Composable () -> Unit = {
        Text("Private note (optional)")
    }

    /**
     * This states a promise about coach updates, but the lambda only renders text and does not
     * enforce it.
     */
    internal val privateNoteHint: @Composable () -> Unit = {
        Text("This is never included in a coach update.")
    }
}
