/*
 * Turns an index into a content type by passing items[i] to the supplied contentType function.
 */
package com.torvalia.app.ui

class MedicineItemContentType7(
    private val contentType: kotlin.jvm.functions.Function1<kotlin.Any?, Any?>,
    private val items: kotlin.collections.List<Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, Any?> {
    override fun invoke(i: kotlin.Int): Any? = contentType(items[i])
}
