package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.WellnessJournal

/**
 * The signed-in account: status and credit, the rewarded ad, sync, the gym's athlete accounts,
 * sign-out and deletion. Signed out, it only leads to account access.
 */
@Composable
fun AccountScreen(
    state: AccountAuthUiState,
    journal: WellnessJournal,
    onBack: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAccountAccess: () -> Unit,
    onRefresh: () -> Unit,
    onOpenShop: () -> Unit,
    onSync: () -> Unit,
    onDeleteRemoteData: () -> Unit,
    onCreateGymAthlete: (String, String) -> Unit,
    onClearError: () -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: (String) -> Unit,
    onStartRewardedAd: () -> Unit,
    onCompleteRewardedAd: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val account = state.account
    var confirmDeleteRemoteData by remember { mutableStateOf(false) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "حساب من",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Black,
                )
                IconButton(onClick = onOpenHelp, content = ComposableSingletonsAccountScreenKt.helpIcon)
                IconButton(onClick = onOpenSettings, content = ComposableSingletonsAccountScreenKt.settingsIcon)
                TorvaLiaOutlinedButton(onClick = onBack) { Text("بازگشت") }
            }
        }
        if (account == null) {
            item {
                TorvaLiaButton(text = "ورود یا ساخت حساب", onClick = onOpenAccountAccess, modifier = Modifier.fillMaxWidth())
            }
        } else {
            item {
                TorvaLiaCard(modifier = Modifier.fillMaxWidth(), containerColor = MaterialTheme.colorScheme.primaryContainer) {
                    Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.secondary, modifier = Modifier.size(44.dp)) {
                            Box(contentAlignment = Alignment.TopCenter) { ComposableSingletonsAccountScreenKt.accountAvatarText() }
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(account.displayName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                            Text(account.phone)
                            Text(
                                if (account.accountStatus == "disabled") "وضعیت حساب: غیرفعال" else "وضعیت حساب: فعال",
                                fontWeight = FontWeight.Bold,
                            )
                            Text("موجودی اعتبار: ${formatRials(account.creditBalanceRials)} ریال", fontWeight = FontWeight.Bold)
                            if (account.role == "coach") {
                                Text("کد معرفی ${account.coachCode.orEmpty()} · سهم ${account.commissionRatePercent ?: 0.0}٪", fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TorvaLiaOutlinedButton(onClick = onRefresh, enabled = !state.isWorking, modifier = Modifier.weight(1f)) {
                        Text("تازه‌سازی موجودی")
                    }
                    TorvaLiaPrimaryButton(onClick = onOpenShop, modifier = Modifier.weight(1f)) { Text("تهیه اعتبار") }
                }
            }
            item {
                OnlineAccountServicesCard(
                    state = state,
                    journal = journal,
                    onRefresh = onRefresh,
                    onOpenServices = onOpenShop,
                    onOpenPurchase = onOpenShop,
                    onOpenSubscription = onOpenShop,
                    showPrimaryActions = false,
                )
            }
            // As on the account access screen, while the billing catalogue prices watched ads.
            if (state.billing.rewardedAdRials > 0) {
                item { RewardedAdCard(state.rewardedAd, state.billing.rewardedAdRials, onStartRewardedAd, onCompleteRewardedAd) }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TorvaLiaPrimaryButton(onClick = onSync, enabled = !state.isSyncing, modifier = Modifier.weight(1f)) {
                        Text(if (state.isSyncing) "در حال همگام‌سازی…" else "همگام‌سازی اکنون")
                    }
                    TorvaLiaOutlinedButton(onClick = { confirmDeleteRemoteData = true }, modifier = Modifier.weight(1f)) {
                        Text("حذف داده‌های سرور")
                    }
                }
            }
            if (account.role == "gym") {
                item { GymAthleteCreationCard(state.gymAthleteCreation, onCreateGymAthlete) }
            }
        }
        item(content = ComposableSingletonsAccountScreenKt.deviceDataNoticeCard)
        if (account != null) {
            item {
                TorvaLiaOutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), enabled = !state.isWorking) {
                    Text(if (state.isWorking) "در حال خروج…" else "خروج از حساب روی این گوشی")
                }
            }
            item {
                AccountDeletionCard(
                    isDeleting = state.isWorking,
                    errorMessage = state.errorMessage,
                    onDelete = onDeleteAccount,
                    onInputChange = onClearError,
                )
            }
        }
    }

    if (confirmDeleteRemoteData) {
        AlertDialog(
            onDismissRequest = { confirmDeleteRemoteData = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDeleteRemoteData = false
                        onDeleteRemoteData()
                    },
                    content = ComposableSingletonsSettingsScreenKt.deleteServerDataConfirmLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmDeleteRemoteData = false }, content = ComposableSingletonsSettingsScreenKt.deleteServerDataCancelLabel)
            },
            title = ComposableSingletonsSettingsScreenKt.deleteServerDataTitle,
            text = ComposableSingletonsSettingsScreenKt.deleteServerDataMessage,
        )
    }
}

@Composable
private fun GymAthleteCreationCard(state: GymAthleteCreationUiState, onCreate: (String, String) -> Unit) {
    var phone by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    NotebookCard(modifier = Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primary, modifier = Modifier.size(44.dp)) {
                Box(contentAlignment = Alignment.TopCenter) { ComposableSingletonsAccountScreenKt.addAthleteIcon() }
            }
            Text("ساخت حساب ورزشکار", fontWeight = FontWeight.Black)
        }
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsAccountScreenKt.athletePhoneLabel, singleLine = true)
        OutlinedTextField(displayName, { displayName = it }, Modifier.fillMaxWidth(), label = ComposableSingletonsAccountScreenKt.athleteDisplayNameLabel, singleLine = true)
        state.message?.let { AppSuccessNotice(it) }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
        TorvaLiaButton(
            text = if (state.isWorking) "در حال ساخت…" else "ساخت حساب",
            onClick = { onCreate(phone, displayName) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isWorking && phone.isNotBlank() && displayName.isNotBlank(),
        )
    }
}
