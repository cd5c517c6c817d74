/*
 * Composable caption for the button that removes a wrongly entered dose record, with text in the
 * four languages passed to healthHubCopy.
 */
package com.torvalia.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torvalia.app.data.AppLanguage

internal class RemoveRecordButtonLabel(
    private val language: AppLanguage,
) {
    @Composable
    operator fun invoke() {
		Text(
			healthHubCopy(
				language,
				fa = "حذف ثبت اشتباه",
				en = "Remove incorrect record",
				de = "Falschen Eintrag entfernen",
				ar = "حذف سجل خاطئ",
			)
		)
	}
}
