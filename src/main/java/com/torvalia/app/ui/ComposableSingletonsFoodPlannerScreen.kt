/*
 * Holds fixed pieces of the food planner UI as composable lambdas that are created once, when the
 * object is first accessed, and reused on every read. Each value's receiver type (ColumnScope,
 * LazyItemScope, RowScope or none) matches the kind of slot it can fill. Only plannerLoadingCard
 * depends on another member, wrapping plannerLoadingContent in a Card.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsFoodPlannerScreen {
    /**
     * The ColumnScope receiver matches the type of Card's content parameter, so plannerLoadingCard
     * can pass this lambda directly; the message sits 8dp above the bar, inside 14dp of padding.
     */
    internal val plannerLoadingContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = "برنامه\u200cریز غذا در حال بررسی اطلاعات شماست…")
            // With no progress value the bar is indeterminate and keeps animating while this
            // content is shown.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }

    /**
     * Must stay below plannerLoadingContent: object properties initialize in order, so an earlier
     * position would read it before assignment.
     */
    internal val plannerLoadingCard: @Composable LazyItemScope.() -> Unit = {
        Card(content = plannerLoadingContent)
    }

    /**
     * Having no receiver, it fits label and placeholder slots such as a text field's, unlike the
     * RowScope labels meant for button content.
     */
    internal val plannerMessageLabel: @Composable () -> Unit = {
        Text(
            "پیام به برنامه\u200cریز غذا",
        )
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(
            "بازگشت",
        )
    }

    internal val messagePlaceholder: @Composable () -> Unit = {
        Text(
            "مثلا\u064b برنامه فعلی را با دو میان\u200cوعده و غذاهای ساده\u200cتر تغییر بده…",
        )
    }

    internal val completeProfileLabel: @Composable RowScope.() -> Unit = {
        Text(text = "تکمیل پروفایل")
    }

    internal val sendLabel: @Composable RowScope.() -> Unit = {
        Text(
            "ارسال",
        )
    }

    internal val applyFoodPlanLabel: @Composable RowScope.() -> Unit = {
        Text(
            "تأیید و اعمال برنامه غذایی",
        )
    }

    internal val buyCreditLabel: @Composable RowScope.() -> Unit = {
        Text(text = "تهیه اعتبار")
    }
}
