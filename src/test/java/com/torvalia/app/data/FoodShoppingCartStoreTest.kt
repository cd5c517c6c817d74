/*
 * Round-trips a FoodShoppingCart through FoodShoppingCartStore, and checks that load drops a
 * single invalid item instead of discarding the whole cart. The second test edits the JSON file
 * the store writes in noBackupFilesDir, which fixes that file's location and field names.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.FoodShoppingCart
import com.torvalia.app.model.FoodShoppingCartItem
import com.torvalia.app.model.FoodShoppingListItem
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodShoppingCartStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Everything except the id and name is fixed, so items differ only in identity.
     */
    private fun item(id: String, name: String) = FoodShoppingListItem(
        foodId = id,
        foodName = name,
        foodNameFa = name,
        category = "protein",
        totalGrams = 700.0,
        normalPortionGrams = 100.0,
        estimatedPortions = 7,
        usageLabels = listOf("Monday lunch"),
    )

    @Test
    fun weekListGoesToTheCartAndTickedItemStaysTicked() {
        val cart = FoodShoppingCart(
            listOf(
                FoodShoppingCartItem(item("chicken_breast", "Chicken breast"), isPurchased = true),
                FoodShoppingCartItem(item("brown_rice", "Brown rice")),
            ),
        )

        FoodShoppingCartStore(context).save(cart)

        // A new store instance reads back from disk, and the purchased flag must survive.
        assertEquals(cart, FoodShoppingCartStore(context).load())
    }

    @Test
    fun anInvalidItemIsDroppedAndTheRestKept() {
        val store = FoodShoppingCartStore(context)
        store.save(FoodShoppingCart(listOf(FoodShoppingCartItem(item("oats", "Oats")), FoodShoppingCartItem(item("milk", "Milk")))))
        val file = File(context.noBackupFilesDir, "pose_gym_food_cart/shopping_cart_v1.json")
        val root = JSONObject(file.readText())
        // An id with capitals and spaces fails validation on load. Oats is dropped and milk is
        // kept.
        root.getJSONArray("items").getJSONObject(0).put("foodId", "Not An Id")
        file.writeText(root.toString())

        assertEquals(listOf("milk"), store.load().items.map { it.item.foodId })
    }
}
