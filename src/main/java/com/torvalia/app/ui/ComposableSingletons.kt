package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composable lambda singletons that draw the text of several buttons and labels
// in the gym app screens.
object `ComposableSingletons$GymAppKt` {

    /**
     * Lambdas without a receiver fit slots typed as plain composable functions.
     */
    val `lambda$-2061187587`: @Composable () -> Unit = {
        Text("\u062c\u0633\u062a\u200c\u0648\u062c\u0648\u06cc \u062d\u0631\u06a9\u062a \u06cc\u06a9\u200c\u0628\u0627\u0631\u0647")
    }

    val `lambda$898405980`: @Composable () -> Unit = {
        Text("\u0645\u062b\u0644\u0627\u064b \u0627\u0633\u06a9\u0648\u0627\u062a \u06cc\u0627 \u0634\u0646\u0627")
    }

    /**
     * Lambdas with a RowScope receiver fit row content slots. Because they are held in an object,
     * each is created once and the same instance is passed on every recomposition.
     */
    val `lambda$-657845781`: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u0641\u0647\u0631\u0633\u062a \u06a9\u0627\u0645\u0644")
    }

    val `lambda$-847004262`: @Composable RowScope.() -> Unit = {
        Text("\u0634\u0631\u0648\u0639 \u06cc\u06a9 \u0633\u062a")
    }

    val `lambda$1705012713`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0646\u0635\u0631\u0627\u0641")
    }

    val `lambda$1195331925`: @Composable RowScope.() -> Unit = {
        Text("\u0630\u062e\u06cc\u0631\u0647 \u0642\u0627\u0644\u0628")
    }

    val `lambda$-1056151338`: @Composable RowScope.() -> Unit = {
        Text("\u0627\u0639\u0645\u0627\u0644")
    }

    val `lambda$341541752`: @Composable RowScope.() -> Unit = {
        Text("\u06a9\u067e\u06cc")
    }

    val `lambda$-1207001361`: @Composable RowScope.() -> Unit = {
        Text("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645")
    }

    /**
     * The error colour comes from the theme, which sets this action apart from the other row
     * labels.
     */
    val `lambda$1782518192`: @Composable RowScope.() -> Unit = {
        Text("\u062d\u0630\u0641", color = MaterialTheme.colorScheme.error)
    }

    val `lambda$1826079321`: @Composable () -> Unit = {
        Text(
            "\u2190",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black
        )
    }

    // Empty content slot.
    val `lambda$-1544822308`: @Composable () -> Unit = {}

    /**
     * The colour and typography are read from MaterialTheme during composition, so this label
     * follows the active theme. It is padded 8 dp on each side and 5 dp above and below.
     */
    val `lambda$1733285315`: @Composable () -> Unit = {
        Text(
            "\u062b\u0628\u062a \u062f\u0633\u062a\u06cc",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }

    val `lambda$-1342801046`: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u0648\u067e\u0631\u0633\u062a")
    }

    val `lambda$-546054047`: @Composable RowScope.() -> Unit = {
        Text("\u0633\u0627\u062e\u062a \u0633\u06cc\u0631\u06a9\u06cc\u062a")
    }

    val `lambda$-2064989331`: @Composable RowScope.() -> Unit = {
        Text("\u0628\u0627\u0632\u06a9\u0631\u062f\u0646 \u06af\u0631\u0648\u0647")
    }
}
