/*
 * A stateless singleton that ignores its argument and always returns null as the content type.
 */
package com.torvalia.app.ui

object MedicineNullContentTypeLambda : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
    override fun invoke(it: kotlin.Any?): kotlin.Nothing? = null
}
