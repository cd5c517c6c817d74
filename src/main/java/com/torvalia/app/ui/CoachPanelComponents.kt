package com.torvalia.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaCoachAthlete
import com.torvalia.app.data.TorvaLiaCoachCommission

@Composable
internal fun CoachFinanceNotice() {
    TorvaLiaCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.tertiaryContainer,
        content = CoachPanelScreenComposables.financeNoticeContent,
    )
}

@Composable
internal fun CoachSectionHeader(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

@Composable
internal fun CoachEmptyCard(message: String) {
    TorvaLiaCard(modifier = Modifier.fillMaxWidth()) {
        Text(message, modifier = Modifier.padding(15.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}

@Composable
internal fun CoachAthleteCard(athlete: TorvaLiaCoachAthlete, onClick: () -> Unit) {
    TorvaLiaCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(athlete.displayName, fontWeight = FontWeight.Bold)
            Text(athlete.phone, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Text(
                "درآمد قطعی: ${formatRials(athlete.confirmedCoachIncomeToman)} تومان · در انتظار: ${formatRials(athlete.pendingCoachIncomeToman)} تومان",
                fontSize = 12.sp,
            )
            athlete.lastLoginAt?.let {
                Text("آخرین ورود: ${formatSyncTime(it)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
    }
}

@Composable
internal fun CoachCommissionCard(commission: TorvaLiaCoachCommission) {
    TorvaLiaCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(commission.athleteName, fontWeight = FontWeight.Bold)
            Text(
                "خرید ${formatRials(commission.grossToman)} تومان · سهم ${commission.commissionRatePercent}٪ = ${formatRials(commission.commissionToman)} تومان",
                fontSize = 12.sp,
            )
            Text(formatSyncTime(commission.paidAt), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}
