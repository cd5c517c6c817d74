/*
 * Composable caption for the button that leads to viewing a medicine and recording its doses, with
 * text in four languages for healthHubCopy.
 */
package com.torvalia.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torvalia.app.data.AppLanguage

internal class ViewRecordButtonLabel(
    private val language: AppLanguage,
) {
    @Composable
    operator fun invoke() {
		Text(
			healthHubCopy(
				language,
				fa = "مشاهده و ثبت مصرف",
				en = "View and record doses",
				de = "Anzeigen und Einnahme erfassen",
				ar = "عرض وتسجيل الجرعات",
			)
		)
	}
}
