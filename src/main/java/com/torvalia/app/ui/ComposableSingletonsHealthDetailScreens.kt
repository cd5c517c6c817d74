/*
 * Holds a back-button label whose text comes from passing LocalAppLanguage.current and four
 * language variants to healthHubCopy.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsHealthDetailScreens {
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = healthHubCopy(LocalAppLanguage.current, "بازگشت", "Back", "Zurück", "رجوع"))
    }
}
