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
     * Receivers matter: RowScope lambdas fit button content slots, while plain `() -> Unit`
     * lambdas fit label, supporting-text and card slots. Moving one to a slot of the other shape
     * will not compile.
     */
    internal val `lambda$_333103776`: @Composable RowScope.() -> Unit = {
        Text("Back")
    }

    internal val `lambda$697368423`: @Composable RowScope.() -> Unit = {
        Text("Dismiss")
    }

    /**
     * The date is read each time this lambda composes, not when the object is created, so the
     * label moves to the new day on the next recomposition after midnight.
     */
    internal val `lambda$_412256607`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("TODAY", journalDateLabel(System.currentTimeMillis()))
    }

    internal val `lambda$_1213405980`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel(
            "CARDIO & MANUAL EXERCISE",
            "Treadmill, bicycle, outdoor run, and dance",
        )
    }

    internal val `lambda$_1747505562`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("MEASUREMENTS", "Manual cm check-ins")
    }

    internal val `lambda$2013362152`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("PROGRESS PHOTOS", "Private until you choose an audience")
    }

    internal val `lambda$_1082923677`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("PRIVACY & SHARING", "Choose who can see each item")
    }

    internal val `lambda$_1617023259`: @Composable LazyItemScope.() -> Unit = {
        JournalSectionLabel("COACH SHARING", "Explicit only")
    }

    internal val `lambda$_559451005`: @Composable RowScope.() -> Unit = {
        Text("Log")
    }

    /**
     * "Delete" also appears at two other members. They are separate values, so editing one label
     * leaves the others unchanged.
     */
    internal val `lambda$_2069640250`: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    internal val `lambda$531532864`: @Composable RowScope.() -> Unit = {
        Text("\u062b\u0628\u062a")
    }

    internal val `lambda$_1009073748`: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641")
    }

    internal val `lambda$_2073816357`: @Composable RowScope.() -> Unit = {
        Text("Log today")
    }

    internal val `lambda$348297960`: @Composable RowScope.() -> Unit = {
        Text("Delete today's total")
    }

    internal val `lambda$318615033`: @Composable RowScope.() -> Unit = {
        Text("Smart meal estimate")
    }

    internal val `lambda$_367593424`: @Composable RowScope.() -> Unit = {
        Text("Add")
    }

    internal val `lambda$_1630700547`: @Composable RowScope.() -> Unit = {
        Text("Delete latest check-in")
    }

    /**
     * The padding is applied to the text itself, so any container this fills supplies no inner
     * spacing of its own.
     */
    internal val `lambda$850936484`: @Composable () -> Unit = {
        Text(
            "Use Front, Side, Back, or Other labels so comparisons stay organized.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val `lambda$394904728`: @Composable RowScope.() -> Unit = {
        Text("Change")
    }

    internal val `lambda$87140438`: @Composable RowScope.() -> Unit = {
        Text("Save")
    }

    internal val `lambda$_613384219`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val `lambda$_705448170`: @Composable () -> Unit = {
        Text("Add another account ID")
    }

    internal val `lambda$1681316643`: @Composable () -> Unit = {
        Text("Use a WellO account ID (UUID) when sharing with another user.")
    }

    internal val `lambda$_1427688519`: @Composable RowScope.() -> Unit = {
        Text("Add recipient")
    }

    internal val `lambda$_1330377333`: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    internal val `lambda$_1725080452`: @Composable () -> Unit = {
        Text("Bodyweight (kg)")
    }

    /**
     * This hint only describes the 15–500 kg range. Nothing here checks the entered value, so the
     * text must be kept in step with whatever validation the field uses.
     */
    internal val `lambda$_1111159927`: @Composable () -> Unit = {
        Text("15\u2013500 kg")
    }

    internal val `lambda$751419805`: @Composable () -> Unit = {
        Text("Meal description")
    }

    /**
     * The 2,000-character figure is display text only and limits nothing by itself.
     */
    internal val `lambda$1726684976`: @Composable () -> Unit = {
        Text("Up to 2,000 characters. Estimates are reviewable, not prescriptions.")
    }

    /**
     * At 12 sp this reads as fine print beside the 14 dp-padded notice above, which uses the
     * default size.
     */
    internal val `lambda$1253557163`: @Composable () -> Unit = {
        Text(
            "The receiving app or person may save or forward what you share. WellO cannot revoke copies after you choose a destination.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }

    internal val `lambda$745766932`: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    internal val `lambda$1486056165`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    internal val `lambda$1699265676`: @Composable () -> Unit = {
        Text("Private note (optional)")
    }

    internal val `lambda$_302952487`: @Composable () -> Unit = {
        Text("This is never included in a coach update.")
    }
}
