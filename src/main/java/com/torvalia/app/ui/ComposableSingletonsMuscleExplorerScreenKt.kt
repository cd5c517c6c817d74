/*
 * Holds the muscle explorer screen's fixed text pieces as composable lambdas: button labels, the
 * map hint, the search field's label, placeholder and glyph icon, and the empty-result card. Each
 * lambda is created once inside a singleton object, so every read of a field returns the same
 * instance until that var is reassigned. Theme colors are read from MaterialTheme when a lambda
 * runs, so they follow whatever theme is active where it is composed.
 */
@file:Suppress("ktlint:standard:function-naming")

package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMuscleExplorerScreenKt {
    /**
     * The RowScope receiver lets this lambda fill content slots typed that way, such as a Material
     * 3 Button's; the body ignores the receiver, and the other RowScope-typed labels below follow
     * the same pattern.
     */
    internal var backLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = "بازگشت",
            )
        }

    /**
     * The 14.dp padding is applied to the Text itself, so it adds space inside whatever container
     * hosts this hint rather than around that container.
     */
    internal var mapStartHint: @Composable (() -> Unit) =
        {
            Text(
                text = "برای شروع روی سینه، پا، پشت، بازو یا هر ناحیه مشخص‌شده در نقشه بزنید.",
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal var myEquipmentOnlyLabel: @Composable (() -> Unit) =
        {
            Text(text = "فقط وسایل من")
        }

    internal var allEquipmentLabel: @Composable (() -> Unit) =
        {
            Text(text = "همه")
        }

    /**
     * The plain () -> Unit type matches Surface's content parameter, which is what lets
     * noExercisesCard pass this field straight through; the 16.dp padding keeps the text off the
     * card's 18.dp rounded edges.
     */
    internal var noExercisesText: @Composable (() -> Unit) =
        {
            Text(
                text = "با این فیلتر حرکتی پیدا نشد. «همه» یا وسیله دیگری را امتحان کنید.",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * The noExercisesText field is read when this lambda runs, not when the object is
     * initialized. Declaration order therefore doesn't matter, and assigning a new value to that
     * var changes this card's content too.
     */
    internal var noExercisesCard: @Composable (LazyItemScope.() -> Unit) =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = noExercisesText,
            )
        }

    internal var clearSearchLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "پاک")
        }

    /**
     * These label and placeholder lambdas take no receiver, matching the label and placeholder
     * slots of Material 3 text fields.
     */
    internal var muscleSearchLabel: @Composable (() -> Unit) =
        {
            Text(text = "نام عضله یا ناحیه")
        }

    internal var muscleSearchPlaceholder: @Composable (() -> Unit) =
        {
            Text(text = "مثلاً دلتوئید، latissimus یا vastus")
        }

    /**
     * The icon is a text glyph rather than an Icon, so it is tinted through color and sized with
     * 24.sp, which scales with the user's font size setting.
     */
    internal var searchIcon: @Composable (() -> Unit) =
        {
            Text(
                text = "⌕",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 24.sp,
            )
        }

    internal var allRegionsLabel: @Composable (() -> Unit) =
        {
            Text(text = "همه نواحی")
        }

    internal var detailsLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "جزئیات")
        }

    internal var fullProfileLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "پروفایل کامل")
        }

    internal var regionDetailsLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "جزئیات ناحیه")
        }

    internal var closeLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "بستن")
        }

    internal var startOnceLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "یک‌بار")
        }

    /**
     * Any var here can be reassigned within the module; later reads see the new lambda, while
     * references already taken keep the old one.
     */
    internal var addToTodayLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "افزودن به امروز")
        }
}
