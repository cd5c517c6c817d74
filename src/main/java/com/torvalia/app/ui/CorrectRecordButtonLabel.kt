package com.torvalia.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torvalia.app.data.AppLanguage

/**
 * Caption for the button that corrects a dose record, given in the four languages that healthHubCopy
 * takes.
 */
internal class CorrectRecordButtonLabel(
    private val language: AppLanguage,
) {
    @Composable
    operator fun invoke() {
		Text(
			healthHubCopy(
				language,
				fa = "اصلاح این ثبت",
				en = "Correct this record",
				de = "Eintrag korrigieren",
				ar = "تصحيح هذا السجل",
			)
		)
	}
}
