/*
 * Lists the kinds of cardio that can be logged, each pairing a display label with a hint text.
 */
package com.torvalia.app.model

enum class CardioActivity(val label: String, val hint: String) {
    TREADMILL("تردمیل", "مدت، سرعت و شیب را ثبت کنید"),
    BICYCLE("دوچرخه", "مدت، مسافت و مقاومت را ثبت کنید"),
    OUTDOOR_RUN("دویدن بیرون", "مدت، مسافت و سرعت میانگین را ثبت کنید"),
    DANCE("رقص", "مدت و کالری اختیاری را ثبت کنید"),
}
