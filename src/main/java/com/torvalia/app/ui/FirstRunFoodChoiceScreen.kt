package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.domain.FreeFoodPlanStyle
import com.torvalia.app.model.WeeklyFoodPlan

/**
 * The food plan choice of first run: a free offline style (a local seven-day preview to confirm),
 * a draft from the smart planner, or no plan at all.
 */
@Composable
fun FirstRunFoodChoiceScreen(
    state: FirstRunFoodChoiceUiState,
    styles: List<FreeFoodPlanStyle>,
    onChooseFreeStyle: (String) -> Unit,
    onRegenerateLocal: () -> Unit,
    onConfirmLocal: () -> Unit,
    onGenerateAi: () -> Unit,
    onApplyAi: () -> Unit,
    onNoPlan: () -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    val styleItem = FirstRunFoodChoiceItemContent(styles, state, onChooseFreeStyle)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.backLabel)
        }
        item(content = ComposableSingletonsFirstRunFoodChoiceScreenKt.introCard)
        item {
            OutlinedButton(onClick = onNoPlan, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.continueWithoutPlanLabel)
        }
        state.errorMessage?.let { error ->
            item { Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }
        item(content = ComposableSingletonsFirstRunFoodChoiceScreenKt.freeStylesHeader)
        items(styles.size, key = { styles[it].style.stableId }) { index -> styleItem(this, index) }
        if (state.isGeneratingLocal) {
            item(content = ComposableSingletonsFirstRunFoodChoiceScreenKt.localPreviewLoadingCard)
        }
        state.localPreview?.let { preview ->
            item {
                FoodPlanPreviewCard(preview)
                Button(onClick = onConfirmLocal, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.confirmLocalPlanLabel)
                OutlinedButton(onClick = onRegenerateLocal, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.regenerateLocalPlanLabel)
            }
        }
        item(content = ComposableSingletonsFirstRunFoodChoiceScreenKt.sectionSpacer)
        if (state.isConfigured) {
            item {
                val response = state.response
                when {
                    state.isGenerating -> Text("در حال ساخت برنامه هوشمند…", fontWeight = FontWeight.Bold)
                    response == null -> OutlinedButton(onClick = onGenerateAi, modifier = Modifier.fillMaxWidth()) {
                        Text("پیش‌نویس از برنامه‌ریز هوشمند")
                    }
                    else -> {
                        FoodPlanPreviewCard(response.plan)
                        Button(onClick = onApplyAi, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.saveSmartPlanLabel)
                        OutlinedButton(onClick = onGenerateAi, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunFoodChoiceScreenKt.regenerateSmartPlanLabel)
                    }
                }
            }
        }
    }
}

/** A plan's title and each day with its meals. */
@Composable
private fun FoodPlanPreviewCard(plan: WeeklyFoodPlan) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(plan.title, fontWeight = FontWeight.Black)
            plan.days.forEach { day ->
                Text("${day.label}: ${day.meals.joinToString("، ") { it.name }}", fontSize = 13.sp)
            }
        }
    }
}
