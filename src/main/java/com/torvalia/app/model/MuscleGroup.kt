/*
 * Lists broad muscle groups, each carrying a Persian display label, and muscle-level hierarchy
 * nodes must name one of them as their broad group.
 */
package com.torvalia.app.model

/**
 * Declaration order sets ordinal and entries order, so reordering constants changes anything that
 * sorts or stores by ordinal.
 */
enum class MuscleGroup(val label: String) {
    NECK("گردن"),
    CHEST("سینه"),
    SHOULDERS("سرشانه"),
    REAR_DELTS("سرشانه پشتی"),
    ROTATOR_CUFF("روتاتورکاف"),
    TRAPS("ذوزنقه‌ای"),
    RHOMBOIDS("رومبوئیدها"),
    TRICEPS("پشت بازو"),
    BICEPS("دوسر بازویی"),
    BRACHIALIS("بازویی قدامی"),
    FOREARMS("ساعد"),
    UPPER_BACK("بالای پشت"),
    LATS("لت"),
    LOWER_BACK("پایین کمر"),
    RECTUS_ABDOMINIS("راست شکمی"),
    QUADRICEPS("چهارسر ران"),
    HIP_FLEXORS("خم‌کننده‌های لگن"),
    ADDUCTORS("داخل ران"),
    HAMSTRINGS("همسترینگ"),
    GLUTES("باسن"),
    GLUTE_MEDIUS("باسن کناری"),
    CALVES("عضلات ساق"),
    SOLEUS("نعلی ساق"),
    TIBIALIS_ANTERIOR("جلوی ساق"),
    CORE("میان‌تنه"),
    OBLIQUES("کناره شکم"),
}
