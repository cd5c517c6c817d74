/*
 * A one-argument callable that passes the chosen AppLanguage unchanged to the view model's
 * selectWelcomeLanguage.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage

class SelectWelcomeLanguage(private val viewModel: GymViewModel) : (AppLanguage) -> Unit {
    override fun invoke(language: AppLanguage) {
        viewModel.selectWelcomeLanguage(language)
    }
}
