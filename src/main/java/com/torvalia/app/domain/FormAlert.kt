/*
 * Wraps a FormRule and reads its title and message through it.
 */
package com.torvalia.app.domain

data class FormAlert(val rule: FormRule) {
    val title: String get() = rule.title
    val message: String get() = rule.message
}
