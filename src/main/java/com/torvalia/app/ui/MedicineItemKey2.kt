/*
 * Turns an index into a key by passing items[i] to the supplied key function.
 */
package com.torvalia.app.ui

class MedicineItemKey2(
    private val key: kotlin.jvm.functions.Function1<kotlin.Any?, Any?>,
    private val items: kotlin.collections.List<Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, Any?> {
    override fun invoke(i: kotlin.Int): Any? = key(items[i])
}
