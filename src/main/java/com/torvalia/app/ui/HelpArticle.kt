/*
 * Holds one help entry, made of an id, category, question and answer.
 */
package com.torvalia.app.ui

data class HelpArticle(
    val id: String,
    val category: String,
    val question: String,
    val answer: String,
)
