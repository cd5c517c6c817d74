package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

// Account deletion card: password and confirmation fields, the progress or error state and the delete button.
// The button only becomes active when a password is entered and the confirmation reads exactly "DELETE".
@Composable
private fun AccountDeletionCard(
    isDeleting: Boolean,
    errorMessage: String?,
    onDelete: (String) -> Unit,
    onInputChange: () -> Unit,
) {
    // Plain remember keeps both fields only while this card stays in composition.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    TorvaLiaCard(containerColor = MaterialTheme.colorScheme.errorContainer) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(16.dp)) {
            Text("حذف دائمی حساب", color = MaterialTheme.colorScheme.onErrorContainer, fontWeight = FontWeight.Black)
            Text(
                "حساب، نشست‌ها، داده‌های همگام‌شده، عکس‌ها، محتوای نگه‌داری‌شده، ارتباط‌ها و پیام‌های مرتبط حذف می‌شوند. داده‌های همین گوشی نیز پاک خواهد شد.",
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            // Every edit of either field is reported through onInputChange.
            OutlinedTextField(password, { password = it; onInputChange() }, Modifier.fillMaxWidth(), label = { Text("رمز عبور فعلی") }, visualTransformation = PasswordVisualTransformation(), singleLine = true)
            OutlinedTextField(confirmation, { confirmation = it; onInputChange() }, Modifier.fillMaxWidth(), label = { Text("تایید حذف") }, singleLine = true)
            // Loading and error cards are independent, so both show if both are set.
            if (isDeleting) AppStateCard(AppStateKind.LOADING, "در حال حذف حساب", "درخواست حذف امن حساب در حال انجام است.")
            errorMessage?.let {
                AppStateCard(appStateKindForError(it), "حذف حساب انجام نشد", "داده‌ها حذف نشده‌اند؛ پس از بررسی اتصال دوباره تلاش کنید.", retryLabel = "تلاش دوباره", onRetry = { onDelete(password) })
            }
            // Confirmation is compared exactly, with no trimming or case folding, so "delete" or
            // "DELETE " keep the button disabled. The password is handed to onDelete before the
            // field is cleared. Confirmation is kept, so retyping only the password re-enables the
            // button. isDeleting blocks repeat presses while a request runs.
            TorvaLiaDangerButton({ onDelete(password); password = "" }, modifier = Modifier.fillMaxWidth(), enabled = !isDeleting && password.isNotBlank() && confirmation == "DELETE") {
                Text(if (isDeleting) "در حال حذف…" else "حذف دائمی حساب")
            }
        }
    }
}
