/*
 * Click handler that opens one medicine's detail page by storing its id, setting page to "detail",
 * and clearing both error and success messages.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.MedicineRecord

internal class ViewDoseDetailAction(
    private val medicine: MedicineRecord,
    private val selectedId: MutableState<String?>,
    private val page: MutableState<String>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
		selectedId.value = medicine.id
		page.value = "detail"
		error.value = null
		success.value = null
	}
}
