/*
 * Holds the text of the account step of onboarding in four languages and returns one set for a
 * given AppLanguage. A caller passes the language to forLanguage and reads the fields of the
 * returned OnboardingAccountCopy for display. No state is kept between calls, so calls may come in
 * any order.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage

/**
 * The strings of OnboardingAccountScreen. All eight fields are filled for every language, and none
 * is left blank.
 */
internal data class OnboardingAccountCopy(
    val title: String,
    val subtitle: String,
    val accountTitle: String,
    val accountBody: String,
    val continueSignedIn: String,
    val signIn: String,
    val manageAccount: String,
    val signedIn: String,
) {
    companion object {
        /**
         * The when has no else branch, so it must name every AppLanguage entry. Adding a language
         * to AppLanguage stops this file from compiling until a branch with all eight strings is
         * added here.
         */
        fun forLanguage(language: AppLanguage): OnboardingAccountCopy = when (language) {
            // The brand name WellO stays in Latin script inside every translation, including the
            // Persian and Arabic texts.
            AppLanguage.ENGLISH -> OnboardingAccountCopy(
                title = "Sign in to start",
                subtitle = "An account is required so your plan, history, and food data stay protected.",
                accountTitle = "WellO account",
                accountBody = "Sign in or create an account to continue.",
                continueSignedIn = "Continue profile setup",
                signIn = "Sign in or create account",
                manageAccount = "Manage account",
                signedIn = "Signed in",
            )
            AppLanguage.PERSIAN -> OnboardingAccountCopy(
                title = "برای شروع وارد حساب شوید",
                subtitle = "برای حفظ امن برنامه، تاریخچه و داده‌های غذا، ورود به حساب برای همهٔ کاربران لازم است.",
                accountTitle = "حساب آنلاین WellO",
                accountBody = "برای ادامه وارد شوید یا حساب بسازید.",
                continueSignedIn = "ادامه تنظیم پروفایل",
                signIn = "ورود یا ساخت حساب",
                manageAccount = "مدیریت حساب",
                signedIn = "وارد شده‌اید",
            )
            AppLanguage.GERMAN -> OnboardingAccountCopy(
                title = "Zum Start anmelden",
                subtitle = "Ein Konto ist erforderlich, damit Plan, Verlauf und Ernährungsdaten geschützt bleiben.",
                accountTitle = "WellO-Konto",
                accountBody = "Melden Sie sich an oder erstellen Sie ein Konto.",
                continueSignedIn = "Profileinrichtung fortsetzen",
                signIn = "Anmelden oder Konto erstellen",
                manageAccount = "Konto verwalten",
                signedIn = "Angemeldet",
            )
            // Each call builds a fresh instance, so comparing two results depends on the data
            // class's generated equals, not on identity.
            AppLanguage.ARABIC -> OnboardingAccountCopy(
                title = "سجّل الدخول للبدء",
                subtitle = "الحساب مطلوب لحماية خطتك وسجلك وبيانات الطعام.",
                accountTitle = "حساب WellO",
                accountBody = "سجّل الدخول أو أنشئ حسابًا للمتابعة.",
                continueSignedIn = "متابعة إعداد الملف",
                signIn = "تسجيل الدخول أو إنشاء حساب",
                manageAccount = "إدارة الحساب",
                signedIn = "تم تسجيل الدخول",
            )
        }
    }
}
