/*
 * Keeps a food shopping cart as one JSON file under the app's no-backup files directory, written
 * through AtomicFile. save encodes the cart as a schema version plus an items array, and load
 * reads it back through decode, which rejects any other schema version and drops single items that
 * fail to build. load never throws: a missing file, unreadable bytes or bad JSON all give an empty
 * cart. clear removes both the main file and its AtomicFile backup, so a later load also returns
 * an empty cart.
 */
package com.torvalia.app.data

import android.content.Context
import android.util.AtomicFile

import com.torvalia.app.model.FoodShoppingCart
import com.torvalia.app.model.FoodShoppingCartItem
import com.torvalia.app.model.FoodShoppingListItem

import java.io.File
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class FoodShoppingCartStore(context: Context) {
    /**
     * Under noBackupFilesDir the cart is left out of Android auto backup; save creates the
     * subdirectory only when it is first needed.
     */
    private val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
    private val file = File(directory, FILE_NAME)

    fun load(): FoodShoppingCart = runCatching {
        // AtomicFile keeps a ".bak" copy while a write is pending and can restore from it on read,
        // so data counts as present if either file exists.
        if (!file.exists() && !File("${file.path}.bak").exists()) FoodShoppingCart()
        else decode(String(AtomicFile(file).readFully(), Charsets.UTF_8))
    }.getOrDefault(FoodShoppingCart())

    /**
     * Besides the declared exceptions, a failed mkdirs raises IllegalStateException through
     * error().
     */
    @Throws(IOException::class, JSONException::class)
    fun save(cart: FoodShoppingCart) {
        // exists is checked first because mkdirs also returns false when the directory is already
        // there.
        if (!directory.exists() && !directory.mkdirs()) {
            error("Could not create food shopping cart storage")
        }
        val atomicFile = AtomicFile(file)
        // startWrite opens a separate output, and the main file is replaced only when finishWrite
        // succeeds.
        val output = atomicFile.startWrite()
        try {
            output.write(encode(cart).toString().toByteArray(Charsets.UTF_8))
            atomicFile.finishWrite(output)
        } catch (failure: Throwable) {
            atomicFile.failWrite(output)
            throw failure
        }
    }

    fun clear() {
        // The delete results are ignored, so a file that cannot be removed stays without any
        // error.
        file.takeIf(File::exists)?.delete()
        // AtomicFile may leave a backup copy next to the main file.
        File("${file.path}.bak").takeIf(File::exists)?.delete()
    }

    /**
     * Items are written in cart list order, and decode keeps that order.
     */
    @Throws(JSONException::class)
    private fun encode(cart: FoodShoppingCart): JSONObject = JSONObject()
        .put("schemaVersion", SCHEMA_VERSION)
        .put("items", JSONArray().apply { cart.items.forEach { put(encodeItem(it)) } })

    /**
     * Android's JSONObject.put rejects NaN and infinite doubles with JSONException, so a
     * non-finite totalGrams or normalPortionGrams aborts save.
     */
    @Throws(JSONException::class)
    private fun encodeItem(cartItem: FoodShoppingCartItem): JSONObject {
        val item = cartItem.item
        return JSONObject()
            .put("foodId", item.foodId)
            .put("foodName", item.foodName)
            .put("foodNameFa", item.foodNameFa)
            .put("category", item.category)
            .put("totalGrams", item.totalGrams)
            .put("normalPortionGrams", item.normalPortionGrams)
            .put("normalPortionLabelFa", item.normalPortionLabelFa)
            .put("estimatedPortions", item.estimatedPortions)
            .put("usageLabels", JSONArray(item.usageLabels))
            .put("isPurchased", cartItem.isPurchased)
    }

    @Throws(JSONException::class)
    private fun decode(raw: String): FoodShoppingCart {
        val root = JSONObject(raw)
        // Only an exact match loads; a file with schemaVersion 2, or with none, yields an empty
        // cart instead of a partial one.
        if (root.optInt("schemaVersion", -1) != SCHEMA_VERSION) return FoodShoppingCart()
        val decodedItems = buildList {
            val array = root.optJSONArray("items")
            // A missing or non-array "items" gives zero iterations, and elements that are not
            // objects are skipped by return@repeat.
            repeat(array?.length() ?: 0) { index ->
                val item = array?.optJSONObject(index) ?: return@repeat
                // Missing strings become "" and missing numbers become NaN or -1; if building the
                // item throws on such values, runCatching drops only that entry and the rest still
                // load.
                runCatching {
                    add(
                        FoodShoppingCartItem(
                            item = FoodShoppingListItem(
                                foodId = item.optString("foodId"),
                                foodName = item.optString("foodName"),
                                foodNameFa = item.optString("foodNameFa"),
                                category = item.optString("category"),
                                totalGrams = item.optDouble("totalGrams", Double.NaN),
                                normalPortionGrams = item.optDouble("normalPortionGrams", Double.NaN),
                                normalPortionLabelFa = item.optString("normalPortionLabelFa"),
                                estimatedPortions = item.optInt("estimatedPortions", -1),
                                usageLabels = item.optJSONArray("usageLabels").strings()
                            ),
                            isPurchased = item.optBoolean("isPurchased", false)
                        )
                    )
                }
            }
        }
        // If the cart constructor rejects the decoded list as a whole, the result is an empty cart
        // rather than an exception.
        return runCatching { FoodShoppingCart(decodedItems) }.getOrDefault(FoodShoppingCart())
    }

    // Keeps trimmed, non-blank labels of at most 120 characters.
    private fun JSONArray?.strings(): List<String> = buildList {
        // A null array yields an empty list; non-string elements are turned into text, so 42
        // becomes "42".
        repeat(this@strings?.length() ?: 0) { index ->
            val value = this@strings?.optString(index, "")?.trim().orEmpty()
            if (value.isNotBlank() && value.length <= 120) add(value)
        }
    }

    private companion object {
        /**
         * decode loads only files whose schemaVersion equals this value exactly, so changing it
         * makes every existing cart load as empty.
         */
        const val SCHEMA_VERSION = 1
        const val DIRECTORY_NAME = "pose_gym_food_cart"
        const val FILE_NAME = "shopping_cart_v1.json"
    }
}
