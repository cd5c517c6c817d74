package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.WellnessJournal

object AppIcons {
    @Composable
    fun Save() {
        Icon(Icons.Rounded.Save, contentDescription = null)
    }
}

@Composable
fun TorvaLiaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingSymbol: (@Composable () -> Unit)? = null,
) {
    TorvaLiaPrimaryButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        if (leadingSymbol != null) {
            leadingSymbol()
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

@Composable
fun TorvaLiaDangerButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier.torvaLiaTouchTarget,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
        ),
        content = content,
    )
}

// Billing and sync status of the signed-in account; the shop actions show only with showPrimaryActions.
@Composable
fun OnlineAccountServicesCard(
    state: AccountAuthUiState,
    journal: WellnessJournal,
    onRefresh: () -> Unit,
    onOpenServices: () -> Unit,
    onOpenPurchase: () -> Unit,
    onOpenSubscription: () -> Unit,
    showPrimaryActions: Boolean,
) {
    val localEntries = journal.bodyWeightEntries.size + journal.measurementEntries.size + journal.nutritionEntries.size +
        journal.cardioEntries.size + journal.progressPhotos.size
    NotebookCard(modifier = Modifier.fillMaxWidth()) {
        Text("سرویس‌های آنلاین", fontWeight = FontWeight.Black)
        state.billingLastSyncedAt?.let {
            Text("به‌روزرسانی اعتبار: ${formatSyncTime(it)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        Text("ثبت‌های این گوشی: $localEntries", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        state.syncMessage?.let { Text(it, fontSize = 12.sp) }
        state.billingError?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        if (showPrimaryActions) {
            FilledOutlineButton(text = "سرویس‌ها", onClick = onOpenServices, modifier = Modifier.fillMaxWidth())
            FilledOutlineButton(text = "تهیه اعتبار", onClick = onOpenPurchase, modifier = Modifier.fillMaxWidth())
            FilledOutlineButton(text = "اشتراک", onClick = onOpenSubscription, modifier = Modifier.fillMaxWidth())
            TextButton(onClick = onRefresh, enabled = !state.isBillingRefreshing) { Text("به‌روزرسانی") }
        }
    }
}

@Composable
fun GuestLoginBenefitsCard() {
    TorvaLiaCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.secondaryContainer,
        content = ComposableSingletonsAccountAccessScreenKt.loginRequiredContent,
    )
}

@Composable
fun OfflineFreeTierCard() {
    NotebookCard(modifier = Modifier.fillMaxWidth()) {
        Text("امکانات رایگان", fontWeight = FontWeight.Black)
        Text(
            "برنامه‌های آماده رایگان، دوربین و MediaPipe روی همین گوشی اجرا می‌شوند و اعتبار مصرف نمی‌کنند؛ فقط سرویس هوشمند و شروع تمرین روزانه از اعتبار کم می‌شوند.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
    }
}
