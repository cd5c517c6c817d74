/*
 * Holds fixed composable content for a plan-offers screen: a header block meant for a lazy list
 * item and four single-line labels for row-content slots. Each piece is a private lambda created
 * when the object initializes and returned unchanged by its matching public getter, so repeated
 * calls hand back the same lambda.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object `ComposableSingletons$PlanOffersScreenKt` {
    /**
     * Bold headlineSmall title followed by a 13sp note in onSurfaceVariant with 20sp line height;
     * the LazyItemScope receiver limits it to lazy list item content.
     */
    private var offersHeader: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "برنامه‌های پیشنهادی",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Black
        )
        Text(
            text = "پیشنهادهای برنامه تمرین و غذا در یک صفحه آمده‌اند. هر پیشنهاد فقط یک‌بار در این شروع نمایش داده می‌شود و انتخاب شما ذخیره می‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            lineHeight = 20.sp
        )
        Unit
    }

    /**
     * Each RowScope label below renders one Text, fitting Row-based content slots such as button
     * bodies.
     */
    private var continueForNowLabel: @Composable (RowScope.() -> Unit) = {
        Text("فعلاً ادامه می‌دهم")
        Unit
    }

    private var doItNowLabel: @Composable (RowScope.() -> Unit) = {
        Text("همین حالا انجام می‌دهم")
        Unit
    }

    private var remindLaterLabel: @Composable (RowScope.() -> Unit) = {
        Text("بعداً یادآوری کن")
        Unit
    }

    private var dontShowAgainLabel: @Composable (RowScope.() -> Unit) = {
        Text("دیگر نشان نده")
        Unit
    }

    /**
     * Getters only return the stored lambdas; callers must pass them where the receiver type
     * matches.
     */
    public fun `getLambda$_1473120639$gym4use_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return offersHeader
    }

    public fun `getLambda$693407224$gym4use_app_release`(): @Composable (RowScope.() -> Unit) {
        return continueForNowLabel
    }

    public fun `getLambda$_752853373$gym4use_app_release`(): @Composable (RowScope.() -> Unit) {
        return doItNowLabel
    }

    public fun `getLambda$2076397541$gym4use_app_release`(): @Composable (RowScope.() -> Unit) {
        return remindLaterLabel
    }

    public fun `getLambda$_588539359$gym4use_app_release`(): @Composable (RowScope.() -> Unit) {
        return dontShowAgainLabel
    }
}
