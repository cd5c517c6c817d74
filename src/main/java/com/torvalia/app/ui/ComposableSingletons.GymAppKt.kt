package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Cached composable lambdas for the GymApp screen's buttons, labels and hints.
// Text here is the app's own Text from FarsiText.kt.
internal object `ComposableSingletons$GymAppKt` {
    /**
     * The RowScope receiver means this lambda only fits a slot that lays its content out in a row;
     * the same applies to the other RowScope entries.
     */
    private val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = "انصراف"
        )
    }
    private val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "استفاده از دوربین پشت",
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = "تلاش دوباره",
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
    }
    private val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Begin set",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * This and the next three entries take no receiver, so they fit plain composable slots rather
     * than row-scoped ones.
     */
    private val `lambda-5`: @Composable () -> Unit = {
        Text(
            text = "External load (kg) — optional"
        )
    }
    private val `lambda-6`: @Composable () -> Unit = {
        Text(
            text = "Leave blank for bodyweight or no external load."
        )
    }
    private val `lambda-7`: @Composable () -> Unit = {
        Text(
            text = "Actual reps"
        )
    }
    private val `lambda-8`: @Composable () -> Unit = {
        Text(
            text = "RIR — reps in reserve (optional)"
        )
    }
    /**
     * Both end-and-save labels use the theme's error color, unlike the other labels.
     */
    private val `lambda-9`: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save earlier set logs",
            color = MaterialTheme.colorScheme.error
        )
    }
    private val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text(
            text = "End & save logged workout",
            color = MaterialTheme.colorScheme.error
        )
    }
    /**
     * This label applies its own padding, unlike the other entries.
     */
    private val `lambda-11`: @Composable () -> Unit = {
        Text(
            text = "ثبت دستی",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-12`: @Composable RowScope.() -> Unit = {
        Text(
            text = "فعال\u200cکردن دوربین",
            fontWeight = FontWeight.Bold
        )
    }
    private val `lambda-13`: @Composable RowScope.() -> Unit = {
        Text(
            text = "روزنگار"
        )
    }
    private val `lambda-14`: @Composable RowScope.() -> Unit = {
        Text(
            text = "بازگشت"
        )
    }
    private val `lambda-15`: @Composable RowScope.() -> Unit = {
        Text(
            text = "تاریخچه تمرین"
        )
    }
    private val `lambda-16`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ثبت بدن"
        )
    }
}
