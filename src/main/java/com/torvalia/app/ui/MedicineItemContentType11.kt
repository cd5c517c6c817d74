/*
 * Turns a list index into a content type by applying contentType to items[i], which throws when
 * the index is out of range.
 */
package com.torvalia.app.ui

class MedicineItemContentType11(
    private val contentType: kotlin.jvm.functions.Function1<kotlin.Any?, Any?>,
    private val items: kotlin.collections.List<Any?>,
) : kotlin.jvm.functions.Function1<kotlin.Int, Any?> {
    override fun invoke(i: kotlin.Int): Any? = contentType(items[i])
}
