/*
 * A singleton function that maps every item to null, whatever it is.
 */
package com.torvalia.app.ui

internal object FoodPlannerDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
