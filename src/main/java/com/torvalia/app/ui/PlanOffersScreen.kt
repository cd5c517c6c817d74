/*
 * Shows a scrollable list of pending plan offers, one card per offer, each with three actions that
 * send the offer's kind back to the caller. PlanOffersScreen lays out the list, header and back
 * handling. PlanOfferCard draws a single offer and only forwards clicks. Every state change after
 * a click therefore happens in the caller's callbacks. The card chooses its title and body text by
 * whether the kind is WORKOUT.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.domain.StartupPlanOffer

@Composable
fun PlanOffersScreen(
    offers: List<StartupPlanOffer>,
    onDoIt: (PlanOfferKind) -> Unit,
    onRemindLater: (PlanOfferKind) -> Unit,
    onDismissForever: (PlanOfferKind) -> Unit,
    onBack: () -> Unit
) {
    // System back calls the same onBack as the bottom button, so both ways out run identical
    // caller logic.
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(start = 18.dp, top = 28.dp, end = 18.dp, bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(
                text = "انتخاب‌های کامل نشده",
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Keys are the enum name of each offer's kind, and LazyColumn requires unique keys, so
        // offers must hold at most one offer per kind. Keying by kind also keeps each card's item
        // identity stable when offers are added, removed or reordered.
        items(offers, key = { it.kind.name }) { offer ->
            PlanOfferCard(
                offer = offer,
                onDoIt = { onDoIt(offer.kind) },
                onRemindLater = { onRemindLater(offer.kind) },
                onDismissForever = { onDismissForever(offer.kind) }
            )
        }
        item {
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("صفحه اصلی") }
        }
    }
}

@Composable
private fun PlanOfferCard(
    offer: StartupPlanOffer,
    onDoIt: () -> Unit,
    onRemindLater: () -> Unit,
    onDismissForever: () -> Unit
) {
    // Only WORKOUT is tested, so any other kind gets the meal-plan title and description.
    val isWorkout = offer.kind == PlanOfferKind.WORKOUT
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Text(
                if (isWorkout) "برنامه تمرین" else "برنامه غذایی",
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                if (isWorkout) {
                    "هنوز برنامه تمرین هفتگی ندارید. می‌توانید برنامه رایگان انتخاب کنید یا از برنامه‌ریز شخصی کمک بگیرید."
                } else {
                    "هنوز برنامه غذایی هفتگی ندارید. می‌توانید سبک رایگان و آفلاین انتخاب کنید؛ برنامه هوشمند فقط یک گزینهٔ اختیاری است."
                },
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the row width equally after the 8dp
                // gap.
                Button(onClick = onDoIt, modifier = Modifier.weight(1f)) { Text("انتخاب برنامه") }
                FilledTonalButton(onClick = onRemindLater, modifier = Modifier.weight(1f)) {
                    // With a single line and an ellipsis, a label too long for its half of the row
                    // is cut off instead of wrapping and making this button taller than its
                    // neighbour.
                    Text("بعداً", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // This action sits full-width below the two-button row and reports the same kind as
            // the other two.
            OutlinedButton(onClick = onDismissForever, modifier = Modifier.fillMaxWidth()) {
                Text("پذیرش انصراف")
            }
        }
    }
}
