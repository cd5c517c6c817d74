package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$HealthDetailScreensKt` {
    /**
     * The label is chosen from four fixed strings by LocalAppLanguage, read during composition.
     */
    internal val `lambda$-948749870`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -948749870,
        false,
        @Composable { _: RowScope ->
            Text(text = healthHubCopy(LocalAppLanguage.current, "بازگشت", "Back", "Zurück", "رجوع"))
        }
    ) as @Composable RowScope.() -> Unit
}
