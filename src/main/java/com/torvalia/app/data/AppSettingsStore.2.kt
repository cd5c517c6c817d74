package com.torvalia.app.data

import android.os.LocaleList
import java.util.Locale

internal fun AppLanguage.applyToProcessLocale() {
    Locale.setDefault(locale)
    LocaleList.setDefault(LocaleList(locale))
}
