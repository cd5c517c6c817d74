package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.AiFoodWaterCoachClient
import com.torvalia.app.data.FoodShoppingCartStore
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiFoodWaterContextBuilder
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodLogEntryInput
import com.torvalia.app.model.FoodShoppingCart
import com.torvalia.app.model.FoodShoppingCartItem
import com.torvalia.app.model.FoodShoppingListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class GymViewModel(application: Application) : AndroidViewModel(application) {
  private val foodShoppingCartStore = FoodShoppingCartStore(application)
  private val aiFoodWaterClient = AiFoodWaterCoachClient(BuildConfig.TORVALIA_AI_BASE_URL)
  private val _uiState = MutableStateFlow(GymUiState())

  private companion object

  fun clearAiNutritionEstimate() {
    _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Idle) }
  }

  fun requestAiFoodWaterAdvice() {
    val state = _uiState.value
    // Returns while a request is Loading so a second tap starts no parallel call; advice is only
    // requested from the food and water screen.
    if (state.screen != AppScreen.FOOD_WATER || state.aiFoodWaterAdvice is AiFoodWaterAdviceState.Loading) {
      return
    }
    // The credit check runs before the settings, entitlement and client checks, and both paths
    // show Unavailable without a network call.
    if (!requirePositiveCreditForAi()) {
      _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Unavailable) }
      return
    }
    if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiFoodWaterClient.isConfigured) {
      _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Unavailable) }
      return
    }
    // If building the context throws, Failed is shown directly and Loading is never set, so no
    // request starts.
    val request = runCatching {
      AiFoodWaterContextBuilder.build(
        log = state.foodWaterLog,
        profile = state.fitnessProfile,
        now = System.currentTimeMillis(),
      )
    }.getOrElse {
      _uiState.update {
        it.copy(
          aiFoodWaterAdvice = AiFoodWaterAdviceState.Failed(
            "خلاصه غذا و آب آماده نشد. دوباره تلاش کنید.",
          ),
        )
      }
      return
    }
    // Loading must be set before launching, because the result below is applied only while Loading
    // is still current; clearing the advice to Idle makes a late result get dropped.
    _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Loading) }
    viewModelScope.launch {
      val result = runCatching {
        // getOrThrow turns a failed Result into an exception so runCatching gives one Result for
        // both outcomes.
        withContext(Dispatchers.IO) { aiFoodWaterClient.getAdvice(request).getOrThrow() }
      }
      // Only apply the result if the user is still waiting for it on the food and water screen.
      _uiState.update { current ->
        if (current.screen != AppScreen.FOOD_WATER ||
          current.aiFoodWaterAdvice !is AiFoodWaterAdviceState.Loading
        ) {
          return@update current
        }
        result.fold(
          onSuccess = { advice ->
            current.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Ready(advice))
          },
          onFailure = { error ->
            current.copy(
              aiFoodWaterAdvice = AiFoodWaterAdviceState.Failed(
                error.userVisibleAiMessage("راهنمای غذا و آب هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."),
              ),
            )
          },
        )
      }
      // Credit is refreshed even when the result was discarded, since the request was still sent.
      refreshAccountCreditAfterAi()
    }
  }

  fun clearAiFoodWaterAdvice() {
    _uiState.update { it.copy(aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle) }
  }

  /**
   * The state changes only after the store saves the cart, so if the transform or the save throws,
   * the shown cart stays as it was.
   */
  private fun updateShoppingCart(transform: (FoodShoppingCart) -> FoodShoppingCart) {
    val current = _uiState.value.shoppingCart
    runCatching { transform(current) }.onSuccess { cart ->
      if (runCatching { foodShoppingCartStore.save(cart) }.isSuccess) {
        _uiState.update { it.copy(shoppingCart = cart) }
      }
    }
  }

  /**
   * Re-adding a foodId moves it to the end and keeps its purchased flag. With 100 items, a new
   * foodId becomes the 101st and take(100) drops it.
   */
  fun addShoppingItemToCart(item: FoodShoppingListItem) = updateShoppingCart { cart ->
    val existing = cart.items.firstOrNull { it.item.foodId == item.foodId }
    val cartItem = FoodShoppingCartItem(item, isPurchased = existing?.isPurchased ?: false)
    val remaining = cart.items.filterNot { it.item.foodId == item.foodId }
    FoodShoppingCart((remaining + cartItem).take(100))
  }

  /**
   * Each item follows the single-add rule in order, so for a repeated foodId the last copy wins.
   */
  fun addShoppingListToCart(items: List<FoodShoppingListItem>) = updateShoppingCart { cart ->
    items.fold(cart) { current, item ->
      val existing = current.items.firstOrNull { it.item.foodId == item.foodId }
      val cartItem = FoodShoppingCartItem(item, isPurchased = existing?.isPurchased ?: false)
      val remaining = current.items.filterNot { it.item.foodId == item.foodId }
      FoodShoppingCart((remaining + cartItem).take(100))
    }
  }

  fun toggleShoppingCartItem(foodId: String, isPurchased: Boolean) =
    updateShoppingCart { cart ->
      FoodShoppingCart(
        cart.items.map { item ->
          if (item.item.foodId == foodId) item.copy(isPurchased = isPurchased) else item
        },
      )
    }

  fun removeShoppingCartItem(foodId: String) = updateShoppingCart { cart ->
    FoodShoppingCart(cart.items.filterNot { it.item.foodId == foodId })
  }

  fun clearShoppingCart() = updateShoppingCart { FoodShoppingCart() }

  fun saveFoodEntry(input: FoodLogEntryInput) {
    val entry = runCatching {
      FoodLogEntry(
        date = System.currentTimeMillis(),
        name = input.name.trim(),
        serving = input.serving.trim(),
        caloriesKcal = input.caloriesKcal,
        proteinGrams = input.proteinGrams,
        carbohydratesGrams = input.carbohydratesGrams,
        fatGrams = input.fatGrams,
        creatineGrams = input.creatineGrams,
        fiberGrams = input.fiberGrams,
        sugarGrams = input.sugarGrams,
        saturatedFatGrams = input.saturatedFatGrams,
        cholesterolMilligrams = input.cholesterolMilligrams,
        sodiumMilligrams = input.sodiumMilligrams,
        potassiumMilligrams = input.potassiumMilligrams,
        calciumMilligrams = input.calciumMilligrams,
        ironMilligrams = input.ironMilligrams,
        vitaminAMicrograms = input.vitaminAMicrograms,
        vitaminCMilligrams = input.vitaminCMilligrams,
        vitaminDMicrograms = input.vitaminDMicrograms,
        vitaminB12Micrograms = input.vitaminB12Micrograms,
        source = input.source,
        catalogFoodId = input.catalogFoodId,
        portionGrams = input.portionGrams,
        mealSlot = input.mealSlot,
        portionConfidence = input.portionConfidence,
        portionBasis = input.portionBasis,
        assumptions = input.assumptions,
      )
    }.getOrNull() ?: return
    // Newest entries come first; past 1,000 the oldest are dropped.
    updateFoodWater(
      transform = { log -> log.copy(foodEntries = (listOf(entry) + log.foodEntries).take(1_000)) },
      notice = "غذا به جدول امروز افزوده شد.",
    )
  }
}
