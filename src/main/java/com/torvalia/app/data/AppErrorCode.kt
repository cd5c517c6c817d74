/*
 * Defines a fixed set of app errors, each carrying a numeric code, a name that repeats the
 * constant's own name, a Persian message for the user and a retry flag. Code numbers fall in three
 * blocks: 100–116, 200–215 and 300–309. Every message ends with its own entry's code number, so
 * the text a user sees always shows the number.
 */
package com.torvalia.app.data

/**
 * Only entries that pass retryable = true report themselves as retryable. The rest take the
 * default of false.
 */
enum class AppErrorCode(
    val code: Int,
    val internalName: String,
    val userMessage: String,
    val retryable: Boolean = false
) {
    /**
     * Codes 100 to 116 go with entries named for server, account, credit and sync conditions. Most
     * of them are retryable, but none from 109 to 113 or 115 to 116 are.
     */
    SERVER_API_KEY_PROBLEM(100, "SERVER_API_KEY_PROBLEM", "سرویس هوشمند موقتاً در دسترس نیست؛ کد 100", retryable = true),
    NO_INTERNET(101, "NO_INTERNET", "اتصال اینترنت برقرار نیست؛ کد 101", retryable = true),
    SERVER_TIMEOUT(102, "SERVER_TIMEOUT", "پاسخ سرور بیش از حد طول کشید؛ کد 102", retryable = true),
    SERVER_UNAVAILABLE(103, "SERVER_UNAVAILABLE", "سرور موقتاً از دسترس خارج است؛ کد 103", retryable = true),
    SERVER_MAINTENANCE(104, "SERVER_MAINTENANCE", "سرویس در حال به\u200cروزرسانی است؛ کد 104", retryable = true),
    /**
     * This is the first entry that leaves retryable out, so it reports false. A response that
     * cannot be parsed is not marked for another attempt.
     */
    INVALID_SERVER_RESPONSE(105, "INVALID_SERVER_RESPONSE", "پاسخ سرور قابل پردازش نیست؛ کد 105"),
    RATE_LIMITED(106, "RATE_LIMITED", "تعداد درخواست\u200cها زیاد است؛ کمی بعد دوباره تلاش کنید؛ کد 106", retryable = true),
    PROVIDER_QUOTA(107, "PROVIDER_QUOTA", "ظرفیت سرویس هوشمند فعلاً تمام شده است؛ کد 107", retryable = true),
    SERVER_INTERNAL(108, "SERVER_INTERNAL", "خطای داخلی سرور رخ داد؛ کد 108", retryable = true),
    SERVICE_NOT_CONFIGURED(109, "SERVICE_NOT_CONFIGURED", "سرویس هوشمند برای این نسخه تنظیم نشده است؛ کد 109"),
    SERVER_REQUEST_REJECTED(110, "SERVER_REQUEST_REJECTED", "درخواست توسط سرور پذیرفته نشد؛ کد 110"),
    AUTH_EXPIRED(111, "AUTH_EXPIRED", "ورود شما منقضی شده است؛ دوباره وارد حساب شوید؛ کد 111"),
    NOT_AUTHORIZED(112, "NOT_AUTHORIZED", "این حساب اجازه استفاده از این قابلیت را ندارد؛ کد 112"),
    INSUFFICIENT_CREDIT(113, "INSUFFICIENT_CREDIT", "اعتبار حساب برای این درخواست کافی نیست؛ کد 113"),
    SERVER_WRITE_FAILED(114, "SERVER_WRITE_FAILED", "ذخیره اطلاعات در سرور انجام نشد؛ کد 114", retryable = true),
    SYNC_CONFLICT(115, "SYNC_CONFLICT", "بین اطلاعات گوشی و سرور اختلاف وجود دارد؛ کد 115"),
    SYNC_DISABLED(116, "SYNC_DISABLED", "همگام\u200cسازی ابری خاموش است؛ کد 116"),
    /**
     * Codes 200 to 215 go with entries named for the on-device model, its files and local answers.
     * Only 201, 210 and 215 in this block are retryable.
     */
    LOCAL_MODEL_UNAVAILABLE(200, "LOCAL_MODEL_UNAVAILABLE", "مدل هوش مصنوعی محلی هنوز نصب نشده است؛ کد 200"),
    LOCAL_MODEL_LOADING(201, "LOCAL_MODEL_LOADING", "مدل محلی در حال آماده\u200cسازی است؛ کد 201", retryable = true),
    MODEL_CHECKSUM_FAILED(202, "MODEL_CHECKSUM_FAILED", "فایل مدل معتبر نیست و فعال نشد؛ کد 202"),
    MODEL_CORRUPTED(203, "MODEL_CORRUPTED", "مدل محلی آسیب دیده است؛ کد 203"),
    TOKENIZER_MISSING(204, "TOKENIZER_MISSING", "فایل پردازش زبان محلی پیدا نشد؛ کد 204"),
    LABEL_VERSION_MISMATCH(205, "LABEL_VERSION_MISMATCH", "نسخه برچسب\u200cهای مدل سازگار نیست؛ کد 205"),
    MODEL_INCOMPATIBLE(206, "MODEL_INCOMPATIBLE", "نسخه مدل با برنامه سازگار نیست؛ کد 206"),
    ANSWER_PACK_INVALID(207, "ANSWER_PACK_INVALID", "بسته پاسخ\u200cهای محلی معتبر نیست؛ کد 207"),
    LOW_STORAGE(208, "LOW_STORAGE", "فضای کافی برای مدل محلی وجود ندارد؛ کد 208"),
    LOW_MEMORY(209, "LOW_MEMORY", "حافظه گوشی برای اجرای مدل کافی نیست؛ کد 209"),
    LOCAL_INFERENCE_FAILED(210, "LOCAL_INFERENCE_FAILED", "پاسخ محلی آماده نشد؛ کد 210", retryable = true),
    LOCAL_ANSWER_NOT_FOUND(211, "LOCAL_ANSWER_NOT_FOUND", "پاسخ این درخواست در دستگاه پیدا نشد؛ کد 211"),
    LOW_CONFIDENCE(212, "LOW_CONFIDENCE", "اطمینان پاسخ محلی کافی نیست؛ کد 212"),
    MISSING_LOCAL_CONTEXT(213, "MISSING_LOCAL_CONTEXT", "برای پاسخ محلی اطلاعات بیشتری لازم است؛ کد 213"),
    LOCAL_CALCULATION_UNAVAILABLE(214, "LOCAL_CALCULATION_UNAVAILABLE", "داده کافی برای محاسبه محلی وجود ندارد؛ کد 214"),
    STALE_DATA(215, "STALE_DATA", "اطلاعات محلی قدیمی است و باید همگام\u200cسازی شود؛ کد 215", retryable = true),
    /**
     * Codes 300 to 309 go with entries named for input and request checks. None of them sets
     * retryable, so all of them report false.
     */
    EMPTY_INPUT(300, "EMPTY_INPUT", "لطفاً یک پیام وارد کنید؛ کد 300"),
    MESSAGE_TOO_LONG(301, "MESSAGE_TOO_LONG", "پیام بیش از حد طولانی است؛ کد 301"),
    UNSUPPORTED_REQUEST(302, "UNSUPPORTED_REQUEST", "این درخواست در محدوده برنامه نیست؛ کد 302"),
    SAFETY_SERVER_REQUIRED(303, "SAFETY_SERVER_REQUIRED", "این درخواست برای بررسی ایمن باید به سرور ارسال شود؛ کد 303"),
    AUTHORIZATION_SERVER_REQUIRED(304, "AUTHORIZATION_SERVER_REQUIRED", "این درخواست نیاز به تأیید دسترسی در سرور دارد؛ کد 304"),
    WRITE_CONFIRMATION_REQUIRED(305, "WRITE_CONFIRMATION_REQUIRED", "قبل از ذخیره تغییرات به تأیید شما نیاز است؛ کد 305"),
    MISSING_REQUIRED_ENTITY(306, "MISSING_REQUIRED_ENTITY", "اطلاعات لازم مانند روز، غذا یا حرکت وارد نشده است؛ کد 306"),
    INVALID_NUMBER(307, "INVALID_NUMBER", "مقدار عددی واردشده معتبر نیست؛ کد 307"),
    IMPOSSIBLE_VALUE(308, "IMPOSSIBLE_VALUE", "مقدار واردشده خارج از محدوده مجاز است؛ کد 308"),
    UNSUPPORTED_IMAGE(309, "UNSUPPORTED_IMAGE", "این تصویر قابل پردازش نیست؛ کد 309")
}
